/*
 * Checks that each row of the settings hub starts its own settings screen.
 */
package com.pelnotra.musicana.views.activity;

import com.pelnotra.musicana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void opensEachSettingsScreen() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // rows and screens pair by index; getNextStartedActivity takes each started intent off
        // Robolectric's list, so every turn of the loop checks the intent from its own click.
        int[] rows = {R.id.settingsGeneral, R.id.settingsAudio, R.id.settingsHeadset,
                R.id.settingsPersonalize, R.id.settingsAppearance, R.id.settingsTranslations};
        Class<?>[] screens = {GeneralSettings.class, AudioSettings.class, HeadsetSettings.class,
                PersonalizeSettings.class, AppearanceSettings.class, Translations.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
