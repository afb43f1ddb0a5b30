/*
 * Shows one artist's page: a collapsing header with the album and track counts and the name, and a
 * two-column grid. The grid's first cell is an "All Songs" entry, followed by one cell per album
 * of that artist read from MediaStore. The artist id and counts come from intent extras, or from
 * the "MyPref" preferences when there are no extras. They are written back each time, so reopening
 * without extras shows the last artist. Tapping a cell opens either the all-songs screen or the
 * screen for that album. A local broadcast receiver collapses the inherited sliding panel while
 * the activity is in the foreground.
 */
package com.pelnotra.musicana.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.ArtistSongModel;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.adapters.ArtistSongAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class ArtistSong extends BaseActivity implements SlidingUpPanelLayout.PanelSlideListener {

    private static final String TAG = "ArtistSong";
    /**
     * Index 0 is always the All Songs placeholder, and albums follow in cursor order. The click
     * handler relies on this layout when it treats position 0 specially.
     */
    private ArrayList<ArtistSongModel> ArtistSongList = new ArrayList<>();

    private TextView NumOfAlbums, NumOfTracks, parallaxText;
    private FastScrollRecyclerView recyclerView_artistSong;
    private SharedPreferences sharedPreferences;
    private ImageView backToArtist, backToArtist2;
    /**
     * These are kept as strings exactly as they arrive from extras or preferences. ArtistId is
     * later parsed with Long.parseLong.
     */
    private String AlbumArtistName, NumTracks, ArtistId, NumAlbums, ArtistName;
    /**
     * AlbumID and albumArtUri are overwritten on each cursor row, so after the loop they hold the
     * last album read.
     */
    private Long AlbumID;
    private Uri albumArtUri;
    private AppBarLayout app_bar;
    private CollapsingToolbarLayout collapse_toolbar;
    private ArtistSongAdapter artistSongAdapter;
    private StorageUtil storageUtil;

    /**
     * True between onPause and onResume. The panel receiver checks it so the panel is not moved
     * while the activity is in the background.
     */
    private boolean isPaused = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as the
     * activity. Both actions are listened for, but only slide-down has an effect.
     */
    private void registerSlideReceiver() {
        //Register panel slide receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.ACTION_SLIDE_DOWN");

        LocalBroadcastManager.getInstance(this).registerReceiver(panelSlideReceiver, filter);
    }
    BroadcastReceiver panelSlideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SLIDE_UP is received but ignored. SLIDE_DOWN collapses the panel only while the
            // activity is not paused.
            if (intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_UP")) {
            } else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_DOWN")) {
                if (!isPaused) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }
    };
    @Override
    public void onBackPressed() {

        // When the panel is expanded, Back collapses it instead of leaving; the next Back then
        // finishes the activity through the superclass.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is inflated into the view with id container instead of being passed to
        // setContentView. That view must therefore already exist once super.onCreate returns.
        FrameLayout container = findViewById(R.id.container);
        final View view = LayoutInflater.from(this).inflate(R.layout.activity_artistsong, null);
        container.addView(view);

        registerSlideReceiver();

        NumOfAlbums = findViewById(R.id.NumAlbums);
        NumOfTracks = findViewById(R.id.NumTracks);
        parallaxText = findViewById(R.id.parallaxText);
        ImageView parallaxImage = findViewById(R.id.parallaxImage);
        recyclerView_artistSong = findViewById(R.id.recyclerView_artistSong);
        app_bar = findViewById(R.id.app_bar);
        backToArtist2 = findViewById(R.id.backToArtist2);
        backToArtist = findViewById(R.id.backToArtist);
        collapse_toolbar = findViewById(R.id.collapse_toolbar);
        storageUtil = new StorageUtil(getApplicationContext());
        // Two columns, so the All Songs cell sits beside the first album.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView_artistSong.setLayoutManager(gridLayoutManager);
        recyclerView_artistSong.setHasFixedSize(true);
        recyclerView_artistSong.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom));

        sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);

        // With no extras, the last artist saved in preferences is restored; each missing key falls
        // back to "".
        if (getIntent().getExtras() == null) {

            ArtistId = sharedPreferences.getString("ArtistId", "");
            NumAlbums = sharedPreferences.getString("NumAlbums", "");
            NumTracks = sharedPreferences.getString("NumTracks", "");
            ArtistName = sharedPreferences.getString("ArtistName", "");

        } else {

            // Any exception thrown here is swallowed, and the fields not yet assigned stay null.
            try {
                ArtistId = getIntent().getExtras().getString("artist_id");
                NumAlbums = getIntent().getExtras().getString("artist_albums");
                NumTracks = getIntent().getExtras().getString("artist_tracks");
                ArtistName = getIntent().getExtras().getString("artist_name");

            } catch (Exception ignored) {
            }
        }

        // Saving the values here makes the preference fallback above return this artist on a later
        // launch without extras. commit() writes synchronously before the list is built.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("NumAlbums", NumAlbums);
        editor.putString("NumTracks", NumTracks);
        editor.putString("ArtistName", ArtistName);
        editor.putString("ArtistId", ArtistId);
        editor.commit();

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The bar is fully collapsed when the magnitude of the offset equals the scroll
                // range. For example, with a range of 400 and an offset of -400 the small back
                // button appears; at any other offset it is hidden.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    backToArtist2.setVisibility(View.VISIBLE);
                } else if (verticalOffset == 0) {
                    backToArtist2.setVisibility(View.INVISIBLE);
                } else {
                    backToArtist2.setVisibility(View.INVISIBLE);
                }
            }
        });

        backToArtist2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        backToArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The All Songs entry is inserted before the query so it stays first, whether the cursor
        // returns no rows or many.
        ArtistSongModel allSongsModel = new ArtistSongModel(getString(R.string.All_Songs));

        ArtistSongList.add(0, allSongsModel);

        // ArtistId must be a numeric string, because Long.parseLong throws otherwise. The URI
        // lists the albums that belong to that artist.
        Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external", Long.parseLong(ArtistId));

        String[] projection = {MediaStore.Audio.Artists.Albums.ALBUM, MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS};

        Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {

                    String AlbumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.Albums.ALBUM));
                    AlbumArtistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                    AlbumID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
                    Uri sArtworkUri = Uri
                            .parse("content://media/external/audio/albumart");

                    albumArtUri = ContentUris.withAppendedId(sArtworkUri, AlbumID);
                    String numSongs = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS));
                    ArtistSongModel artistSongModel = new ArtistSongModel(AlbumArtistName, AlbumName, AlbumID, albumArtUri, numSongs);

                    ArtistSongList.add(artistSongModel);
                } while (cursor.moveToNext());
            }
            cursor.close();

        }
        // NumAlbums and NumTracks are passed as format arguments to the albums and tracks string
        // resources.
        NumOfAlbums.setText(getResources().getString(R.string.albums, NumAlbums));
        NumOfTracks.setText(getResources().getString(R.string.tracks, NumTracks));
        parallaxText.setText(ArtistName);

        //header image uses the album art of the last album read from the cursor
        Glide.with(this)
                .asBitmap()
                .load(albumArtUri)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.placeholder))
                .into(parallaxImage);


        artistSongAdapter = new ArtistSongAdapter(ArtistSongList, this, new ArtistSongAdapter.itemClickListener(){

            @Override
            public void onClick(ArtistSongModel artistSongModel, int position, ImageView imageView) {



                // Position 0 opens all of the artist's songs using only the artist id. Every other
                // position opens a single album, passing its id, song count and name, plus
                // artist_song=true.
                if (position == 0) {
                    Intent artistSongAllSongIntent = new Intent(ArtistSong.this, ArtistSongAllSong.class);
                    artistSongAllSongIntent.putExtra("ArtistIDs", ArtistId);
                    startActivity(artistSongAllSongIntent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {

                    Intent artistSongAlbumSong = new Intent(ArtistSong.this, ArtistSongAlbumSong.class);
                    artistSongAlbumSong.putExtra("album_id", artistSongModel.getAlbumId());
                    artistSongAlbumSong.putExtra("total_songs", artistSongModel.getTotSongs());
                    artistSongAlbumSong.putExtra("album_name", artistSongModel.getAlbumName());
                    artistSongAlbumSong.putExtra("artist_song", true);

                    startActivity(artistSongAlbumSong);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

            }
        });

        recyclerView_artistSong.setAdapter(artistSongAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver stops getting broadcasts after the
        // activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(panelSlideReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set after super.onPause() and cleared in onResume, which stops the receiver from
        // collapsing the panel while the activity is off screen.
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

}
