/*
 * Runs the equalizer screen. It binds to MediaPlayerService, and only after the binding delivers
 * the service does it look up its views, build reverb and virtualizer effects on the player's
 * audio session, and fill the band bars and preset tabs. Band bar changes reach the service
 * through EqualizerInterface, which is the same service object. Bass and loudness go to service
 * methods, while reverb and virtualizer are set on effects this activity owns and releases in
 * onDestroy. Each setting is saved through StorageUtil so the next launch restores it. Tabs keep a
 * fixed order that onTabSelected relies on: "Current" first, then the device presets, then
 * user-saved presets.
 */
package com.pelnotra.musicana.views.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.pelnotra.musicana.ContextWrapper;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.presenters.EqualizerInterface;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.MediaPlayerService;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Class to initialise all the UI components for Equalizer
 * <p>
 * The equalizer is actually applied over the {@link MediaPlayerService}
 * The methods are invoked using the {@link EqualizerInterface}
 */
public class MusicanaEqualizer extends AppCompatActivity implements TabLayout.OnTabSelectedListener, SeekBar.OnSeekBarChangeListener, CircularSeekBar.OnCircularSeekBarChangeListener {

    private static final String TAG = MusicanaEqualizer.class.getName();
    private PresetReverb presetReverb;
    private MediaPlayerService mediaPlayerService;
    private Virtualizer.Settings virtualiserSettings;
    private Switch equalizerSwitch;
    /**
     * Tab titles in tab order, starting with "Current" and followed by device presets and saved
     * presets. The whole list is persisted, so the next launch rebuilds the tabs from it.
     */
    private ArrayList<String> equalizerPresetName = new ArrayList<>();
    /**
     * Set only by ServiceCon. onCreate reads it to pick its branch, but both branches start the
     * service with the same action.
     */
    private boolean serviceBound = false;
    private short numberOfBands;
    /**
     * Band level range from the service's equalizer, in millibels. A bar's progress is a band
     * level minus the lower bound.
     */
    private short lowerEqualizerBandLevel;
    private short upperEqualizerBandLevel;
    private TabLayout preset_type_tablayout;
    private VerticalSeekBar seekBar1, seekBar2, seekBar3, seekBar4, seekBar5;
    private CircularSeekBar bass_bar, virtualization_bar;
    private AppCompatRadioButton largeHallRB, largeRoomRB, mediumHallRB, mediumRoomRB, plateRB, smallRoomRB;
    private RadioGroup radiogroup_one, radiogroup_two;
    /**
     * Count of device presets. It separates the device preset tabs, 1 to numberOfPresets, from the
     * user preset tabs after them.
     */
    private int numberOfPresets;
    /**
     * Player created only for its audio session id, which the effects use when the service has no
     * player of its own.
     */
    private MediaPlayer mp;
    private Virtualizer virtualizer;
    private SeekBar amp_seekbar;
    private TextView textView1, textView2, textView3, textView4, textView5;
    /**
     * Band centre frequencies from Equalizer.getCenterFreq, in milliHertz.
     */
    private int centerFrequencyBandNumber1, centerFrequencyBandNumber2, centerFrequencyBandNumber3, centerFrequencyBandNumber4, centerFrequencyBandNumber5;
    /**
     * Assigned from mediaPlayerService in initViews, so it stays null until the service has
     * connected. Calls through it sit in try blocks for that reason.
     */
    private EqualizerInterface equalizerUpdateListener;
    private StorageUtil storageUtil;
    private ServiceConnection serviceConnection;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale wrap goes on first and Calligraphy wraps the result, so views inflated here
        // get both the language and the font handling.
        String lang = ContextWrapper.getLang(newBase);
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, lang)));
    }

    /**
     * Takes a View so it can serve as a click handler. It does the same as the back key.
     */
    public void goBackImageView(View view) {
        this.onBackPressed();
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts before the layout is inflated, so failures from inflation on are
        // reported.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_equalizer);

        storageUtil = new StorageUtil(this);

        serviceConnection = new ServiceCon();

        // serviceBound starts false on every new instance, and only ServiceCon sets it.
        if (!serviceBound) {
            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            playerIntent.setAction("com.pelnotra.musicana.EQUALIZER_SWITCH");
            // BIND_AUTO_CREATE creates the service if it is not running. The connection then
            // arrives later, in ServiceCon.onServiceConnected, and that is where the screen is set
            // up.
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            // Starting the service as well as binding it keeps the service running after
            // unbindService in onDestroy.
            startService(playerIntent);
        } else {
            Intent playerIntent = new Intent(this, MediaPlayerService.class);
            playerIntent.setAction("com.pelnotra.musicana.EQUALIZER_SWITCH");
            startService(playerIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding, and the effects and player this screen made, end with the screen.
        unbindService(serviceConnection);
        // These can be null when the service never connected or when effect construction failed in
        // initTuners, hence the checks.
        if (presetReverb != null) presetReverb.release();
        if (virtualizer != null) virtualizer.release();
        if (mp != null) mp.release();
    }

    /**
     * Method to initialise all the views
     */
    private void initViews() {
        equalizerSwitch = findViewById(R.id.equalizerSwitch);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);

        radiogroup_one = findViewById(R.id.radiogroup_one);
        radiogroup_two = findViewById(R.id.radiogroup_two);

        // Field names and view ids differ. initPresets and radioClicks tie each id to a reverb
        // preset, so go by the id when changing either.
        largeHallRB = findViewById(R.id.rb_shut_down);
        largeRoomRB = findViewById(R.id.rb_medium_room);
        mediumHallRB = findViewById(R.id.rb_medium_center_hall);
        mediumRoomRB = findViewById(R.id.rb_small_room);
        plateRB = findViewById(R.id.rb_large_room);
        smallRoomRB = findViewById(R.id.rb_large_auditorium);

        preset_type_tablayout = findViewById(R.id.preset_type_tablayout);
        preset_type_tablayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        preset_type_tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        preset_type_tablayout.setOnTabSelectedListener(this);

        seekBar1 = findViewById(R.id.seekBar1);
        seekBar2 = findViewById(R.id.seekBar2);
        seekBar3 = findViewById(R.id.seekBar3);
        seekBar4 = findViewById(R.id.seekBar4);
        seekBar5 = findViewById(R.id.seekBar5);
        amp_seekbar = findViewById(R.id.amp_seekbar);

        bass_bar = findViewById(R.id.bass_bar);
        // Both bars span 0 to 1000, the strength range of the platform's bass and virtualizer
        // effects.
        bass_bar.setMax(1000f);
        virtualization_bar = findViewById(R.id.virtualization_bar);
        virtualization_bar.setMax(1000f);

        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);
        seekBar4.setOnSeekBarChangeListener(this);
        seekBar5.setOnSeekBarChangeListener(this);
        amp_seekbar.setOnSeekBarChangeListener(this);

        bass_bar.setOnSeekBarChangeListener(this);
        virtualization_bar.setOnSeekBarChangeListener(this);

        // Applies the stored full-screen choice to this window. Without it, the status bar is
        // shown and coloured black on Lollipop and later.
        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }


        try {
            equalizerUpdateListener = mediaPlayerService;
        } catch (Exception e) {

        }

        // Restored before the listener below is attached, so setting the switch here does not run
        // the listener or write the status back.
        if (storageUtil.getEqualizerStatus()) {
            equalizerSwitch.setChecked(storageUtil.getEqualizerStatus());
        }

        equalizerSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //update the status of the equalizer, which the service reads when it is switched on
                storageUtil.setEqualizerStatus(isChecked);
                if (isChecked) {
                    //try to enable if changes occur. It will fail if service is inactive
                    try {
                        // The service is told first. If that call throws, the reverb and
                        // virtualizer lines are skipped, because they share the try block.
                        equalizerUpdateListener.updateEqualizerStatus(true);

                        presetReverb.setEnabled(true);
                        virtualizer.setEnabled(true);
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        equalizerUpdateListener.updateEqualizerStatus(false);

                        presetReverb.setEnabled(false);
                        virtualizer.setEnabled(false);
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    /**
     * Method to initialise all the Equalizer Components
     */
    private void initEverything() {
        // initViews must run first, because the later steps write to the views it looks up.
        // initTuners makes the reverb that initPresets sets to the stored preset.
        initViews();
        initTuners();
        initPresets();
        initBands();
    }

    /**
     * Method to apply the stored reverb preset and check its radio button
     */
    private void initPresets() {


        // The stored reverb choice is a radio button id. Each branch applies the matching preset
        // and then checks that button even if setting the preset failed. For example, a stored
        // rb_large_room gives PRESET_PLATE and checks plateRB.
        if (storageUtil.getReverbSpinner() == R.id.rb_shut_down) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
            } catch (Exception e) {
                //value is not there,Later
            }
            largeHallRB.setChecked(true);

        } else if (storageUtil.getReverbSpinner() == R.id.rb_medium_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
            } catch (Exception e) {
                //value is not there,Later
            }
            largeRoomRB.setChecked(true);

        } else if (storageUtil.getReverbSpinner() == R.id.rb_medium_center_hall) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
            } catch (Exception e) {
                //value is not there,Later
            }
            mediumHallRB.setChecked(true);

        } else if (storageUtil.getReverbSpinner() == R.id.rb_small_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
            } catch (Exception e) {
                //value is not there,Later
            }
            mediumRoomRB.setChecked(true);

        } else if (storageUtil.getReverbSpinner() == R.id.rb_large_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_PLATE);
            } catch (Exception e) {
                //value is not there,Later
            }
            plateRB.setChecked(true);

        } else if (storageUtil.getReverbSpinner() == R.id.rb_large_auditorium) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
            } catch (Exception e) {
                //value is not there,Later
            }
            smallRoomRB.setChecked(true);

        } else {
            // Any other stored value, including one that was never set, turns reverb off and
            // leaves every radio button unchecked.
            try {
                presetReverb.setPreset(PresetReverb.PRESET_NONE);
            } catch (Exception e) {
                //value is not there,Later
            }
        }
    }

    /**
     * Method to initialise the Equalizer bands
     */
    private void initBands() {
        // initEverything calls this only with a connected service. The check still guards a direct
        // call.
        if (mediaPlayerService != null) {

            numberOfBands = mediaPlayerService.getNumberOfBands();
            // Each call fetches the range array again. Element 0 is the lowest band level and
            // element 1 the highest.
            lowerEqualizerBandLevel = mediaPlayerService.getEqualizerInstance().getBandLevelRange()[0];
            upperEqualizerBandLevel = mediaPlayerService.getEqualizerInstance().getBandLevelRange()[1];

            numberOfPresets = mediaPlayerService.getEqualizerInstance().getNumberOfPresets();

            // Bands 0 to 4 are read and shown, so the layout's five bars assume the equalizer has
            // at least five bands.
            centerFrequencyBandNumber1 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 0);
            centerFrequencyBandNumber2 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 1);
            centerFrequencyBandNumber3 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 2);
            centerFrequencyBandNumber4 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 3);
            centerFrequencyBandNumber5 = mediaPlayerService.getEqualizerInstance().getCenterFreq((short) 4);

            // milliHertz divided by 1000 gives whole Hz, with integer division dropping the
            // fraction. For example, 60000 becomes "60Hz".
            textView1.setText((centerFrequencyBandNumber1) / 1000 + "Hz");
            textView2.setText((centerFrequencyBandNumber2) / 1000 + "Hz");
            textView3.setText((centerFrequencyBandNumber3) / 1000 + "Hz");
            textView4.setText((centerFrequencyBandNumber4) / 1000 + "Hz");
            // The last band divides by 1000000 to show kHz, so 14000000 milliHertz shows "14KHz".
            textView5.setText((centerFrequencyBandNumber5) / 1000000 + "KHz");

            // Each bar runs from 0 to the width of the range. With a range of -1500 to 1500 the
            // max is 3000, and progress 1500 stands for 0 mB.
            seekBar1.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar2.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar3.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar4.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);
            seekBar5.setMax(upperEqualizerBandLevel - lowerEqualizerBandLevel);

            // Saved names include "Current" and any user presets, so when they exist the tabs are
            // rebuilt only from them. The field is replaced by the loaded list so later saves
            // append to it.
            if (storageUtil.loadEqualizerPresetArray() != null && !storageUtil.loadEqualizerPresetArray().isEmpty()) {
                for (int i = 0; i < storageUtil.loadEqualizerPresetArray().size(); i++) {
                    equalizerPresetName = storageUtil.loadEqualizerPresetArray();
                    preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText(equalizerPresetName.get(i)), i);
                }
            } else {
                //The current is the first item for all equalizers
                this.equalizerPresetName.add(0, "Current");

                preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText("Current"), 0);

                for (int i = 0; i < numberOfPresets; i++) {
                    this.equalizerPresetName.add(mediaPlayerService.getEqualizerInstance().getPresetName((short) i));
                    preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText(mediaPlayerService.getEqualizerInstance().getPresetName((short) i)), i + 1);


                    // Stored on each pass. After the loop the saved list holds "Current" and every
                    // device preset name, and the next launch takes the branch above.
                    storageUtil.storeEqualizerPresetArray(equalizerPresetName);
                }
            }

            // -1 means no tab was stored. Selecting a tab runs onTabSelected, which loads that
            // tab's band levels into the bars.
            if (storageUtil.getPresetSpinner() != -1) {
                preset_type_tablayout.getTabAt(storageUtil.getPresetSpinner()).select();
            }
        }
    }

    /**
     * Method to initialise the general tuners
     */
    private void initTuners() {
        if (mediaPlayerService != null) {

            // A fresh player is made each time this runs. onDestroy releases it.
            mp = new MediaPlayer();
            try {
                // Both effects attach at priority 0 to the service player's session, or to the
                // fresh player's session when the service has none. If construction throws, the
                // fields stay null and later uses fail inside their own try blocks.
                presetReverb = new PresetReverb(0, mediaPlayerService.mediaPlayer != null ? mediaPlayerService.mediaPlayer.getAudioSessionId() : mp.getAudioSessionId());
                virtualizer = new Virtualizer(0, mediaPlayerService.mediaPlayer != null ? mediaPlayerService.mediaPlayer.getAudioSessionId() : mp.getAudioSessionId());
            } catch (Exception e) {
            }

            // Puts the service and both effects in the stored on or off state before any strengths
            // are restored.
            if (storageUtil.getEqualizerStatus()) {
                //try to enable if changes occur. It will fail if service is inactive
                try {
                    equalizerUpdateListener.updateEqualizerStatus(true);

                    presetReverb.setEnabled(true);
                    virtualizer.setEnabled(true);
                } catch (Exception e) {
                }
            } else {
                try {
                    equalizerUpdateListener.updateEqualizerStatus(false);

                    presetReverb.setEnabled(false);
                    virtualizer.setEnabled(false);
                } catch (Exception e) {
                }
            }
            try {
                // Settings built from the properties' string form, so the strength can be changed
                // and set back as a whole below.
                virtualiserSettings = new Virtualizer.Settings(virtualizer.getProperties().toString());
            } catch (Exception e) {
            }

            // A value of 0 means nothing is stored, and the bar keeps its default. The bass
            // callback only acts on user changes, so this moves the bar without calling
            // setBassProgress.
            if (storageUtil.getBassBoostProgress() > 0) {
                bass_bar.setProgress(storageUtil.getBassBoostProgress());
            }
            if (storageUtil.getVirtualizerProgress() > 0) {
                try {
                    // The stored value comes from getRoundedStrength, so it fits in a short. A
                    // parse failure is caught together with any null effect.
                    virtualiserSettings.strength = Short.parseShort(String.valueOf(storageUtil.getVirtualizerProgress()));
                    virtualizer.setProperties(virtualiserSettings);
                } catch (Exception e) {
                }

                virtualization_bar.setProgress(storageUtil.getVirtualizerProgress());
            }
            if (storageUtil.getLoudnessProgress() > 0) {
                try {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // setProgress reaches onProgressChanged with fromUser false. The amp
                        // branch there runs only for user changes, so this moves the bar without
                        // calling setAmp.
                        amp_seekbar.setProgress(storageUtil.getLoudnessProgress());
                    }
                } catch (Exception e) {
                    //Note that this is only supported for API Level 19 and up
                }
            }
        }
    }

    /**
     * Handles clicks on the reverb radio buttons
     */
    public void radioClicks(View view) {
        // The reverb buttons are split over two groups, so both are cleared by hand and only the
        // clicked button is checked. That keeps one choice across both groups.
        radiogroup_one.clearCheck();
        radiogroup_two.clearCheck();

        AppCompatRadioButton button = (AppCompatRadioButton) view;
        button.setChecked(true);

        // The preset mapping matches initPresets exactly. The stored value is the view id, which
        // initPresets compares against on the next launch.
        if (view.getId() == R.id.rb_shut_down) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
            } catch (Exception e) {
                //value is not there Later
            }
            storageUtil.setReverbSpinner(R.id.rb_shut_down);
        } else if (view.getId() == R.id.rb_medium_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
            } catch (Exception e) {
                //value is not there Later
            }
            storageUtil.setReverbSpinner(R.id.rb_medium_room);
        } else if (view.getId() == R.id.rb_medium_center_hall) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
            } catch (Exception e) {
                //value is not there Later
            }
            storageUtil.setReverbSpinner(R.id.rb_medium_center_hall);
        } else if (view.getId() == R.id.rb_small_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
            } catch (Exception e) {
                //value is not there Later
            }
            storageUtil.setReverbSpinner(R.id.rb_small_room);
        } else if (view.getId() == R.id.rb_large_room) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_PLATE);
            } catch (Exception e) {
                //value is not there Later
            }
            storageUtil.setReverbSpinner(R.id.rb_large_room);
        } else if (view.getId() == R.id.rb_large_auditorium) {
            try {
                presetReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
            } catch (Exception e) {
                //value is not there Later
            }
            storageUtil.setReverbSpinner(R.id.rb_large_auditorium);
        }
    }

    /**
     * Shows a dialog to save the current band levels as a named preset
     */
    public void savePresetIV(View view) {


        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        // Reuses the name input dialog layout, with its prompt text replaced below.
        View mView = layoutInflaterAndroid.inflate(R.layout.playlist_name_input_dialogbox, null);
        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(mView);

        final EditText userInputEditText = mView.findViewById(R.id.userInputDialog);
        final ImageView okImageButton = mView.findViewById(R.id.okImageButton);
        final ImageView cancelImageButton = mView.findViewById(R.id.cancelImageButton);
        final TextView dialogTextView = mView.findViewById(R.id.dialogTextView);

        dialogTextView.setText(R.string.enter_preset_name);

        final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();

        alertDialogAndroid.getWindow().getAttributes().gravity = Gravity.CENTER;
        alertDialogAndroid.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        alertDialogAndroid.show();
        // Set after show so the keyboard opens with the dialog.
        alertDialogAndroid.getWindow().setSoftInputMode(
               WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        okImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stringInput = userInputEditText.getText().toString();


                // An empty name shows a message and leaves the dialog open. Names are not checked
                // against existing tabs, so two tabs can share a name.
                if (stringInput.isEmpty()) {
                    Toast.makeText(MusicanaEqualizer.this, "Cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    // Added last, after the device presets and earlier saved presets. That
                    // position is what onTabSelected turns back into an index into the saved band
                    // list.
                    preset_type_tablayout.addTab(preset_type_tablayout.newTab().setText(stringInput), preset_type_tablayout.getTabCount());
                    // The five bar progresses are saved as one comma-joined string, for example
                    // "1500,1800,1500,1200,1500". This is done before the tab is selected, because
                    // selecting it makes onTabSelected read this entry.
                    storageUtil.storeEqualizerPresetProgressArray(seekBar1.getProgress() + "," + seekBar2.getProgress() + "," + seekBar3.getProgress() + "," + seekBar4.getProgress() + "," + seekBar5.getProgress());

                    preset_type_tablayout.getTabAt(preset_type_tablayout.getTabCount() - 1).select();
                    storageUtil.setPresetSpinner(preset_type_tablayout.getTabCount() - 1);

                    // The name is appended and the whole list stored, so the next launch adds the
                    // new tab in the same position.
                    equalizerPresetName.add(stringInput);
                    storageUtil.storeEqualizerPresetArray(equalizerPresetName);
                    alertDialogAndroid.dismiss();

                }

            }
        });
        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogAndroid.dismiss();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); //hide the keyboard
                if (imm != null) {
                    imm.hideSoftInputFromWindow(userInputEditText.getWindowToken(), 0);
                }
            }
        });

    }

    /**
     * Applies band level and loudness changes from the seek bars
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Runs for every change, including setProgress calls from tab selection and restores. That
        // is how a selected preset's levels reach the service.
        if (seekBar.getId() == R.id.seekBar1) {
            try {
                equalizerUpdateListener.updateBandLevels(0, progress);
            } catch (Exception e) {
                //not added yet
            }
        } else if (seekBar.getId() == R.id.seekBar2) {
            try {
                equalizerUpdateListener.updateBandLevels(1, progress);
            } catch (Exception e) {
                //not added yet
            }
        } else if (seekBar.getId() == R.id.seekBar3) {
            try {
                equalizerUpdateListener.updateBandLevels(2, progress);
            } catch (Exception e) {
                //not added yet
            }
        } else if (seekBar.getId() == R.id.seekBar4) {
            try {
                equalizerUpdateListener.updateBandLevels(3, progress);
            } catch (Exception e) {
                //not added yet
            }
        } else if (seekBar.getId() == R.id.seekBar5) {
            try {
                equalizerUpdateListener.updateBandLevels(4, progress);
            } catch (Exception e) {
                //not added yet
            }
        }

        // Only changes made by hand reach this block.
        if (fromUser) {

            if (seekBar.getId() == R.id.seekBar1) {
                try {
                    equalizerUpdateListener.updateBandLevels(0, progress);

                } catch (Exception e) {
                    //not added yet
                }
            } else if (seekBar.getId() == R.id.seekBar2) {
                try {
                    equalizerUpdateListener.updateBandLevels(1, progress);

                } catch (Exception e) {
                    //not added yet
                }
            } else if (seekBar.getId() == R.id.seekBar3) {
                try {
                    equalizerUpdateListener.updateBandLevels(2, progress);
                } catch (Exception e) {
                    //not added yet
                }
            } else if (seekBar.getId() == R.id.seekBar4) {
                try {
                    equalizerUpdateListener.updateBandLevels(3, progress);

                } catch (Exception e) {
                    //not added yet
                }
            } else if (seekBar.getId() == R.id.seekBar5) {
                try {
                    equalizerUpdateListener.updateBandLevels(4, progress);
                } catch (Exception e) {
                    //not added yet
                }


            }
            // Any user change, loudness included, saves the five bars as the "Current" snapshot
            // and moves the selection to tab 0. So a hand-tuned setting is kept apart from the
            // presets.
            storageUtil.storeEqualizerPresetProgressWhenNoSelect(seekBar1.getProgress() + "," + seekBar2.getProgress() + "," + seekBar3.getProgress() + "," + seekBar4.getProgress() + "," + seekBar5.getProgress());

            storageUtil.setPresetSpinner(0);
            preset_type_tablayout.getTabAt(0).select();

            // Loudness is applied and stored only on KitKat and later, and only when the user
            // drags the bar.
            if (seekBar.getId() == R.id.amp_seekbar) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.mediaPlayerService.setAmp(this.amp_seekbar.getProgress());
                    storageUtil.setLoudnessProgress(progress);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    /**
     * Applies the band levels of the selected preset tab
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        //current
        if (tab.getPosition() == 0) {

            // Tab 0 reloads the "Current" snapshot only when 0 is the stored selection. Setting
            // the bars then pushes each level to the service through onProgressChanged.
            if (storageUtil.getPresetSpinner() == 0) {

                String bands = this.storageUtil.loadEqualizerPresetProgressWhenNoSelect().get(0);
                // Commas become spaces and the result is split on single spaces. For example,
                // "1500,1200,900,1200,1500" gives five numbers for the five bars.
                String[] array = bands.replace(",", " ").trim().split(" ");
                storageUtil.setPresetSpinner(0);
                seekBar1.setProgress(Integer.parseInt(array[0]));
                seekBar2.setProgress(Integer.parseInt(array[1]));
                seekBar3.setProgress(Integer.parseInt(array[2]));
                seekBar4.setProgress(Integer.parseInt(array[3]));
                seekBar5.setProgress(Integer.parseInt(array[4]));


            }
        } else {

            // Device preset tabs sit at positions 1 to numberOfPresets, so the service preset
            // index is the position minus 1.
            if (tab.getPosition() > 0 && tab.getPosition() <= numberOfPresets) {

                storageUtil.setPresetSpinner(tab.getPosition());
                try {
                    equalizerUpdateListener.setPresets(tab.getPosition() - 1);
                    // After the service applies the preset, each band's level is read back and
                    // shifted by the lower bound into bar progress. For example, a level of -300
                    // with a bound of -1500 gives progress 1200.
                    short lowerEqualizerBandLevel = mediaPlayerService.getEqualizerInstance().getBandLevelRange()[0];
                    seekBar1.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 0) - lowerEqualizerBandLevel);
                    seekBar2.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 1) - lowerEqualizerBandLevel);
                    seekBar3.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 2) - lowerEqualizerBandLevel);
                    seekBar4.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 3) - lowerEqualizerBandLevel);
                    seekBar5.setProgress(mediaPlayerService.getEqualizerInstance().getBandLevel((short) 4) - lowerEqualizerBandLevel);
                } catch (Exception e) {
                    //service is inactive
                }
            } else {

                // Saved presets start after "Current" and the device presets. With 10 device
                // presets, tab 11 maps to saved entry 0 and tab 12 to entry 1.
                int presetIndex = tab.getPosition() - (numberOfPresets + 1);

                String bands = this.storageUtil.loadEqualizerPresetProgressArray().get(presetIndex);
                String[] array = bands.replace(",", " ").trim().split(" ");

                storageUtil.setPresetSpinner(tab.getPosition());

                seekBar1.setProgress(Integer.parseInt(array[0]));
                seekBar2.setProgress(Integer.parseInt(array[1]));
                seekBar3.setProgress(Integer.parseInt(array[2]));
                seekBar4.setProgress(Integer.parseInt(array[3]));
                seekBar5.setProgress(Integer.parseInt(array[4]));
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onProgressChanged(CircularSeekBar seekBar, float progress, boolean fromUser) {
        // Both circular bars act only on user changes, so moving a bar from code never changes an
        // effect.
        if (seekBar.getId() == R.id.bass_bar) {
            if (fromUser) {
                mediaPlayerService.setBassProgress(progress);
                // The service gets the float progress, and the stored value is cut down to an int.
                storageUtil.setBassBoostProgress((int) progress);
            }
        }
        if (seekBar.getId() == R.id.virtualization_bar) {
            if (fromUser) {
                try {
                    // The cast drops the fraction, so 523.7 sets strength 523.
                    virtualizer.setStrength((short) progress);
                    // The stored value is the strength the effect reports after rounding, which
                    // can differ from the value requested.
                    storageUtil.setVirtualizerProgress(virtualizer.getRoundedStrength());
                } catch (Exception e) {
                    //It will fail if the service is inactive
                }

            }
        }
    }

    @Override
    public void onStopTrackingTouch(CircularSeekBar seekbar) {
    }

    @Override
    public void onStartTrackingTouch(CircularSeekBar seekbar) {
    }

    /**
     * Class to handle the service connection
     */
    private class ServiceCon implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast works because the binder comes from the service's LocalBinder.
            MediaPlayerService.LocalBinder localBinder = (MediaPlayerService.LocalBinder) binder;
            mediaPlayerService = localBinder.getService();
            serviceBound = true;


            // Views, effects and tabs are set up only here, after the service is known. Nothing on
            // the screen is initialised before the connection arrives.
            if (mediaPlayerService != null) {

                initEverything();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. mediaPlayerService keeps its last value.
            serviceBound = false;
        }
    }
}
