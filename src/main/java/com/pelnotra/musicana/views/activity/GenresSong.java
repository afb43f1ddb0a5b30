/*
 * Shows the albums that contain songs of one genre as a two-column grid, sorted by album name,
 * with the first album's art and the genre name in the collapsing header. The genre id and name
 * come from the intent extras, or from the "Genre" preferences when there are none, and are saved
 * back so a later launch without extras shows the same genre. Tapping an album opens
 * ArtistSongAlbumSong. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, collapses the inherited sliding panel on slide-down while the activity is not paused.
 */
package com.pelnotra.musicana.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.views.adapters.GenresSongAdapter;
import com.sa90.materialarcmenu.ArcMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GenresSong extends BaseActivity implements SlidingUpPanelLayout.PanelSlideListener {

    private ImageView backToArtist, backToArtist2;
    private AppBarLayout app_bar;
    private ImageView parallaxImage;
    private TextView parallaxText;
    private GenresSongAdapter genresSongAdapter;
    private FastScrollRecyclerView recyclerView_artistSongAllSong;
    /**
     * Filled once in onCreate from the MediaStore query.
     */
    private ArrayList<SongInfoModel> GenreSongList;
    private SharedPreferences preferences;
    private String GenreName, albumName, albumArtUri;
    private long genreID, albumId;
    /**
     * Set by onPause and onResume; it stops the receiver from collapsing the panel while the
     * screen is not in front.
     */
    private boolean isPaused;

    public GenresSong() {
        GenreSongList = new ArrayList<>();
        isPaused = false;
    }

    private void registerSlideReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.musicana.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.musicana.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(GenresSong.this).registerReceiver(genreSongReceiver, intentFilter);
    }

    /**
     * Slide-up needs no action; slide-down collapses the panel only while the activity is resumed.
     */
    BroadcastReceiver genreSongReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.pelnotra.musicana.ACTION_SLIDE_UP")) {
            } else if (action.equals("com.pelnotra.musicana.ACTION_SLIDE_DOWN")) {
                if (!isPaused) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // A back press on an expanded panel only collapses it, and the next back press leaves the
        // screen.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content layout goes into the container frame, found after super.onCreate.
        FrameLayout frameLayout = findViewById(R.id.container);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_artistsongallsongorigin, null);
        frameLayout.addView(contentView);

        ArcMenu arcMenu = findViewById(R.id.arcMenu);
        arcMenu.setVisibility(View.GONE);

        app_bar = findViewById(R.id.app_bar);
        backToArtist2 = findViewById(R.id.backToArtist2);
        backToArtist = findViewById(R.id.backToArtist);

        registerSlideReceiver();

        parallaxText = findViewById(R.id.parallaxText);
        parallaxImage = findViewById(R.id.parallaxImage);

        recyclerView_artistSongAllSong = findViewById(R.id.recyclerView_artistSongAllSong);

        // Two albums per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView_artistSongAllSong.setLayoutManager(gridLayoutManager);
        recyclerView_artistSongAllSong.setHasFixedSize(true);

        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(GenresSong.this
                , R.anim.layout_animation_from_bottom);
        recyclerView_artistSongAllSong.setLayoutAnimation(layoutAnimationController);

        preferences = getSharedPreferences("Genre", MODE_PRIVATE);

        // Without extras, the saved values are used, which are "" and -1 if none was ever stored.
        // With extras, a missing genre_ID key reads as 0.
        if (getIntent().getExtras() == null) {
            GenreName = preferences.getString("genre_name", "");
            genreID = preferences.getLong("genre_ID", -1);
        } else {
            genreID = getIntent().getExtras().getLong("genre_ID");
            GenreName = getIntent().getExtras().getString("genre_name");
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("genre_ID", genreID);
        editor.putString("genre_name", GenreName);
        // commit writes synchronously, so the values are saved before the query runs.
        editor.commit();

        Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreID);
        // SQL DISTINCT applies to the whole selected row, so songs sharing an album id, album and
        // artist collapse into one entry per album.
        String columns[] = {"DISTINCT " + MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST};
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        Cursor cursor = contentResolver.query(uri, columns, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                    // Media.ARTIST and Albums.ARTIST both name the "artist" column, so the lookup
                    // finds the projected column.
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));

                    albumId = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    Uri sArtworkUri = Uri
                            .parse("content://media/external/audio/albumart");

                    albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId).toString();

                    SongInfoModel songInfoModel = new SongInfoModel(albumId, albumName, albumArtUri, artist);
                    GenreSongList.add(songInfoModel);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // String.compareTo is case-sensitive, so "Zoo" sorts before "abc".
            Collections.sort(GenreSongList, new Comparator<SongInfoModel>() {
                @Override
                public int compare(SongInfoModel o1, SongInfoModel o2) {
                    return o1.getAlbum().compareTo(o2.getAlbum());
                }
            });
        }

        parallaxText.setText(GenreName);


        // Uses the first sorted album's artwork as the header, or the placeholder when the genre
        // is empty.
        Glide.with(this)
                .asBitmap()
                .load(GenreSongList != null && !GenreSongList.isEmpty() ? GenreSongList.get(0).getAlbumIDArtwork() : R.drawable.placeholder )
                .apply(new RequestOptions().placeholder(R.drawable.placeholder)).into(parallaxImage);


        // Only the album id and name are passed on, which the album screen reads from its extras.
        genresSongAdapter = new GenresSongAdapter(this, GenreSongList, new GenresSongAdapter.itemClickListener() {
            @Override
            public void onClick(SongInfoModel data, int pos, ImageView albumImageView, TextView artistNameTextView) {
                Intent intent = new Intent(GenresSong.this, ArtistSongAlbumSong.class);
                intent.putExtra("album_id", data.getAlbumID());
                intent.putExtra("album_name", data.getAlbum());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        recyclerView_artistSongAllSong.setAdapter(genresSongAdapter);
        genresSongAdapter.notifyDataSetChanged();

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Only when the app bar is fully collapsed is the second back button shown; every
                // other offset hides it.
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
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backToArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerSlideReceiver in onCreate.
        LocalBroadcastManager.getInstance(GenresSong.this).unregisterReceiver(genreSongReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }
}
