package com.pelnotra.musicana;

import android.app.Application;

import com.pelnotra.musicana.utils.StorageUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Sets up Calligraphy at start with the font chosen in AppearanceSettings (same order as its list).
 */
public class MusicanaApplication extends Application {

    private static final String[] FONTS = {"fonts/Raleway.ttf", "fonts/Lato.ttf", "fonts/Quicksand.ttf",
            "fonts/CaviarDreams.ttf", "fonts/Walkway.ttf"};

    @Override
    public void onCreate() {
        super.onCreate();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(FONTS[new StorageUtil(this).getFont()])
                .build());
    }
}
