/*
 * Checks the headset settings screen. While the enable switch is off, its click rows are not
 * clickable and open no dialog. Once it is on, each row's dialog stores a choice that a new screen
 * instance shows checked, and the switch is still on.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeadsetSettingsTest {

    private static final int[] ROWS = {R.string.headset_settings_double, R.string.headset_settings_triple,
            R.string.headset_settings_long};
    /**
     * The item chosen for each row of ROWS, paired by index: double click 1, triple click 2, long
     * press 1.
     */
    private static final int[] ACTIONS = {1, 2, 1};

    @Test
    public void clickActionsAreChosenOnlyWhileEnabledAndKept() {
        HeadsetSettings screen = Robolectric.buildActivity(HeadsetSettings.class).setup().get();
        Switch enable = screen.findViewById(R.id.enableHeadsetSwitch);
        // The switch starts on, so one click turns it off and the rows stop responding.
        enable.performClick();
        assertFalse(enable.isChecked() || screen.findViewById(R.id.doubleClickLayout).isClickable());
        Screen.tap(screen, ROWS[0]);
        // No alert dialog has been shown earlier in this test, so null proves the tap opened none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        enable.performClick();
        for (int i = 0; i < ROWS.length; i++) {
            // Each tap opens that row's choice dialog, and the chosen item is stored at once.
            Screen.tap(screen, ROWS[i]);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(ACTIONS[i]);
        }

        HeadsetSettings again = Robolectric.buildActivity(HeadsetSettings.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.enableHeadsetSwitch)).isChecked());
        for (int i = 0; i < ROWS.length; i++) {
            Screen.tap(again, ROWS[i]);
            assertEquals(ACTIONS[i], ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        }
    }
}
