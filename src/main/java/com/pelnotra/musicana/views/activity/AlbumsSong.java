/*
 * Shows the tracks of one album. onCreate reads the album id, names and art path from the
 * launching intent's extras. It loads the art with Glide, optionally tinting the background from a
 * Palette swatch, and queries MediaStore for that album's tracks into SongList, which backs a
 * SongAdapter. A tap plays from SongList through playAudio. A long press starts a multi-select
 * mode in which three parallel lists track the picked rows, and the ArcMenu buttons act on them
 * before leaving the mode through deSelectLayouts. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, collapses the inherited sliding panel on a slide-down
 * action.
 */
package com.pelnotra.musicana.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.PlaylistsModel;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.presenters.SongClickListener;
import com.pelnotra.musicana.utils.SongMenuOptions;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.adapters.SongAdapter;
import com.sa90.materialarcmenu.ArcMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

/**
 * The activity passes itself to the SongAdapter as its SongClickListener, so every row gesture and
 * per-song menu action lands in the methods below.
 */
public class AlbumsSong extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener {

    private FastScrollRecyclerView recycler_albumSong;
    private SongAdapter albumsSongAdapter;
    /**
     * Boxed because getExtras() may return null. getLong then throws, the exception is ignored,
     * and this stays null. If the bundle exists but lacks the key, getLong returns 0.
     */
    private Long albumid;
    private String totalSongs;
    private TextView TotalSongsTextView;
    /**
     * Filled once in onCreate and shared by reference with the adapter, playAudio and deleteFile,
     * so all of them see the same list.
     */
    private ArrayList<SongInfoModel> SongList = new ArrayList<>();
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    private String ArtistName;
    private String AlbumName;
    private String AlbumArt;
    /**
     * True while multi-select mode is on. onClick reads it to choose between playing and toggling.
     * The close, play, add and delete buttons each reset it.
     */
    private boolean isSelectInit = false;
    /**
     * These three lists are kept parallel: onClick and OnLongClick add or remove a model, its row
     * layout and its position together. They stay null until the first long press creates them.
     */
    private ArrayList<SongInfoModel> longClickSelectedList;
    private ArrayList<LinearLayout> selectedLinearLayouts;
    private ArrayList<Integer> layoutPositions;
    private ArcMenu arcMenu;
    private FloatingActionButton closeMultiSelImage;
    private FloatingActionButton addSelectedToPlaylist;
    private FloatingActionButton deletedSelected;
    private FloatingActionButton playSelected;
    private AppBarLayout app_bar;
    private ImageView backToArtist2;
    private ImageView backToArtist;
    private ImageView parallaxImage;
    private TextView ArtistNameTextView;
    private TextView AlbumNameTextView;
    private CoordinatorLayout coordinatorLayout;
    private SongMenuOptions songMenuOptions;
    /**
     * Set in onPause and cleared in onResume. The slide receiver reads it.
     */
    private boolean isPaused = false;


    /**
     * Outside select mode a tap plays the album from the tapped position. Inside it the tap flips
     * the model's selected flag, shades or clears the row, and updates the three selection lists
     * together.
     */
    @Override
    public void onClick(SongInfoModel model, int position, LinearLayout rowLayout) {
        if (!isSelectInit) {
            playAudio(position, SongList, model, true);
        } else {
            model.setSelected(!model.isSelected());
            rowLayout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
            if (model.isSelected()) {
                longClickSelectedList.add(model);
                selectedLinearLayouts.add(rowLayout);
                layoutPositions.add(position);
            } else {
                // Removal uses the list's equality test, so it takes out the first entry equal to
                // this model.
                longClickSelectedList.remove(model);
                selectedLinearLayouts.remove(rowLayout);
                // The Integer cast selects remove(Object) rather than remove(int index). For
                // position 5, this removes the value 5 instead of the sixth entry, which could be
                // out of range.
                layoutPositions.remove((Integer) position);
            }


        }
    }

    @Override
    public void OnLongClick(SongInfoModel model, int position, LinearLayout rowLayout) {
        // In select mode a long click toggles the row as a tap does, keeping the selection.
        if (isSelectInit) {
            onClick(model, position, rowLayout);
            return;
        }
        // Otherwise it replaces the lists, starting a fresh selection.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();

        // Showing the ArcMenu is what exposes the multi-select buttons, which onCreate hid.
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;

        // The flag is toggled and not simply set, so the highlight follows the model's current
        // state.
        model.setSelected(!model.isSelected());
        rowLayout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);

        longClickSelectedList.add(model);
        selectedLinearLayouts.add(rowLayout);
        layoutPositions.add(position);


    }


    /**
     * Same path as a plain tap: the whole album list is the queue, starting at this position.
     */
    @Override
    public void playNow(SongInfoModel model, int position) {
        playAudio(position, SongList, model, true);
    }

    /**
     * The single song is wrapped in a list so the list-based SongMenuOptions call can be reused.
     * The playlist list is re-read on every call, so playlists created elsewhere appear.
     */
    @Override
    public void addToPlaylist(SongInfoModel model) {
        ArrayList<SongInfoModel> songInfoArrayList = new ArrayList<>();
        songInfoArrayList.add(model);
        playlistfull = songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(songInfoArrayList, playlistfull, false);

    }

    /**
     * From API 23 on, changing system settings needs a permission the user grants on a system
     * screen. If canWrite is false, that screen opens for this package instead, and the ringtone
     * is not set on this attempt. Below API 23 it is set directly, without a toast.
     */
    @Override
    public void setRingtone(SongInfoModel songInfoModel) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                songMenuOptions.setRingtone(songInfoModel);
                Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                // Request code 2 is the value onActivityResult matches to report the outcome of
                // the permission screen.
                startActivityForResult(intent, 2);
            }
        } else {
            songMenuOptions.setRingtone(songInfoModel);
        }
    }

    /**
     * Wraps the one song and its position in lists so deleteFile, which also serves multi-select
     * deletion, can be reused.
     */
    @Override
    public void deleteSong(SongInfoModel model, int position) {
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<SongInfoModel> songInfoModels = new ArrayList<>();

        songInfoModels.add(model);
        positions.add(position);

        songMenuOptions.deleteFile(this, model, positions, songInfoModels, SongList, albumsSongAdapter, null);

    }

    @Override
    public void shareSong(SongInfoModel model) {
        songMenuOptions.shareSong(model);
    }

    @Override
    public void editTags(SongInfoModel model) {
        songMenuOptions.editTags(this, model);
    }


    /**
     * Only request code 2, from setRingtone, is handled. The user is told the outcome but the
     * ringtone is not applied here, so they must choose it again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
                }

                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }

    /**
     * An expanded player panel takes the first back press by collapsing. Only a back press with
     * the panel not expanded leaves the activity.
     */
    @Override
    public void onBackPressed() {

        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The album screen is inflated into the container view that BaseActivity's layout
        // provides.
        FrameLayout container = findViewById(R.id.container);
        container.addView(LayoutInflater.from(this).inflate(R.layout.album_details, null));

        supportPostponeEnterTransition(); // this method is needed for shared element transitions. to wait until the previous activity exit transition is done

        arcMenu = findViewById(R.id.arcMenu);
        // Hidden until OnLongClick starts select mode.
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = findViewById(R.id.deletedSelected);
        playSelected = findViewById(R.id.playSelected);
        app_bar = findViewById(R.id.app_bar);
        backToArtist2 = findViewById(R.id.backToArtist2);
        backToArtist = findViewById(R.id.backToArtist);
        AlbumNameTextView = findViewById(R.id.parallaxText);
        TotalSongsTextView = findViewById(R.id.NumTracks);
        ArtistNameTextView = findViewById(R.id.artistName);
        parallaxImage = findViewById(R.id.parallaxImage);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        songMenuOptions = new SongMenuOptions(this);

        try {
            // Each key falls back to Bundle defaults when absent: 0 for the long, null for the
            // strings.
            albumid = getIntent().getExtras().getLong("album_id");
            totalSongs = getIntent().getExtras().getString("total_songs");
            ArtistName = getIntent().getExtras().getString("artist_name");
            AlbumName = getIntent().getExtras().getString("album_name");
            AlbumArt = getIntent().getExtras().getString("album_art");
        } catch (Exception ignored) {
        }

        recycler_albumSong = findViewById(R.id.albumsDetails_reyclerView);
        AlbumNameTextView.setText(AlbumName);
        ArtistNameTextView.setText(getResources().getString(R.string.ArtistName, ArtistName));

        // The art is loaded as a Bitmap so Palette can read it. The request uses submit() rather
        // than into(), so onResourceReady puts the bitmap on parallaxImage itself. Both callbacks
        // start the postponed enter transition, so it runs whether or not the art loads.
        Glide.with(this)
                .asBitmap()
                .load(AlbumArt)
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // On failure the placeholder drawable is loaded into the header image
                        // instead.
                        supportStartPostponedEnterTransition();

                        Glide.with(AlbumsSong.this)
                                .asBitmap()
                                .load(R.drawable.placeholder)
                                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                                .into(parallaxImage);

                        // Returning false means the listener has not consumed the event, so Glide
                        // still completes the request's target as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        supportStartPostponedEnterTransition();
                        parallaxImage.setImageBitmap(resource);

                        StorageUtil storageUtil = new StorageUtil(AlbumsSong.this);

                        // Tinting is opt-in through the adaptive-colour setting in StorageUtil.
                        if (storageUtil.getAlbumArtistAdaptiveSwitch()) {
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(@NonNull Palette palette) {
                                    // The dark vibrant swatch is preferred and the dominant one is
                                    // the fallback. If Palette finds neither, the background keeps
                                    // its current colour.
                                    Palette.Swatch swatch  = palette.getDarkVibrantSwatch();
                                    Palette.Swatch dominantSwatch =  palette.getDominantSwatch();

                                    if (swatch == null) {
                                        if (dominantSwatch != null) {
                                            coordinatorLayout.setBackgroundColor(dominantSwatch.getRgb());
                                        }
                                    } else {
                                        coordinatorLayout.setBackgroundColor(swatch.getRgb());
                                    }
                                }
                            });
                        }

                        return false;
                    }
                })
                .submit();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());


        recycler_albumSong.setLayoutManager(mLayoutManager);
        // Rows animate in from the bottom the first time the adapter lays them out.
        recycler_albumSong.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom));

        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Tracks are matched by the album's id, so another album of the same title is not
        // listed.
        String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";

        // The id is passed as a bound argument. If albumid is null, String.valueOf yields the text
        // "null".
        String[] mSelectionArgs = {String.valueOf(albumid)};

        // A null projection returns every column. Sorting is ascending by MediaStore's TRACK
        // value, which encodes the disc number in the thousands. For example, disc 2 track 3 is
        // 2003 and comes after all tracks of disc 1.
        Cursor musicCursor = getApplicationContext().getContentResolver().query(musicUri, null, selection, mSelectionArgs, MediaStore.Audio.Media.TRACK + " ASC");
        if (musicCursor != null) {
            if (musicCursor.moveToFirst()) {
                do {
                    // Because of the selection, every row's album id equals albumid.
                    Long albumId = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    long songId = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String title = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    Long duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String data = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String dateAdded = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                    Integer year = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));

                    Uri artBase = Uri.parse("content://media/external/audio/albumart");
                    final Uri albumArtUri = ContentUris.withAppendedId(artBase, albumId);

                    String albumArtBase = albumArtUri.toString();

                    SongInfoModel songInfoModel = new SongInfoModel(songId, title, artist, dateAdded, null,
                            year, duration, data, albumId, albumArtBase);
                    SongList.add(songInfoModel);

                } while (musicCursor.moveToNext());

            }
            musicCursor.close();

            // The count label uses the number of rows actually read, not the total_songs extra. It
            // is only set when the query returned a cursor.
            TotalSongsTextView.setText(getResources().getString(R.string.tracks, String.valueOf(SongList.size())));
        }

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is zero when the bar is fully expanded and grows negative as it
                // collapses. Its absolute value equals the total scroll range only when fully
                // collapsed, and only then is the small back arrow shown.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    backToArtist2.setVisibility(View.VISIBLE);

                } else if (verticalOffset == 0) {
                    backToArtist2.setVisibility(View.GONE);

                } else {
                    backToArtist2.setVisibility(View.GONE);

                }
            }
        });


        // The adapter receives the same SongList that the query just filled.
        albumsSongAdapter = new SongAdapter(this, SongList, this);
        recycler_albumSong.setAdapter(albumsSongAdapter);


        //Back arrow listener
        backToArtist2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumsSong.this.onBackPressed();
            }
        });

        backToArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumsSong.this.onBackPressed();
            }
        });

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before deSelectLayouts, which receives the selected rows,
                // the selected models and the menu.
                isSelectInit = false;
                deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);


            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    // The selection becomes its own queue, in the order the rows were picked,
                    // starting with the first one.
                    playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
                }
            }
        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Uses the multi-select variants of the playlist calls, with the full
                    // selection list.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, false);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_add), Toast.LENGTH_SHORT).show();
                }
            }
        });

        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // No single model is passed. The positions list and the selected models tell
                    // deleteFile which rows of SongList and the adapter to remove.
                    songMenuOptions.deleteFile(AlbumsSong.this, null, layoutPositions, longClickSelectedList, SongList, albumsSongAdapter, null);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
                }
            }
        });

        registerSlideReceiver();


    }


    /**
     * Listens for the two slide actions registered in registerSlideReceiver. Only the slide-down
     * action changes anything here.
     */
    BroadcastReceiver slidingPanelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_UP")) {


            } else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_DOWN")) {

                // The panel is left alone while the activity is paused.
                if (!isPaused) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }

            }
        }


    };


    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this app's process. The
     * registration made here from onCreate is undone in onDestroy.
     */
    private void registerSlideReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.musicana.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.musicana.ACTION_SLIDE_DOWN");


        LocalBroadcastManager.getInstance(this).registerReceiver(
                slidingPanelReceiver,
                intentFilter
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering drops LocalBroadcastManager's reference to the receiver, which would
        // otherwise keep this destroyed activity reachable.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(slidingPanelReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stays true until onResume, so slide-down broadcasts in that window leave the panel
        // untouched.
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }
}
