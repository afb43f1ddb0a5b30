package com.pelnotra.musicana.views.activity;

import android.widget.RadioGroup;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SelectNowPlayingScreensTest {

    @Test
    public void storesTheChosenScreen() {
        SelectNowPlayingScreens activity = Robolectric.buildActivity(SelectNowPlayingScreens.class).setup().get();
        RadioGroup screens = activity.findViewById(R.id.nowPlayingScreensGroup);
        screens.getChildAt(2).performClick();
        assertEquals(2, new StorageUtil(activity).getSelectScreen());
    }
}
