/*
 * Lists the device's albums from the media store in a fast-scroll grid and opens an album's song
 * screen when one is tapped. onAttach keeps the activity. onCreateView builds the storage helper,
 * database handler, request queue and grid. onActivityCreated then starts a background task that
 * reads one row per album, may look up missing covers with the Last.fm album.getinfo service,
 * sorts by the saved order and installs a new adapter. Covers fetched online are saved as jpg
 * files under Musicana/Album_Art on external storage, and a later load returns them as paths. Grid
 * span and sort order are stored in StorageUtil; the options menu changes them and also opens the
 * equalizer, song identification or settings.
 */
package com.pelnotra.musicana.views.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelnotra.musicana.MyDBHandler;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.AlbumsModel;
import com.pelnotra.musicana.network.VolleySingleton;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.utils.Utility;
import com.pelnotra.musicana.views.activity.AlbumsSong;
import com.pelnotra.musicana.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.views.activity.SettingsActivity;
import com.pelnotra.musicana.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.views.adapters.AlbumsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Albums extends Fragment implements AlbumsAdapter.RecyclerItemClickListener {

    private static final String TAG = "Albums";
    /**
     * Sent as api_key in every album lookup, and replaced by *** before the URL is logged.
     */
    private static final String LAST_FM_KEY = "YOUR_LAST_FM_API_KEY";

    private FastScrollRecyclerView recyclerViewAlbum;
    public AlbumsAdapter albumsAdapter;
    private AlbumsAdapter.RecyclerItemClickListener listener;
    private AppCompatActivity activity;
    /**
     * totalSongs, id, ArtistName and albumArtUri are overwritten for each cursor row on the worker
     * thread and copied into that row's model, so after a load they hold the last album's values.
     */
    private String totalSongs;
    private Long id;
    private String ArtistName;
    /**
     * Written by each lookup reply before the link is passed to the callback and the download.
     */
    private String albumArtFinal;
    private StorageUtil storageUtil;
    private String[] gridItemList;
    private String[] sortItemList;
    private String checkAlbumArt;
    public ArrayList<AlbumsModel> AlbumsList = new ArrayList<>();
    private MyDBHandler myDBHandler;
    private RequestQueue mQueue;
    /**
     * Root folder on external storage; cover files go in its Album_Art subfolder.
     */
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
    private String albumArtUri;

    /**
     * Builds the same path as musicanaRoot again and reports whether it exists.
     */
    private boolean checkIfMusicanaFolderExists() {
        File musicanaFile;
        String musicanaPath = Environment.getExternalStorageDirectory() + File.separator + "Musicana";

        musicanaFile = new File(musicanaPath);
        return musicanaFile.exists();
    }

    /**
     * The cache file name is the raw album name, then the artist name, then .jpg; for example,
     * album Blue by Joni gives BlueJoni.jpg. If that file already exists, its absolute path is
     * returned. The other branches create folders as needed, start a lookup whose download writes
     * that file later, and return null, so the current load keeps no art for that album and a
     * later load finds the file.
     */
    private String getAlbumArtFromInternet(String artistName, String albumName) {

        Log.e("Artist & album name :", artistName + albumName);

        // When the Musicana root is missing, it and Album_Art are created before fetching. When
        // the root exists (the lyrics screen makes it too), Album_Art is made if missing.
        if (!checkIfMusicanaFolderExists()) {
            Log.e("Already", "has the image cached0");
            File musicanaFile = new File(musicanaRoot);
            musicanaFile.mkdirs();

            if (musicanaFile.exists()) {
                File albumArtFile = new File(musicanaRoot, "/Album_Art");
                albumArtFile.mkdirs();
                if (albumArtFile.exists()) {
                    File albumArtCacheFile = new File(albumArtFile, albumName + artistName + ".jpg");

                    // The URL gets the trimmed names with %20 for spaces, while the file name
                    // above uses the names unchanged.
                    getAlbumArtFromInternetFinal(getArtistName(artistName), getAlbumName(albumName), albumArtCacheFile, new AlbumArtCallbackVolley() {
                        @Override
                        public String onSuccessfulFetching(String albumArtFinal) {
                            return albumArtFinal;
                        }
                    });
                }
            }
        } else if (new File(musicanaRoot + "/Album_Art", albumName + artistName + ".jpg").exists()) {
            return new File(musicanaRoot + "/Album_Art", albumName + artistName + ".jpg").getAbsolutePath();
        } else {
            new File(musicanaRoot, "/Album_Art").mkdirs();
            getAlbumArtFromInternetFinal(getArtistName(artistName), getAlbumName(albumName), new File(musicanaRoot + "/Album_Art", albumName + artistName + ".jpg"), new AlbumArtCallbackVolley() {
                @Override
                public String onSuccessfulFetching(String albumArtFinal) {
                    return albumArtFinal;
                }
            });
        }
        // Reached after either lookup branch; only the cached-file branch returns a path.
        return null;
    }

    /**
     * Builds the album.getinfo JSON URL for the given artist and album, and adds the request to
     * the shared Volley queue. When the reply arrives, it picks out the cover link, passes the
     * link to the callback and downloads the image into albumArtFile. The reply comes later, after
     * this method and its caller have returned.
     */
    private void getAlbumArtFromInternetFinal(final String artistName, final String albumName, final File albumArtFile, final AlbumArtCallbackVolley callbackVolley) {

        String json_url = Utility.online("http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=" + LAST_FM_KEY + "&artist=" + artistName + "&album=" + albumName + "&format=json");
        Log.e("Last Fm: ", json_url.replace(LAST_FM_KEY, "***"));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, json_url, null, new Response.Listener<JSONObject>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Each reply starts with no link, so one that has none never takes the
                    // previous album's.
                    albumArtFinal = null;
                    // A reply without an album object throws here, so the catch logs it and
                    // nothing is saved.
                    JSONObject jsonObjectAlbum = response.getJSONObject("album");

                    if (jsonObjectAlbum.has("image")) {
                        if (jsonObjectAlbum.getJSONArray("image").length() != 0) {
                            JSONArray images = jsonObjectAlbum.getJSONArray("image");
                            // Uses the fourth entry of the image array once the array is non-empty
                            // and its second entry has fields. An array too short for either index
                            // throws JSONException, caught below, so neither the callback nor the
                            // download runs.
                            if (images.getJSONObject(1).length() != 0) {
                                JSONObject image = images.getJSONObject(3);
                                if (image.has("#text")) {
                                    Log.e("Art link", image.getString("#text"));
                                    albumArtFinal = image.getString("#text");
                                }
                            }
                        }
                    }

                    // The callback runs before the download is queued; if the entry has no #text
                    // key, the link passed on is null.
                    callbackVolley.onSuccessfulFetching(albumArtFinal);
                    setAlbumArt(albumArtFile, albumArtFinal);
                } catch (JSONException e) {
                    Log.e("AlbumArtFetcherOnResponse: ", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Only queues the lookup; nothing here waits for the reply.
        mQueue.add(jsonObjectRequest);
    }

    /**
     * Receives the cover link, which may be null, once a lookup reply has been parsed.
     */
    private interface AlbumArtCallbackVolley {
        String onSuccessfulFetching(String albumArtFinal);
    }

    /**
     * Trims the name and turns each space into %20; for example, " The Band " becomes The%20Band.
     * Other characters are left as they are, and null gives an empty string.
     */
    private String getArtistName(String artistName) {
        try {
            if (artistName != null)
                return artistName.trim().replace(" ", "%20");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Same treatment for the album name; null gives an empty string, so the URL can still be
     * built.
     */
    private String getAlbumName(String albumName) {
        try {
            if (albumName != null)
                return albumName.trim().replace(" ", "%20");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Each grid option sets a vertical GridLayoutManager with span n and saves n minus 1 as the
     * album grid option. For example, span 4 is saved as 3, the index that onCreateView and the
     * grid dialog read back.
     */
    private void gridSizeOption1() {
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
        recyclerViewAlbum.setLayoutManager(layoutManager);
        storageUtil.setGridOptionAlbumFrag(0);
    }

    private void gridSizeOption2() {
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        recyclerViewAlbum.setLayoutManager(layoutManager);
        storageUtil.setGridOptionAlbumFrag(1);

    }

    private void gridSizeOption3() {
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewAlbum.setLayoutManager(layoutManager);
        storageUtil.setGridOptionAlbumFrag(2);

    }

    private void gridSizeOption4() {
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false);
        recyclerViewAlbum.setLayoutManager(layoutManager);
        storageUtil.setGridOptionAlbumFrag(3);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker. The
     * adapter is created only after the list has been filled and sorted, so the grid never shows a
     * partly built list.
     */
    private void queryForAlbumsInBG() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Each load fills a fresh list, so a view made again lists every album once and
                // the worker never changes the list an adapter shows.
                AlbumsList = new ArrayList<>();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                Uri musicUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

                // Returning early leaves the new empty list, and onPostExecute still gives that
                // list to a new adapter.
                if (activity == null) return null;
                if (!isAdded()) return null;

                // ALBUM_ART is read only to see whether the media store holds art for the album;
                // it is null when there is none.
                String[] projection = {MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums._ID , MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART};

                // The selection smuggles in a GROUP BY so each album is listed once
                Cursor albumsCursor = activity.getContentResolver().query(musicUri, projection, "0=="+"0 ) GROUP BY (" + MediaStore.Audio.Albums.ALBUM, null, null);

                if (albumsCursor != null) {
                    if (albumsCursor.moveToFirst()) {
                        do {
                            id = albumsCursor.getLong(albumsCursor.getColumnIndex(MediaStore.Audio.Albums._ID));
                            String albumName = albumsCursor.getString(albumsCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                            totalSongs = albumsCursor.getString(albumsCursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
                            ArtistName = albumsCursor.getString(albumsCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                            // Default art is the album-art content Uri with the album id appended;
                            // for example, id 42 adds /42 at the end. It stays unless an online
                            // lookup replaces it.
                            albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), id).toString();

                            // A lookup needs the art-download switch on, and, when the Wi-Fi-only
                            // switch is also on, a Wi-Fi connection. Albums whose stored art
                            // column is null then go to the lookup, and their Uri becomes the
                            // cached file path or null.
                            if (storageUtil.getArtDownloadSwitch()) {
                                if (storageUtil.getArtDownloadWifiOnlySwitch()) {
                                    if (isWifiConnected()) {
                                        checkAlbumArt = albumsCursor.getString(albumsCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                                        if (checkAlbumArt == null || albumArtUri.isEmpty()) {
                                            albumArtUri = getAlbumArtFromInternet(ArtistName, albumName);
                                        }
                                    }
                                } else {
                                    checkAlbumArt = albumsCursor.getString(albumsCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                                    if (checkAlbumArt == null || albumArtUri.isEmpty()) {
                                        albumArtUri = getAlbumArtFromInternet(ArtistName, albumName);
                                    }
                                }
                            }

                            // Each model takes the scratch values of the current row; albumName is
                            // a local variable while the rest are fields.
                            AlbumsModel model = new AlbumsModel(id, albumName, albumArtUri, totalSongs, ArtistName);
                            AlbumsList.add(model);

                        } while (albumsCursor.moveToNext());
                    }
                    // Closed after every row has been copied, and only when the query returned a
                    // cursor.
                    albumsCursor.close();
                }

                // Sorts on the worker before the adapter exists, using the saved option: 0 is
                // album name A to Z, 1 is Z to A, 2 is by artist. Any other value keeps the
                // cursor's order. Each sort method saves the same option again.
                if (storageUtil.getSortOptionAlbumFrag() == 0) {
                    sortAscending(0);
                } else if (storageUtil.getSortOptionAlbumFrag() == 1) {
                    sortDescending(1);
                } else if (storageUtil.getSortOptionAlbumFrag() == 2) {
                    sortArtist(2);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Each load creates a new adapter from the list this task filled, with the
                // fragment as its click listener.
                albumsAdapter = new AlbumsAdapter(AlbumsList, activity, listener);
                recyclerViewAlbum.setAdapter(albumsAdapter);
            }
        }.execute();

    }

    /**
     * Downloads the link as a bitmap with a 500 by 500 size limit, center-crop scaling and
     * ARGB_8888. It then writes the bitmap as JPEG at quality 100 into the cache file, replacing
     * any earlier content. A failed download writes nothing, and a write error is only printed.
     */
    private void setAlbumArt(final File albumArtFile, String albumArtFinal) {

        Log.e("File path", albumArtFile.getAbsolutePath());

        ImageRequest imageRequest = new ImageRequest(albumArtFinal, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {
                    FileOutputStream outputStream = new FileOutputStream(albumArtFile);
                    response.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500, 500, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        mQueue.add(imageRequest);
    }

    /**
     * Orders albums by artist name, ignoring case because both names are lowercased first. A pair
     * in which either model or either name is null compares as equal. An exception while sorting
     * is swallowed, and the option is then not saved.
     */
    private void sortArtist(final int userClick) {
        try {
            Collections.sort(AlbumsList, new Comparator<AlbumsModel>() {
                @Override
                public int compare(AlbumsModel albumsModel, AlbumsModel other) {

                    String x = "";
                    String y = "";

                    if (albumsModel != null && other != null) {
                        if (albumsModel.getArtistname() != null && other.getArtistname() != null) {
                            x = albumsModel.getArtistname().toLowerCase();
                            y = other.getArtistname().toLowerCase();

                            return x.compareTo(y);
                        }
                    }
                    return 0;
                }
            });

            storageUtil.setSortOptionAlbumFrag(userClick);
        } catch (Exception e) {

        }
    }

    /**
     * Same rule applied to the album name, A to Z; for example, abba sorts before Beatles because
     * both are lowercased before comparing.
     */
    private void sortAscending(final int userClick) {

        try {
            Collections.sort(AlbumsList, new Comparator<AlbumsModel>() {
                @Override
                public int compare(AlbumsModel albumsModel, AlbumsModel other) {

                    String x = "";
                    String y = "";

                    if (albumsModel != null && other != null) {
                        if (albumsModel.getAlbumName() != null && other.getAlbumName() != null) {
                            x = albumsModel.getAlbumName().toLowerCase();
                            y = other.getAlbumName().toLowerCase();

                            return x.compareTo(y);
                        }
                    }
                    return 0;
                }
            });

            storageUtil.setSortOptionAlbumFrag(userClick);
        } catch (Exception e) {

        }
    }

    /**
     * Comparing y against x reverses the order, giving Z to A on the lowercased album names.
     */
    private void sortDescending(final int userClick) {
        try {
            Collections.sort(AlbumsList, new Comparator<AlbumsModel>() {
                @Override
                public int compare(AlbumsModel albumsModel, AlbumsModel other) {


                    String x = "";
                    String y = "";

                    if (albumsModel != null && other != null) {
                        if (albumsModel.getAlbumName() != null && other.getAlbumName() != null) {
                            x = albumsModel.getAlbumName().toLowerCase();
                            y = other.getAlbumName().toLowerCase();

                            return y.compareTo(x);
                        }
                    }
                    return 0;
                }
            });

            storageUtil.setSortOptionAlbumFrag(userClick);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        // activity stays null if the host is not an AppCompatActivity, and the helpers, dialogs
        // and queries below all use it.
        super.onAttach(context);

        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
        }
    }

    /**
     * Runs after onCreateView, so storageUtil, mQueue and recyclerViewAlbum exist when the load
     * starts; each time the view is created again, a new load runs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        queryForAlbumsInBG();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.albums_activity, container, false);
        setHasOptionsMenu(true);

        // The fragment is the click listener that each load passes to its new adapter.
        listener = this;
        storageUtil = new StorageUtil(activity);
        myDBHandler = new MyDBHandler(activity);
        mQueue = VolleySingleton.getInstance(activity).getRequestQueue();

        recyclerViewAlbum = rootView.findViewById(R.id.albums_reyclerView);
        recyclerViewAlbum.setHasFixedSize(true);

        // Restores the saved span; a value outside 0 to 3 leaves no layout manager set here.
        if (storageUtil.getGridOptionAlbumFrag() == 0) {
            gridSizeOption1();
        } else if (storageUtil.getGridOptionAlbumFrag() == 1) {
            gridSizeOption2();
        } else if (storageUtil.getGridOptionAlbumFrag() == 2) {
            gridSizeOption3();
        } else if (storageUtil.getGridOptionAlbumFrag() == 3) {
            gridSizeOption4();
        }

        return rootView;
    }

    /**
     * Opens AlbumsSong with the album's id, song count, artist, name and art, and animates the
     * tapped image as a shared element under its transition name.
     */
    @Override
    public void onClickListener(AlbumsModel albumsModel, ImageView animImageView, int pos) {
        Intent intent = new Intent(activity, AlbumsSong.class);
        intent.putExtra("album_id", albumsModel.getAlbumId());
        intent.putExtra("total_songs", albumsModel.getTotalSongs());
        intent.putExtra("artist_name", albumsModel.getArtistname());
        intent.putExtra("album_name", albumsModel.getAlbumName());
        intent.putExtra("album_art", albumsModel.getAlbumArt());
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, animImageView, ViewCompat.getTransitionName(animImageView)).toBundle());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_album_frag, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.gridSizeOption) {
            gridItemList = new String[]{"1", "2", "3", "4"};

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The dialog checks the saved option. Choosing row n, labelled n plus 1, sets span n
            // plus 1, saves n, and redraws the current adapter if there is one, then closes.
            builder.setSingleChoiceItems(gridItemList, storageUtil.getGridOptionAlbumFrag(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int item) {
                    if (item == 0) {
                        gridSizeOption1();
                        if (albumsAdapter != null) albumsAdapter.notifyDataSetChanged();
                    } else if (item == 1) {
                        gridSizeOption2();
                        if (albumsAdapter != null) albumsAdapter.notifyDataSetChanged();
                    } else if (item == 2) {
                        gridSizeOption3();
                        if (albumsAdapter != null) albumsAdapter.notifyDataSetChanged();
                    } else if (item == 3) {
                        gridSizeOption4();
                        if (albumsAdapter != null) albumsAdapter.notifyDataSetChanged();
                    }
                    dialogInterface.dismiss();
                }
            });

            builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            // The translucent black window background is set after create and before show.
            dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
            dialog.show();

        }
        else if (item.getItemId() == R.id.sortOrderOption) {
            sortItemList = new String[]{getString(R.string.Ascending), getString(R.string.Descending), getString(R.string.Artists_heading)};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // Choosing an entry sorts AlbumsList again, saves the choice, and notifies the current
            // adapter if there is one.
            builder.setSingleChoiceItems(sortItemList, storageUtil.getSortOptionAlbumFrag(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int item) {
                    if (item == 0) {
                        sortAscending(item);
                        if (albumsAdapter != null) albumsAdapter.notifyDataSetChanged();
                    } else if (item == 1) {
                        sortDescending(item);
                        if (albumsAdapter != null) albumsAdapter.notifyDataSetChanged();
                    } else if (item == 2) {
                        sortArtist(item);
                        if (albumsAdapter != null) albumsAdapter.notifyDataSetChanged();
                    }
                    dialogInterface.dismiss();
                }
            });

            builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
            dialog.show();

        }
        else if (item.getItemId() == R.id.equalizerOption) {
            // Choice 1 opens the in-app equalizer. Otherwise the system audio-effect panel opens
            // if an activity can handle it; if none can, a toast is shown.
            if (storageUtil.getEqualizerChoice() == 1) {
                startActivity(new Intent(activity, MusicanaEqualizer.class));
            } else {
                Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                if ((intent.resolveActivity(activity.getPackageManager()) != null)) {
                    startActivityForResult(intent, 12345);
                } else {
                    Toast.makeText(activity, getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (item.getItemId() == R.id.identifySongOption) {
            startActivity(new Intent(activity, SongIdentificationActivity.class));
        }
        else if (item.getItemId() == R.id.settingsOption) {
            startActivity(new Intent(activity, SettingsActivity.class));
        }
        // Every branch ends by returning the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when an active network exists and its type is Wi-Fi; a missing manager or no
     * active network gives false. During loading it is called from the worker thread.
     */
    public boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI);
    }

}
