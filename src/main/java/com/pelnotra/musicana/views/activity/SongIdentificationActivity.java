/*
 * identifyClick leads through the permission check to startListening. startListening records the
 * microphone into one file in the cache folder and schedules stopListening after SAMPLE_MILLIS.
 * That runnable stops the recorder and calls identify, which reads the whole file and posts it
 * with Volley; a found answer fills the title, the artist and the search query. A non-null
 * recorder marks a recording in progress. onDestroy removes the pending stop and releases the
 * recorder. Each failure path writes a message to status.
 */
package com.pelnotra.musicana.views.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.pelnotra.musicana.ContextWrapper;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.utils.Utility;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Song identification: records five seconds from the microphone into the cache folder, posts the
 * recording to the recognition service and shows the song it names, with a button that searches
 * for it online.
 */
public class SongIdentificationActivity extends AppCompatActivity {

    private static final String IDENTIFY_URL = "https://identify.musicana/identify";
    /**
     * 5000 ms gives the five-second sample.
     */
    private static final int SAMPLE_MILLIS = 5000;

    /**
     * Created with the activity on the main thread, so stopListening runs on the UI thread and may
     * touch the views.
     */
    private final Handler handler = new Handler();
    private MediaRecorder recorder;
    private File sample;
    private TextView status, songTitle, songArtist;
    private View searchOnlineButton;
    private String foundQuery;

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid data was recorded. That is
     * swallowed here, and identify still runs on whatever the file holds.
     */
    private final Runnable stopListening = new Runnable() {
        @Override
        public void run() {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Nothing was recorded.
            }
            recorder.release();
            // Clearing recorder lets identifyClick start a new recording even while the request is
            // still pending.
            recorder = null;
            identify();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrapper is applied first and Calligraphy wraps its result.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    public void goBackIdentification(View view) {
        onBackPressed();
    }

    public void identifyClick(View view) {
        // Taps during a recording are ignored.
        if (recorder != null) {
            return;
        }
        // Below API 23 the permission is granted at install.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The user's answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            startListening();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as from a cancelled request, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startListening();
        } else {
            status.setText(R.string.song_identification_no_mic);
        }
    }

    private void startListening() {
        songTitle.setText("");
        songArtist.setText("");
        searchOnlineButton.setVisibility(View.GONE);
        // The setters run in the order MediaRecorder requires: source, format, encoder, file, then
        // prepare and start. Any failure releases the recorder and resets it to null, so a later
        // tap can try again.
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(sample.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            status.setText(R.string.song_identification_no_mic);
            return;
        }
        status.setText(R.string.song_identification_listening);
        // The stop is posted rather than waited for, so the screen stays responsive; onDestroy
        // removes it.
        handler.postDelayed(stopListening, SAMPLE_MILLIS);
    }

    /**
     * Posts the recording as it is; the answer is {"found":true,"title":...,"artist":...} or
     * {"found":false}.
     */
    private void identify() {
        // The whole recording goes into memory, in an array sized by the file length.
        final byte[] bytes;
        try {
            RandomAccessFile file = new RandomAccessFile(sample, "r");
            bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            file.close();
        } catch (IOException e) {
            status.setText(R.string.song_identification_no_mic);
            return;
        }
        status.setText(R.string.song_identification_searching);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Utility.online(IDENTIFY_URL), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optBoolean gives false for a missing field, so a reply without "found"
                        // counts as not found.
                        if (response.optBoolean("found")) {
                            songTitle.setText(response.optString("title"));
                            songArtist.setText(response.optString("artist"));
                            // Title and artist joined by a space, e.g. "Title Artist", become the
                            // text searchOnlineClick passes on.
                            foundQuery = response.optString("title") + " " + response.optString("artist");
                            searchOnlineButton.setVisibility(View.VISIBLE);
                            status.setText(R.string.song_identification_tap);
                        } else {
                            status.setText(R.string.song_identification_not_found);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                status.setText(R.string.song_identification_error);
            }
        }) {
            // The JSON body given above is null, so these overrides send the raw recording with a
            // binary content type instead.
            @Override
            public byte[] getBody() {
                return bytes;
            }

            @Override
            public String getBodyContentType() {
                return "application/octet-stream";
            }
        };
        // A 20000 ms timeout with no retries and a backoff multiplier of 1 means a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // A new request queue is made for each identification.
        Volley.newRequestQueue(this).add(request);
    }

    public void searchOnlineClick(View view) {
        Intent intent = new Intent(this, SearchSongOnline.class);
        // foundQuery is set only by a found answer, and the button is only visible after one.
        intent.putExtra("Resultquery", foundQuery);
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_identification);

        // Set before any recording, since startListening writes to this file.
        sample = new File(getCacheDir(), "identify_sample.m4a");
        status = findViewById(R.id.identifyStatus);
        songTitle = findViewById(R.id.identifiedSongTitle);
        songArtist = findViewById(R.id.identifiedSongArtist);
        searchOnlineButton = findViewById(R.id.searchOnlineButton);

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending stop keeps identify from running after the screen is destroyed.
        handler.removeCallbacks(stopListening);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
