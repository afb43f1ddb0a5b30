/*
 * Checks that the side menu's equalizer entry follows the stored equalizer choice, and that the
 * options-menu item opens MusicanaEqualizer under choice 1. Under choice 0 the entry shows a toast
 * while nothing handles the system effect-panel action. Once an activity is registered for that
 * action, it starts the action for a result instead. Storage permissions are granted before
 * MainActivity is built, and the side menu is opened and idled before its entry is tapped.
 */
package com.pelnotra.musicana.views.activity;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;
import android.os.Looper;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.host.MediaStoreProvider;
import com.pelnotra.musicana.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualizerEntryTest {

    @Test
    public void sideMenuAndSongsMenuOpenTheChosenEqualizer() {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.seed(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        StorageUtil storage = new StorageUtil(main);
        main.findViewById(R.id.openResideMenuImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        storage.setEqualizerChoice(1);
        Screen.tap(main, R.string.Equalizer_heading);
        // getNextStartedActivity takes the intent off the queue, so the next assertion sees only
        // the menu item's start.
        assertEquals(MusicanaEqualizer.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.equalizerOption);
        assertEquals(MusicanaEqualizer.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        storage.setEqualizerChoice(0);
        Screen.tap(main, R.string.Equalizer_heading);
        // At this point nothing is registered for the effect-panel action, so choice 0 ends in
        // this toast.
        assertEquals(main.getString(R.string.No_built_in_equalizer), ShadowToast.getTextOfLatestToast());

        ComponentName panel = new ComponentName("com.android.musicfx", "com.android.musicfx.ActivityMusic");
        IntentFilter filter = new IntentFilter(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // Activities that receive implicit intents through startActivity must declare
        // CATEGORY_DEFAULT, so the filter needs it to resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(panel);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(panel, filter);
        Screen.tap(main, R.string.Equalizer_heading);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, started.intent.getAction());
        // The entry starts the panel for a result under this fixed request code.
        assertEquals(12345, started.requestCode);
    }
}
