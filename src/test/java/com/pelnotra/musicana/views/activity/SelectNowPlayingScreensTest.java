/*
 * Checks that the now playing screen chosen is stored as the radio button index and applied when a
 * screen resumes.
 */
package com.pelnotra.musicana.views.activity;

import android.os.Looper;
import android.widget.RadioGroup;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.fragments.NowPlayingScreen4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectNowPlayingScreensTest {

    @Test
    public void storesTheChosenScreen() {
        SelectNowPlayingScreens activity = Robolectric.buildActivity(SelectNowPlayingScreens.class).setup().get();
        RadioGroup screens = activity.findViewById(R.id.nowPlayingScreensGroup);
        // Clicking the third radio button stores index 2.
        screens.getChildAt(2).performClick();
        assertEquals(2, new StorageUtil(activity).getSelectScreen());
    }

    @Test
    public void thePanelShowsTheChosenScreenOnReturn() {
        ActivityController<Playlist_Recently_Added> controller = Robolectric.buildActivity(Playlist_Recently_Added.class).setup();
        new StorageUtil(controller.get()).setSelectScreen(3);
        // After the stored 3, a pause and resume and an idle main looper, the panel's container
        // holds NowPlayingScreen4.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer) instanceof NowPlayingScreen4);
    }
}
