/*
 * Shows a splash screen, makes sure storage read and write permissions are held on Android 6.0 and
 * later, and opens MainActivity half a second after that. onCreate calls checkUserPermission,
 * which either requests both permissions under code 123 or goes straight to startMainActivity. The
 * answer returns through onRequestPermissionsResult, which continues, asks again or closes the
 * splash. The full-screen preference is applied to the window in onCreate as well.
 */
package com.pelnotra.musicana.views.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;

public class splash extends AppCompatActivity {

    /**
     * Indexes 0 and 1 are read separately in checkUserPermission and index 0 in the rationale
     * check, so the order of this array matters.
     */
    private String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Runtime checks apply only from API 23; below that the permissions are granted at install
     * time and the app moves straight on. If either permission is missing, both are requested
     * together.
     */
    private void checkUserPermission() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if ((ActivityCompat.checkSelfPermission(this,permissionsRequired[0])
                    != PackageManager.PERMISSION_GRANTED) ||
                    (ActivityCompat.checkSelfPermission(this,permissionsRequired[1])
                            != PackageManager.PERMISSION_GRANTED)) {
                // Called on the activity directly, which the API 23 check above permits; the code
                // 123 must match the case in onRequestPermissionsResult.
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        123);
            } else {
                startMainActivity();
            }
        } else {
            startMainActivity();
        }
    }

    /**
     * The Handler is bound to the calling thread, here always the main thread, and runs the launch
     * 500 ms later. finish() takes the splash off the back stack, so Back from MainActivity does
     * not return here.
     */
    public void startMainActivity(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Start the main activity
                Intent i = new Intent(splash.this,MainActivity.class);
                startActivity(i);
                // close this activity
                finish();
            }
        },500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // The request or the delayed launch is only queued here, so the window flags set below
        // still take effect on this screen.
        checkUserPermission();

        // Hides the status bar when full screen is on; otherwise clears full screen and, from API
        // 21, colors the status bar black.
        if (new StorageUtil(this).getFullScreenCheck()){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only code 123, used by checkUserPermission, is handled here; any other code goes to the
        // superclass.
        switch (requestCode) {
            case 123:
                // Only the first result, for READ_EXTERNAL_STORAGE, is checked. An empty array, as
                // on a cancelled request, counts as denial. Denial shows a toast and asks again,
                // so the app does not continue until permission is granted. After "never ask
                // again" the system denies at once, with no rationale due, and asking again would
                // loop: the splash closes instead.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startMainActivity();
                } else {
                    Toast.makeText(splash.this, "Needs permission to go ahead", Toast.LENGTH_SHORT).show();
                    if (grantResults.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0]))
                        checkUserPermission();
                    else
                        finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
