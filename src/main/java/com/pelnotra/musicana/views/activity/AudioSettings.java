/*
 * Lets the user turn four playback preferences on or off and pick a lyrics source, loading each
 * stored value into its control and writing changes back through StorageUtil as soon as they
 * happen. All four switches share this activity as their checked-change listener, which routes by
 * view ID to the matching setter. The window follows the stored full-screen preference.
 */
package com.pelnotra.musicana.views.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.pelnotra.musicana.ContextWrapper;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AudioSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private StorageUtil storageUtil;

    /**
     * The base context is wrapped twice before any resources are read: ContextWrapper.wrap with
     * getLang's value on the inside, CalligraphyContextWrapper on the outside.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_settings);

        storageUtil = new StorageUtil(this);

        //init switches
        Switch pauseOnPCSwitch = findViewById(R.id.pauseOnPCSwitch);
        Switch resumeAfterPC = findViewById(R.id.resumeAferPCSwitch);
        Switch pauseHeadphone = findViewById(R.id.headphonePluggedSwitch);
        Switch autoPlay = findViewById(R.id.autoPlaySwitch);

        //set switch buttons of respective options
        pauseOnPCSwitch.setChecked(storageUtil.getPauseOnPCSwitch());
        resumeAfterPC.setChecked(storageUtil.getResumeAfterPCSwitch());
        pauseHeadphone.setChecked(storageUtil.getPauseHeadphone());
        autoPlay.setChecked(storageUtil.getAutoplaySwitch());

        pauseOnPCSwitch.setOnCheckedChangeListener(this);
        resumeAfterPC.setOnCheckedChangeListener(this);
        pauseHeadphone.setOnCheckedChangeListener(this);
        autoPlay.setOnCheckedChangeListener(this);

        //for full screen
        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }

    /**
     * Public with a single View parameter, which is the signature a layout onClick attribute
     * needs.
     */
    public void goBackAudioSetings(View view) {
        onBackPressed();
    }

    public void lyricsSupportOnClick(View view) {
        final String[] lyricsSources = {getString(R.string.Online_heading), getString(R.string.Downloaded_offline)};

        AlertDialog.Builder builder = new AlertDialog.Builder(AudioSettings.this, R.style.MyListDialogStyle);

        // The stored value is the checked index: 0 is online, 1 is downloaded offline, in the
        // order of the lyricsSources array.
        builder.setSingleChoiceItems(lyricsSources, storageUtil.getLyricsSupport(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes 0 and 1 are both stored as chosen, and any other index stores nothing;
                // the dialog closes after any choice.
                if(which == 0){
                    storageUtil.setLyricsSupport(which);
                }
                else if(which == 1){
                    storageUtil.setLyricsSupport(which);
                }

                dialog.dismiss();
            }
        });

        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog audioLyricsDialogChoice = builder.create();

        // The window is only available once create() has built the dialog, so the background is
        // set between create() and show().
        audioLyricsDialogChoice.getWindow().setBackgroundDrawableResource(R.color.translucent_black);

        audioLyricsDialogChoice.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // These are separate checks, but each view ID matches only one of them, so each change
        // writes exactly one preference.
        if (buttonView.getId() == R.id.pauseOnPCSwitch) {
            storageUtil.setPauseOnPCSwitch(isChecked);
        }
        if (buttonView.getId() == R.id.resumeAferPCSwitch) {
            storageUtil.setResumeAfterPCSwitch(isChecked);
        }
        if (buttonView.getId() == R.id.headphonePluggedSwitch) {
            storageUtil.setPauseHeadphone(isChecked);
        }
        if (buttonView.getId() == R.id.autoPlaySwitch) {
            storageUtil.setAutoplaySwitch(isChecked);
        }
    }
}
