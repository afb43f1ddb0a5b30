/*
 * Changes each appearance choice, walks through the restart dialog that the font and tab-animation
 * choices raise, and checks that the choices survive into a fresh screen. Confirming a restart
 * ends the process with exit status 0. The confirm click therefore runs with NO_EXIT installed,
 * which turns that exit into a SecurityException. The alarm left behind must then start the splash
 * activity.
 */
package com.pelnotra.musicana.views.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.widget.Switch;

import com.pelnotra.musicana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppearanceSettingsTest {

    /** The host's side of ending the process: System.exit is refused, so the test lives on. */
    private static final SecurityManager NO_EXIT = new SecurityManager() {
        // Allows every other check, so installing this manager affects nothing but exit.
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    };

    @Test
    public void choicesAreKeptAndTheRestartRelaunchesTheApp() {
        AppearanceSettings screen = Robolectric.buildActivity(AppearanceSettings.class).setup().get();
        screen.findViewById(R.id.artistAndAlbumAdaptiveSwitch).performClick();
        screen.findViewById(R.id.adaptiveWidgetSwitch).performClick();
        Screen.tap(screen, R.string.appearance_settings_font);
        // Choosing font 3 opens a restart dialog; cancelling it must close it, while the choice
        // still counts for the second screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Dialog restart = ShadowDialog.getLatestDialog();
        restart.findViewById(R.id.cancel).performClick();
        assertFalse(restart.isShowing());

        Screen.tap(screen, R.string.appearance_settings_tab_anim);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Installed only around the confirm click, so no other code runs under it.
        System.setSecurityManager(NO_EXIT);
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
            fail("the app did not end its process");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removing the manager here, whether or not exit was reached, keeps it from refusing
            // exits in later tests.
            System.setSecurityManager(null);
        }
        AlarmManager alarms = (AlarmManager) screen.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's pending intent carries the relaunch, and its saved intent
        // names the activity it starts.
        assertEquals(splash.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());

        AppearanceSettings again = Robolectric.buildActivity(AppearanceSettings.class).setup().get();
        // Each switch was clicked once, so these pass only if both started unchecked and the
        // clicks were stored.
        assertTrue(((Switch) again.findViewById(R.id.artistAndAlbumAdaptiveSwitch)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.adaptiveWidgetSwitch)).isChecked());
        Screen.tap(again, R.string.appearance_settings_font);
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        Screen.tap(again, R.string.appearance_settings_tab_anim);
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }
}
