/*
 * Lets the user change appearance settings: three switches that are saved through StorageUtil, and
 * a background image that is picked and then cropped. Switch states are loaded in onCreate before
 * the listeners are attached, so these initial setChecked calls never reach onCheckedChanged. The
 * image goes from selectThemesClick to the pick activity, then through onActivityResult to
 * beginCrop and the crop activity, and back through onActivityResult to handleCrop. handleCrop
 * saves the image URI as the wallpaper status and announces it with a local broadcast.
 */
package com.pelnotra.musicana.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.pelnotra.musicana.ContextWrapper;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PersonalizeSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Kept as a field because onCheckedChanged reads its checked state.
     */
    private Switch fullscreenSwitch;
    private StorageUtil storageUtil;
    private LinearLayout selectThemes;

    /**
     * Crop the picked image
     *
     * @param source source of the image to crop
     */
    private void beginCrop(Uri source) {
        // Set crop resolution automatically based on screen Resolution
        DisplayMetrics metrics = new DisplayMetrics();
        // The screen size sets the crop ratio. A 1080x1920 portrait display gives a 1080:1920 crop
        // box, so the result fills the screen without distortion.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        //Generate a filename and start cropping
        String fileName = "Theme_" + new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        // The name is stamped to the second, so each crop gets its own file in the app cache,
        // except that two crops in the same second share one name.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), fileName));
        // The crop activity reports back through onActivityResult with Crop.REQUEST_CROP.
        Crop.of(source, outputUri).withAspect(width, height).start(this);
    }

    /**
     * Handles the final crop
     * sets the selected image as a wallpaper
     *
     * @param resultCode result of the crop
     * @param result     intent output
     */
    private void handleCrop(int resultCode, Intent result) {
        // Result codes other than OK and Crop.RESULT_ERROR, such as a cancelled crop, are ignored
        // without a message.
        if (resultCode == RESULT_OK) {
            Uri imageUri = Crop.getOutput(result);
            // The URI is stored as a string. PlayListUser treats any non-empty value as a
            // background to load.
            storageUtil.setWallpaperStatus(String.valueOf(imageUri));
            Intent intent = new Intent("com.pelnotra.musicana.ACTION_CHANGE_BACKGROUND");
            intent.putExtra("background_uri", imageUri.toString());
            // Only receivers registered with LocalBroadcastManager in this process for this action
            // receive the new URI.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is first wrapped by the app's ContextWrapper with the value from
        // getLang, then Calligraphy wraps that result, so its font handling sits outermost.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(base, ContextWrapper.getLang(base))));
    }

    public void goBackPersonalize(View view) {
        // The View argument is not used. This behaves exactly like the system back action.
        onBackPressed();
    }

    public void makeFullScreen() {
        // Mask and value are the same flag, so fullscreen is switched on and all other window
        // flags are left as they were.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void noLimitsLayout() {
        // Below KitKat nothing happens here, so turning the switch off leaves the window
        // fullscreen until the activity is created again.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    
    public void nowPlayingScreenClick (View v) {
        Intent intent = new Intent (this, SelectNowPlayingScreens.class);
        startActivity (intent);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Activity result from PICK request
        if (resultCode == RESULT_OK && requestCode == Crop.REQUEST_PICK) {
            // Start cropping the picked image
            if (result != null)
                beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            // Activity result from CROP request
            handleCrop(resultCode, result);
        } else if (resultCode == RESULT_CANCELED) {
            // No image picked
            Toast.makeText(getApplicationContext(),
                    R.string.No_image_picked, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch has its own switch statement, and one call matches at most one id. Each case
        // saves the new value.
        switch (buttonView.getId()){
            case R.id.fullscreenSwitch:
                storageUtil.setFullScreenCheck(isChecked);
                // Only the fullscreen switch reaches here, so its isChecked() equals the isChecked
                // argument. The window mode changes immediately, without recreating the activity.
                if (fullscreenSwitch.isChecked()){
                    makeFullScreen();
                } else {
                    noLimitsLayout();
                }
                break;
        }
    
        switch (buttonView.getId()){
            case R.id.showCoverSwitch:
                storageUtil.setShowArtLockscreenSwitch(isChecked);
                break;
        }
    
        switch (buttonView.getId()){
            case R.id.blurCoverSwitch:
                storageUtil.setBlurCoverSwitch(isChecked);
                break;
        }
    
    
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalize_settings);
        fullscreenSwitch = findViewById(R.id.fullscreenSwitch);
        selectThemes = findViewById(R.id.selectThemes);
        storageUtil = new StorageUtil(this);
        // Values are set before the listeners below are attached, so restoring them writes nothing
        // back to storage.
        fullscreenSwitch.setChecked(storageUtil.getFullScreenCheck());
        ((Switch)findViewById(R.id.showCoverSwitch)).setChecked(storageUtil.getShowArtLockscreenSwitch());
        ((Switch)findViewById(R.id.blurCoverSwitch)).setChecked(storageUtil.getBlurCoverSwitch());
        fullscreenSwitch.setOnCheckedChangeListener(this);
        ((Switch)findViewById(R.id.showCoverSwitch)).setOnCheckedChangeListener(this);
        ((Switch)findViewById(R.id.blurCoverSwitch)).setOnCheckedChangeListener(this);
        
    
        // Applies the saved mode at startup. Fullscreen first clears NO_LIMITS so the two modes do
        // not stack.
        if (storageUtil.getFullScreenCheck()){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
            // Set the status bar color to black
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The status bar colour can only be set from Lollipop on. Older versions keep the
                // default colour.
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
        
    }
    
    public void selectThemesClick(View view) {
        // The pick result arrives in onActivityResult with Crop.REQUEST_PICK.
        Crop.pickImage(this);
    }
}
