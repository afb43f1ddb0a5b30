/*
 * A settings screen that stores user choices through StorageUtil: the equalizer choice, a song
 * duration filter, and the shake and hover switches. It can also schedule a sleep-time broadcast
 * and rescan external storage for audio. A rescan goes from rescanForMedia's dialogs to startScan.
 * AsyncTaskWrapper then walks the storage tree with findAudioFiles on a background thread, which
 * posts the current path to the main-thread handler so the scanning dialog can show it. The path
 * list then goes to MediaScannerWrapper, which reports back through the onScan* callbacks.
 * onCreate must run before any handler here, because it sets storageUtil and mHandler.
 */
package com.pelnotra.musicana.views.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelnotra.musicana.ContextWrapper;
import com.pelnotra.musicana.MediaScannerWrapper;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GeneralSettings extends AppCompatActivity implements MediaScannerWrapper.MediaScanListener {

    private LinearLayout folderFilter, reScanStorage;
    private TextView sleepTimerTextVIew, scannedFiles;
    private StorageUtil storageUtil;
    private Switch shakeToShuffleSwitch, hoverToPlayNextSwitch;

    private String[] extension = {".aac", ".mp3", ".wav", ".ogg", ".midi", ".3gp", ".mp4", ".m4a", ".amr", ".flac"};

    /**
     * Created in onCreate on the main thread; findAudioFiles runs off that thread and posts
     * progress through it, so scannedFiles is only touched on the main thread.
     */
    private Handler mHandler;
    private AlertDialog mediaScanRunningBox, mediaScaninitBox;

    /**
     * Written by the background walk and read by mProgressUpdate when it runs, so each post shows
     * the latest value at run time and some intermediate names may never appear.
     */
    private String mCurrentPath;

    /**
     * One runnable instance is reused for every progress post.
     */
    private Runnable mProgressUpdate = new setCurrentPathRunnable();
    class setCurrentPathRunnable implements Runnable {
        @Override
        public void run() {
            // scannedFiles is bound in rescanForMedia's button handler before startScan, so it
            // exists by the time the first post runs.
            scannedFiles.setText(mCurrentPath);
        }
    }

    protected MediaScannerWrapper scanner;

    private void startScan(){
        AsyncTaskWrapper task = new AsyncTaskWrapper();
        task.execute();
    }

    /**
     * doInBackground delegates to scanInBackground, and onPostExecute, on the main thread, hands
     * the resulting list to startMediaScan.
     */
    public class AsyncTaskWrapper extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected void onPreExecute() {
        }

        protected List<String> scanInBackground(Void... params) {
            // The walk starts at the root of external storage.
            String location = Environment.getExternalStorageDirectory().getAbsolutePath();

            return findAudioFiles(location);
        }

        protected void startMediaScan(List<String> songPaths){
            // This activity is both the context and the listener, so the scanner's callbacks
            // arrive in the onScan* methods below.
            scanner = new MediaScannerWrapper(GeneralSettings.this, songPaths, GeneralSettings.this);
            scanner.scan();
        }


        @Override
        protected List<String> doInBackground(Void... params) {
            return scanInBackground(params);
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // A null result, from a failed root listing, is passed on unchanged.
            startMediaScan(result);
        }


    }


    @Override
    public void onScanStarted(String path) {

    }

    @Override
    public void onScanningItem(int current, int total, String item) {

    }

    @Override
    public void onScanComplete(int total) {
        // Replaces the last shown path with the completion text.
        scannedFiles.setText(R.string.Scan_complete);
    }

    /**
     * A depth-first recursive walk that returns the absolute paths of matching files under
     * basepath, or null if anything in this directory's loop throws. For example, /storage/x/a.mp3
     * is added, while /storage/x/Android/data and everything below it are skipped.
     */
    List<String> findAudioFiles(String basepath){
        List<String> audioFiles = new ArrayList<String>();
        File listFile[];
            mCurrentPath = basepath;
            // Shows the directory itself before its entries are listed.
            mHandler.post(mProgressUpdate);
            try {
                File baseFile = new File(basepath);
                // an unreadable directory gives a null listing, which ends up returning null
                listFile = baseFile.listFiles();
                for (int i = 0; i < listFile.length; i++) {
                    // Only the entry's name is shown, not its full path.
                    mCurrentPath = listFile[i].getName();
                    mHandler.post(mProgressUpdate);
                    // The match is a substring test on the absolute path, so any directory whose
                    // path contains Android/data or Android/obb is skipped at any depth.
                    if (listFile[i].isDirectory() && (!listFile[i].getAbsolutePath().contains("Android/data") && !listFile[i].getAbsolutePath().contains("Android/obb"))) {
                    // A subdirectory that returns null (unreadable) is skipped, and the remaining
                    // entries of this directory are still visited.
                    if(findAudioFiles(listFile[i].getAbsolutePath()) !=null) {
                        audioFiles.addAll(findAudioFiles(listFile[i].getAbsolutePath()));
                    }
                    else
                        continue;
                    } else {
                        // Only these five suffixes are collected, and endsWith is case-sensitive,
                        // so "song.MP3" is not added.
                        if (listFile[i].getName().endsWith(".mp3")
                                || listFile[i].getName().endsWith(".aac")
                                || listFile[i].getName().endsWith(".wav")
                                || listFile[i].getName().endsWith(".ogg")
                                || listFile[i].getName().endsWith(".m4a")) {
                            {
                                audioFiles.add(listFile[i].getAbsolutePath());
                            }
                        }
                    }
                }

            } catch (Exception e) {
            // Any exception throws away the entries already collected for this directory.
            audioFiles=null;
            }

        return audioFiles;
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // The language wrapper is applied to the base context first, and the Calligraphy wrapper
        // goes outside it.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    public void defaultEqualizerOnClick(View v) {
        // The array order matches the stored choice: index 0 is the inbuilt equalizer and 1 is the
        // Musicana one, and the stored value preselects the item.
        final String[] equalizers = {getString(R.string.Inbuilt_equalizer), getString(R.string.Musicana_equalizer)};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(GeneralSettings.this
                , R.style.MyListDialogStyle);
        builder.setSingleChoiceItems(equalizers, storageUtil.getEqualizerChoice(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both branches store the same value, so only indices 0 and 1 are saved.
                if (which == 0)
                    storageUtil.setEqualizerChoice(which);
                else if (which == 1)
                    storageUtil.setEqualizerChoice(which);

                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        android.app.AlertDialog dialog = builder.create();
        // getWindow is used after create() so the background applies to the built dialog.
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();
    }

    /**
     * Reuses the playlist-name input layout, retitled for the minimum duration filter.
     */
    public void durationFilterClick(View v) {

        View durationFilterView = LayoutInflater.from(GeneralSettings.this)
                .inflate(R.layout.playlist_name_input_dialogbox, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(GeneralSettings.this);
        builder.setView(durationFilterView);

        final EditText userInputDialogBox = durationFilterView.findViewById(R.id.userInputDialog);
        ImageView okImageButton = durationFilterView.findViewById(R.id.okImageButton);
        ImageView cancelImageButton = durationFilterView.findViewById(R.id.cancelImageButton);

        TextView dialogTextView = durationFilterView.findViewById(R.id.dialogTextView);
        dialogTextView.setText(getString(R.string.duration_filter));

        // A stored value of zero or below is shown as "0".
        if (storageUtil.getDurationFilter() > 0) {
            userInputDialogBox.setText(String.valueOf(storageUtil.getDurationFilter()));
        } else {
            userInputDialogBox.setText("0");
        }

        final AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();

        // The keyboard mode is set after show() so the input opens with the keyboard visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        okImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Input with a "." is refused and the dialog stays open. Empty input saves 0.
                    // Non-numeric or out-of-range text such as "abc" or "99999999999" makes
                    // parseInt throw, which the catch turns into the same toast.
                    if (!userInputDialogBox.getText().toString().contains(".")) {
                        if (!userInputDialogBox.getText().toString().isEmpty()) {
                            storageUtil.setDurationFilter(Integer.parseInt(userInputDialogBox.getText().toString()));
                        } else {
                            storageUtil.setDurationFilter(0);
                        }

                        // Sent only after the new value is saved, so receivers read the updated
                        // filter.
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new Intent("com.pelnotra.musicana.ACTION_UPDATE_SONG_DURATION_FILTER"));

                        dialog.dismiss();
                    } else {
                        Toast.makeText(GeneralSettings.this, R.string.Enter_whole_no, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(GeneralSettings.this, R.string.Enter_whole_no, Toast.LENGTH_SHORT).show();
                }

            }
        });

        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    public void folderFilterClick(View v) {
        startActivity(new Intent(GeneralSettings.this, AddFolderFilter.class));
    }

    /**
     * Lets a layout onClick attribute trigger the normal back handling.
     */
    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);

        storageUtil = new StorageUtil(this);

        reScanStorage = findViewById(R.id.reScanStorage);
        folderFilter = findViewById(R.id.folderFilter);
        sleepTimerTextVIew = findViewById(R.id.sleepTimerTextVIew);
        shakeToShuffleSwitch = findViewById(R.id.shakeToShuffleSwitch);
        hoverToPlayNextSwitch = findViewById(R.id.hoverToPlayNextSwitch);



        shakeToShuffleSwitch.setChecked(storageUtil.getShakeToShuffleSwitch());
        hoverToPlayNextSwitch.setChecked(storageUtil.getHoverToPlayNextSwitch());

        // Built on the main thread, so posts from the background scan run there.
        mHandler = new Handler();
        mCurrentPath = "";

        shakeToShuffleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                storageUtil.setShakeToShuffleSwitch(isChecked);
            }
        });

        hoverToPlayNextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                storageUtil.setHoverToPlayNextSwitch(isChecked);
            }
        });

        // With the full-screen setting on, no-limits layout is dropped and the status bar is
        // hidden. Otherwise it is shown, and on API 21+ it is colored black.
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

    public void rescanForMedia(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GeneralSettings.this);
        View layout = LayoutInflater.from(GeneralSettings.this)
                .inflate(R.layout.dialog_mediascanner, null);
        builder.setView(layout);

        Button mediaScanButton = layout.findViewById(R.id.mediaScanButton);

        // Kept in a field so the scan button's handler can dismiss it.
        mediaScaninitBox = builder.create();
        mediaScaninitBox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mediaScaninitBox.show();

        mediaScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(GeneralSettings.this, R.string.Scan_started, Toast.LENGTH_SHORT).show();

                AlertDialog.Builder builder = new AlertDialog.Builder(GeneralSettings.this);
                View layout = LayoutInflater.from(GeneralSettings.this)
                        .inflate(R.layout.dialog_scanning, null);

                builder.setView(layout);

                mediaScanRunningBox = builder.create();
                mediaScanRunningBox.show();

                // Bound before startScan so that progress updates have a view to write to.
                scannedFiles = layout.findViewById(R.id.scannedFiles);
                mediaScaninitBox.dismiss();
                startScan();

            }
        });
    }

    /**
     * The current hour and minute are read once when the picker opens, and the delay is measured
     * from that moment minus the current second.
     */
    public void sleepTimerClick(View v) {

        Calendar calendar = Calendar.getInstance();
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);

        final SimpleDateFormat secondsFormat = new SimpleDateFormat("ss");

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(GeneralSettings.this, R.style.sleepTimerStyle,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        long delay;

                        // Only the seconds field of the current time is taken, so the delay ends
                        // on the selected minute's start rather than a full minute later.
                        long seconds = Long.parseLong(secondsFormat.format(new Date()));

                        int hourDifferance = selectedHour - hour;
                        int minuteDifferance = selectedMinute - minute;

                        // Example: the picker opens at 22:10, it is now 22:10:30, and 23:05 is
                        // chosen. (3600 - 300 - 30) * 1000 = 3,270,000 ms, which is 54.5 minutes.
                        delay = hourDifferance * 60 * 60;
                        delay = (delay + (minuteDifferance * 60) - seconds) * 1000;

                        // Only times earlier than the opening snapshot are refused. Choosing the
                        // same minute gives a delay of zero or less, so the broadcast is sent as
                        // soon as the handler gets to it.
                        if (selectedHour < hour || (selectedHour == hour && selectedMinute < minute)) {
                            Toast.makeText(GeneralSettings.this, R.string.Select_time_in_future, Toast.LENGTH_SHORT).show();

                        } else {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    LocalBroadcastManager.getInstance(getApplicationContext())
                                            .sendBroadcast(new Intent("com.pelnotra.musicana.SLEEPTIME"));

                                }
                            }, delay);

                            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                            // Only hour and minute reach the "HH:mm" output, so the date parts do
                            // not matter; the label is 24-hour even though the picker is not.
                            Date date = new Date(0, 0, 0, selectedHour, selectedMinute);
                            sleepTimerTextVIew.setText(timeFormat.format(date));

                        }
                    }
                }, hour, minute, false);

        mTimePicker.show();
    }


}
