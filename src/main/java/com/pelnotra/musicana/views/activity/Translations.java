/*
 * Shows the translations screen after wrapping its context for the saved language and for
 * Calligraphy fonts, and applies the full-screen preference to the window when created.
 */
package com.pelnotra.musicana.views.activity;

import android.content.Context;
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

public class Translations extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrapper sits inside the Calligraphy wrapper so both locale resources and
        // font injection reach the activity; this has to happen here, before any view is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    /**
     * Takes a View so it fits the signature an XML onClick attribute needs; it behaves like the
     * back key.
     */
    public void backFromAbout(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_translations);

        // With full screen on, the status bar is hidden; otherwise full screen is cleared and,
        // from Lollipop on, the status bar is painted black, because setStatusBarColor exists only
        // from API 21.
        if (new StorageUtil(this).getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }

    }

}
