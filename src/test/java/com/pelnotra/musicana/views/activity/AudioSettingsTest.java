/*
 * Flips each audio switch, picks the second lyrics source, and checks that a new AudioSettings
 * instance shows the flipped states and that source.
 */
package com.pelnotra.musicana.views.activity;

import android.widget.Switch;

import com.pelnotra.musicana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioSettingsTest {

    /**
     * The four switch ids, visited in this order both when clicking and when reading back.
     */
    private static final int[] SWITCHES = {R.id.pauseOnPCSwitch, R.id.resumeAferPCSwitch,
            R.id.headphonePluggedSwitch, R.id.autoPlaySwitch};

    @Test
    public void switchesAndLyricsSourceAreKeptForTheNextVisit() {
        AudioSettings screen = Robolectric.buildActivity(AudioSettings.class).setup().get();
        boolean[] was = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            // Recording the state before each click lets the check hold whatever the defaults are.
            was[i] = ((Switch) screen.findViewById(SWITCHES[i])).isChecked();
            screen.findViewById(SWITCHES[i]).performClick();
        }
        Screen.tap(screen, R.string.audio_settings_lyrics);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        AudioSettings again = Robolectric.buildActivity(AudioSettings.class).setup().get();
        for (int i = 0; i < SWITCHES.length; i++) {
            // Each switch got a single click, so the reopened screen must show the opposite of the
            // recorded state.
            assertEquals(!was[i], ((Switch) again.findViewById(SWITCHES[i])).isChecked());
        }
        Screen.tap(again, R.string.audio_settings_lyrics);
        // Item 1 was clicked above, so the lyrics dialog must open with it checked.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }
}
