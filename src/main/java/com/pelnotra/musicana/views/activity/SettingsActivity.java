/*
 * Shows the list of settings screens. Each row calls openSettingsScreen from the layout, which
 * maps the row's id to an activity class and starts it, and onCreate applies the stored
 * full-screen choice to the window.
 */
package com.pelnotra.musicana.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.pelnotra.musicana.ContextWrapper;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Settings hub: one row for each settings screen, opened by openSettingsScreen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrapper is applied first and Calligraphy wraps its result.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    /**
     * Called from the layout's back control; acts like the system back key.
     */
    public void goBackSettings(View view) {
        onBackPressed();
    }

    /**
     * Any id not matched by a case, including a new row without its own case, opens Translations.
     * A new row needs its own case to open a different screen.
     */
    public void openSettingsScreen(View view) {
        Class<?> screen;
        switch (view.getId()) {
            case R.id.settingsGeneral:
                screen = GeneralSettings.class;
                break;
            case R.id.settingsAudio:
                screen = AudioSettings.class;
                break;
            case R.id.settingsHeadset:
                screen = HeadsetSettings.class;
                break;
            case R.id.settingsPersonalize:
                screen = PersonalizeSettings.class;
                break;
            case R.id.settingsAppearance:
                screen = AppearanceSettings.class;
                break;
            default:
                screen = Translations.class;
                break;
        }
        startActivity(new Intent(this, screen));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // With full screen on, FLAG_LAYOUT_NO_LIMITS is cleared and FLAG_FULLSCREEN set. Otherwise
        // the full-screen flag is cleared and, on API 21 and up, the status bar is painted black.
        if (new StorageUtil(this).getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }
}
