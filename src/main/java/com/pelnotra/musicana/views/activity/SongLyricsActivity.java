/*
 * Shows lyrics for one song. onCreate reads a SongInfoModel from the intent and loads its blurred
 * artwork as the background, and iniStepForLyrics starts only after that image, or the placeholder
 * fallback, is ready. That step reads a cached .lrc file from Musicana/Lyrics on external storage
 * when one named by song name plus song id exists. Otherwise, with an active connection and online
 * lyrics enabled, it searches by song and artist, falls back to song alone, downloads the first
 * candidate, writes it to the cache file and reads it back into the text view. advanceLyricsSearch
 * offers a manual search that fetches a lyrics page on a background thread.
 */
package com.pelnotra.musicana.views.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.pelnotra.musicana.ContextWrapper;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.utils.Utility;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SongLyricsActivity extends AppCompatActivity {

    private static final String TAG = "com.pelnotra.musicana.views.activity.SongLyricsActivity";
    /**
     * Root folder on external storage for this screen's files; the lyrics cache lives in its
     * Lyrics subfolder.
     */
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
    private TextView songMetaDataTextView;
    private ImageView lyricsBackground;
    private RequestQueue mQueue;
    /**
     * Copied from the SongInfoModel in onCreate. Song and artist form the search keyword, duration
     * is sent as a string parameter, and song plus id names the cache file.
     */
    private String artist, song, duration;
    /**
     * Appended straight to the song name to build cache file names, e.g. song "Intro" and id 42
     * give Intro42.lrc.
     */
    private long id;
    private StorageUtil storageUtil;
    /**
     * Receives every raw line read by readLyricsFile, time tags included; it is never cleared, so
     * lines from repeated reads pile up.
     */
    private ArrayList<String> lyricsList = new ArrayList<>();
    private Handler handler = new Handler();
    private Runnable runnable;

    // to check if a lyrics file already exist or not
    private boolean checkIfLyricsFileExists(String filename) {
        // actual fileName
        String lyricsFileName = filename + ".lrc";

        // inner folder name
        String folderName = "Musicana";

        // this is full path
        String path = Environment.getExternalStorageDirectory() + File.separator + folderName;

        File folder = new File(path);
        File[] listOfFiles = folder.listFiles();

        boolean fileExists = false;
        // loop through the array and take only the first one
        for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[0].getName().equals(lyricsFileName)) {
                fileExists = true;
                break;
            }
        }
        return fileExists;
    }

    /**
     * Checks only that the Musicana root path exists, not that it is a directory or that a Lyrics
     * folder is inside it.
     */
    private boolean checkIfMusicanaFolderExists() {
        // musicana folder name
        String folderName = "Musicana";

        // this is full path
        String path = Environment.getExternalStorageDirectory() + File.separator + folderName;
        return new File(path).exists();
    }


    // create a lyrics file here
    private void createLyricsFile(String songlyrics) {
        // Writes the decoded lyrics to Musicana/Lyrics/<song><id>.lrc and then shows them by
        // reading that file back.
        String lyricsFolderName = "Musicana/Lyrics";
        String path = Environment.getExternalStorageDirectory() + File.separator + lyricsFolderName;

        // check of file exists here
        if (new File(path).exists()) {
            Log.e("Path exists", path);
            File file = new File(path, song+id + ".lrc");
            FileOutputStream fOut;
            OutputStreamWriter myOutWriter = null;
            try {
                // createNewFile returns false when the file already exists; the stream opened next
                // truncates it either way, so a new download replaces the old text.
                file.createNewFile();
                fOut = new FileOutputStream(file);
                myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.append(songlyrics);
                myOutWriter.close();
                fOut.flush();
                fOut.close();
                // Shows the saved file rather than the string in hand, so fresh and cached lyrics
                // get the same tag stripping.
                readLyricsFile(file.getAbsolutePath());
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }
        } else { // if it doesn't exists, create it first
            // Creates the root and its Lyrics folder, then calls itself again so the write runs in
            // the branch above; if the root cannot be created, nothing is written and the loading
            // text stays.
            File musicanaFolder = new File(musicanaRoot);
            musicanaFolder.mkdirs();
            if (musicanaFolder.exists()) {
                File lyricsFolder = new File(musicanaFolder, "/Lyrics");
                lyricsFolder.mkdirs();
                Log.e("Path doesnt exist", lyricsFolder.getAbsolutePath());

                createLyricsFile(songlyrics);
            }
        }
    }

    /**
     * Second request of the online flow: fetches the lyrics record for the id and access key
     * picked by a search, asking for lrc format in utf8.
     */
    private void displayLyrics(String trackID, String accesskey) {
        String lyricsUrl = Utility.online("http://lyrics.kugou.com/download?ver=1&client=pc&id=" + trackID + "&accesskey=" + accesskey + "&fmt=lrc&charset=utf8");
        Log.e("Lyrics url: ", lyricsUrl);
        JsonObjectRequest lyricsRequest = new JsonObjectRequest(Request.Method.GET, lyricsUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The content field holds Base64 text; decoding it as UTF-8 yields the
                            // lrc lyrics with their time tags.
                            String lyricString = response.getString("content");
                            byte[] decodedBytes = Base64.decode(lyricString, Base64.DEFAULT);
                            final String lyrics = new String(decodedBytes, "UTF-8");
                            // Volley delivers responses on the main thread by default;
                            // runOnUiThread keeps the file write and the view update there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createLyricsFile(lyrics);
                                }
                            });
                        } catch (JSONException e) {
                            // A missing content field or a bad encoding is only printed, so the
                            // loading text stays on screen.
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and server errors are only printed; no message replaces the
                        // loading text.
                        error.printStackTrace();
                    }
                });
        mQueue.add(lyricsRequest);
    }


    /**
     * Fallback search by song name alone, reached when the song-and-artist search finds no
     * candidates; an empty result here ends the flow with the not-found message.
     */
    private void getHashForAudioWithSong() {
        if(song!=null) {
            String songSearchUrl = Utility.online("http://lyrics.kugou.com/search?ver=1&man=yes&client=pc&keyword=" + song.trim() + "&duration=" + duration + "&hash=");
            Log.e("Song search url: ", songSearchUrl);
            JsonObjectRequest songRequest = new JsonObjectRequest(Request.Method.GET, songSearchUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("candidates");
                                // getJSONArray throws instead of returning null when the key is
                                // missing, so an absent candidates key goes to the catch, while an
                                // empty array shows the not-found text.
                                if (null == jsonArray || jsonArray.length() == 0) {
                                    findViewById(R.id.loadingText).setVisibility(View.GONE);
                                    songMetaDataTextView.setText(R.string.lyrics_not_found);
                                } else {
                                    // Only the first candidate is used; both its id and accesskey
                                    // are needed by the download request.
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    String id = jsonObject.getString("id");
                                    String accesskey = jsonObject.getString("accesskey");
                                    Log.e("id and accessKey: ", id + ": " + accesskey);

                                    displayLyrics(id, accesskey);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
            mQueue.add(songRequest);
        }
    }

    /**
     * First search of the online flow. Does nothing when either name is null, so no request is
     * made and the loading text stays.
     */
    private void getHashForAudioWithSongAndArtist() {
        if(song!=null && artist!=null) {
            // Both names are trimmed and joined with a dash, e.g. song " Intro " and artist "Band"
            // give keyword Intro-Band.
            String songSearchUrl = Utility.online("http://lyrics.kugou.com/search?ver=1&man=yes&client=pc&keyword=" + song.trim() + "-" + artist.trim() + "&duration=" + duration + "&hash=");
            Log.e("Song search url: ", songSearchUrl);
            JsonObjectRequest songRequest = new JsonObjectRequest(Request.Method.GET, songSearchUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("candidates");
                                if (null == jsonArray || jsonArray.length() == 0) {
                                    // No match for song plus artist: retry with the song alone,
                                    // and that search owns the not-found message.
                                    getHashForAudioWithSong();
                                } else {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    String id = jsonObject.getString("id");
                                    String accesskey = jsonObject.getString("accesskey");
                                    Log.e("id and accessKey: ", id + ": " + accesskey);
                                    // Same hand-off as the song-only search: the first candidate's
                                    // id and access key start the download.
                                    displayLyrics(id, accesskey);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
            mQueue.add(songRequest);
        }
    }

    /**
     * Decides between cache and network. The three branches (root missing, Lyrics missing, both
     * present) end alike: read an existing cache file, or, with a connection and
     * getLyricsSupport() returning 0, start the online search; any other value shows the
     * enable-online message, and no connection shows a toast.
     */
    private void iniStepForLyrics() {
        // check if the folder exists
        // if it doesn't, try to get the lyrics online
        if (checkIfMusicanaFolderExists()) {
            File musicanaFolder = new File(musicanaRoot);

            // check if a Lyrics folder exists as well
            if (new File(musicanaFolder, "/Lyrics").exists()) {
                //check if there is already a lyrics file with that track name and show that in the textview
                if (new File(musicanaFolder + "/Lyrics",
                        song+id + ".lrc").exists())
                    readLyricsFile(musicanaRoot + "/Lyrics/"+ song+id + ".lrc");

                else { // file does not exist so we have to create it and
                    // get the data from the internet and display it on screen
                    if (isWifiConnected()) {
                        // if wifi is there check that the user has enable online lyrics in setting or not.
                        // if not then show not downloaded and say enable online lyrics support.
                        if(storageUtil.getLyricsSupport() == 0)
                            getHashForAudioWithSongAndArtist();
                        else {
                            // Online lyrics turned off in settings: hide the loading text and ask
                            // the user to enable them instead of searching.
                            findViewById(R.id.loadingText).setVisibility(View.GONE);
                            songMetaDataTextView.setText("Lyrics not downloaded\nEnable online lyrics support.");
                        }
                    } else
                        Toast.makeText(SongLyricsActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
            else { // Lyrics folder does not exist within Musicana folder so we first create it and then make file within it
                // A Lyrics folder that mkdirs has just created holds no file yet, so this path
                // goes online; if mkdirs fails, nothing happens and the loading text stays.
                if (new File(musicanaFolder, "/Lyrics").mkdirs()) {
                    if (new File(musicanaFolder + "/Lyrics",
                            song+id + ".lrc").exists())
                        readLyricsFile(musicanaRoot + "/Lyrics/"+ song+id + ".lrc");
                    else { // file does not exist so we create one with the lyrics downloaded below
                        if (isWifiConnected()) {
                            if(storageUtil.getLyricsSupport() == 0)
                                getHashForAudioWithSongAndArtist();
                            else {
                                findViewById(R.id.loadingText).setVisibility(View.GONE);
                                songMetaDataTextView.setText("Lyrics not downloaded.\nEnable online lyrics support.");
                           }
                        } else
                            Toast.makeText(SongLyricsActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else { //Musicana folder doesn't exist so we download the lyrics file from the internet
            // No Musicana root yet: go online directly, and createLyricsFile builds the folders
            // once the lyrics arrive.
            if (isWifiConnected()) {
                if(storageUtil.getLyricsSupport() == 0)
                    getHashForAudioWithSongAndArtist();
                else {
                    findViewById(R.id.loadingText).setVisibility(View.GONE);
                    songMetaDataTextView.setText("Lyrics not downloaded\nEnable online lyrics support.");
                }
            } else
                Toast.makeText(SongLyricsActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    // this function reads the lrc file and displays the lyrics in text view.
    private void readLyricsFile(String path) {
        // Hides the loading text before reading, so it is gone even when the file cannot be
        // opened.
        File file = new File(path);
        Log.e("Lyrics path: ", file.getAbsolutePath());
        StringBuilder text = new StringBuilder();
        findViewById(R.id.loadingText).setVisibility(View.GONE);
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
                lyricsList.add(line);
            }
            br.close();
        }
        catch (IOException e) {
            // show whatever was read so far
        }

        // strip the lrc time tags
        final String lyrics = text.toString().replaceAll("\\[.*\\]","");
        // The shown text has tags removed per line, since . does not match newlines: the greedy
        // pattern cuts from a line's first '[' to its last ']', so "[00:12.50]Hello" shows as
        // "Hello" and a tag-only line becomes empty.
        songMetaDataTextView.setText(lyrics);
    }

    // advanced lyrics search here for searching for lyrics that have not been downloaded
    public void advanceLyricsSearch(View view) {
        // Manual search that bypasses the cache. A dialog takes song and artist names, and on save
        // a lyrics page is fetched and shown, but never written to the Lyrics folder.
        AlertDialog.Builder  builder  = new AlertDialog.Builder(SongLyricsActivity.this);
        LayoutInflater inflater = LayoutInflater.from(SongLyricsActivity.this);
        View dialogView = inflater.inflate(R.layout.dialoglyricssearch, null);

        final EditText songNameEditText = dialogView.findViewById(R.id.searchSongName);
        final EditText artistNameEditText = dialogView.findViewById(R.id.searchArtistName);
        ImageView cancelImageview = dialogView.findViewById(R.id.cancelImageview);
        ImageView saveImageview = dialogView.findViewById(R.id.saveImageview);

        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        // Window changes are made after create(), once the dialog has a window: a transparent
        // background and full-width layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // One-element arrays let the worker thread and the UI runnable share results, since
        // captured locals must be final.
        final Document[] documents = new Document[1];
        final String[] lyricsHolder = new String[1];

        saveImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be filled; otherwise a toast appears and the dialog stays open.
                if(!songNameEditText.getText().toString().isEmpty() && !artistNameEditText.getText().toString().isEmpty() ) {
                    dialog.dismiss();
                    songMetaDataTextView.setText("Loading..");
                    // Jsoup's get() blocks on the network, so the fetch runs on a new thread and
                    // posts its result back with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Spaces are removed and the text lowercased to build the page path,
                            // e.g. artist "The Band" and song "My Song" give
                            // /lyrics/theband/mysong.html.
                            final String songName = songNameEditText.getText().toString().replace(" ","").toLowerCase();
                            final String artistName = artistNameEditText.getText().toString().replace(" ","").toLowerCase();
                            try {
                                documents[0] = Jsoup.connect(Utility.online("https://www.azlyrics.com/lyrics/"+artistName+"/"+songName+".html")).get();
                                Elements div = documents[0].select("div[class=container main-page]")
                                        .select("div[class=row]").select("div[class=col-xs-12 col-lg-8 text-center]");
                                // Takes the eighth div under the matched column; a page with fewer
                                // divs holds no lyrics.
                                Elements divs = div.select("div");
                                lyricsHolder[0] = divs.size() > 7 ? String.valueOf(Html.fromHtml(divs.get(7).toString())) : "";
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(!lyricsHolder[0].isEmpty()) {
                                            songMetaDataTextView.setText(lyricsHolder[0].replace("<br>","\n"));
                                            Log.e("Lyrics: ",lyricsHolder[0].replace("<br>","\n"));
                                        }
                                        else
                                            songMetaDataTextView.setText("No lyrics found");
                                    }
                                });
                            } catch (IOException e) {
                                // A failed fetch, including an HTTP error status, is only printed,
                                // leaving "Loading.." on screen.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                else
                    Toast.makeText(SongLyricsActivity.this, "Fill both fields", Toast.LENGTH_SHORT).show();
            }
        });

        cancelImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Applies the language from ContextWrapper.getLang to the base context, then wraps the
        // result for Calligraphy fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(base, ContextWrapper.getLang(base))));
    }

    /**
     * Click handler for the back image; behaves like the system back button.
     */
    public void goBAckImageView(View view) {
        onBackPressed();
    }

    //Checking if internet connection is available or not
    public boolean isWifiConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when the active network is Wi-Fi or mobile; false when there is no connectivity
        // service or no active network.
        return cm != null && cm.getActiveNetworkInfo() != null && (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI
                || cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE);
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_display_lyrics);

        lyricsBackground = findViewById(R.id.lyricsBackground);
        songMetaDataTextView = findViewById(R.id.songMetaDataTextView);
        songMetaDataTextView.setText(" ");
        mQueue = Volley.newRequestQueue(this);
        storageUtil = new StorageUtil(this);

        // Full-screen preference hides the status bar; otherwise it stays visible and is painted
        // black on Lollipop and later, where setStatusBarColor exists.
        if(storageUtil.getFullScreenCheck()) {
            // making it full screen here
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(Color.BLACK);
        }

        // Requires a "SongDetails" bundle extra; when it holds no SongInfoModelObj, no artwork
        // loads and no lyrics are fetched.
        if(getIntent().getBundleExtra("SongDetails").getSerializable("SongInfoModelObj")!=null) {
            SongInfoModel songInfoModel = (SongInfoModel) getIntent().getBundleExtra("SongDetails").getSerializable("SongInfoModelObj");
            duration = String.valueOf(songInfoModel.getDuration());
            id = songInfoModel.getSongID();
            song = songInfoModel.getSongName();
            artist = songInfoModel.getArtistName();

            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(songInfoModel.getAlbumIDArtwork())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(50)))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // If the artwork fails, the blurred placeholder is used instead, and
                            // lyrics loading starts once it is ready.
                            Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(R.drawable.placeholder)
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(50)))
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            lyricsBackground.setImageBitmap(resource);
                                            iniStepForLyrics();
                                        }
                                    });
                            // Returning false leaves the failed request to Glide's normal failure
                            // handling; the placeholder load above runs separately.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            lyricsBackground.setImageBitmap(resource);
                            iniStepForLyrics();
                            // Returning true marks the bitmap handled, since it is already set
                            // here and submit() has no view target.
                            return true;
                        }
                    }).submit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any callbacks still posted on handler for runnable when the screen is destroyed.
        handler.removeCallbacks(runnable);
    }

}
