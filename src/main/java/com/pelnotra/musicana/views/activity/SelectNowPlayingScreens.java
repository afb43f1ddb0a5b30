package com.pelnotra.musicana.views.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelnotra.musicana.ContextWrapper;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Picks the now-playing screen: the position of the checked button (0..3) is stored as the
 * selected screen, which BaseActivity shows in its panel when it comes back to the front.
 */
public class SelectNowPlayingScreens extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrapper is applied first and Calligraphy wraps its result.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    public void goBackNowPlayingScreens(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_now_playing_screens);

        final StorageUtil storageUtil = new StorageUtil(this);
        final RadioGroup screens = findViewById(R.id.nowPlayingScreensGroup);
        ((RadioButton) screens.getChildAt(storageUtil.getSelectScreen())).setChecked(true);
        // Set after the stored choice is checked, so restoring it writes nothing back.
        screens.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                storageUtil.setSelectScreen(group.indexOfChild(group.findViewById(checkedId)));
            }
        });

        if (storageUtil.getFullScreenCheck()) {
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
