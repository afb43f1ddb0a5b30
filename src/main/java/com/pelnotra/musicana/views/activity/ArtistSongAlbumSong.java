/*
 * Shows the songs of one album in a list under a collapsing header with the album art and name,
 * and lets the user play, delete, share, retag, set as ringtone or add songs to a playlist.
 * onCreate reads the album id, track count and name from the intent extras, scans every MediaStore
 * music row and keeps those whose album id matches, then hands that list to a SongAdapter with
 * this activity as its click listener. Row callbacks forward single-song actions to
 * SongMenuOptions. A long press starts a select mode in which three parallel lists hold the chosen
 * models, row layouts and positions until an arc-menu button acts on them and ends the mode. A
 * local broadcast receiver, registered in onCreate and unregistered in onDestroy, collapses the
 * sliding panel on a slide-down action unless the activity is paused.
 */
package com.pelnotra.musicana.views.activity;

import android.annotation.SuppressLint;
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

public class ArtistSongAlbumSong extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener {

    private Context context;
     /**
      * Buttons inside arcMenu, which stays hidden until a long press starts select mode, so they
      * only act once the selection lists exist.
      */
     private FloatingActionButton closeMultiSelImage, deletedSelected, addSelectedToPlaylist, playSelected;
     private SongMenuOptions songMenuOptions;
     private SongInfoModel albumSong;

    private AppBarLayout app_bar;
    private FastScrollRecyclerView recyclerView_artistalbumsongs;
    private SongAdapter artistSongAlbumSongAdapter;
    /**
     * Read from the "album_id" extra; each MediaStore row is kept only if its album id equals this
     * value.
     */
    private Long albumid;
    private CoordinatorLayout coordinatorLayout;
    private TextView NumOfTracks, parallaxText;
    private ImageView backToArtist, backToArtist2;
    /**
     * NumTracksAlbum comes from the "total_songs" extra. albumArtString is built from albumid
     * during the cursor loop and later loaded as the header image.
     */
    private String NumTracksAlbum, albumArtString;

    private boolean artistSongClass = false;
    /**
     * True from a long press until the close, play, add or delete button is pressed; onClick
     * checks it to choose between playing a song and toggling its selection.
     */
    private boolean isSelectInit = false;
    /**
     * Set in onPause and cleared in onResume; the slide-down broadcast is ignored while it is
     * true.
     */
    private boolean isPaused = false;

    private ArcMenu arcMenu;

    /**
     * Filled once in onCreate and shared by reference with the adapter, playAudio and deleteFile.
     */
    private ArrayList<SongInfoModel> ArtistSongAlbumSongList = new ArrayList<>();
    /**
     * These three stay null until the first long press creates them, and they are reset on each
     * new long press outside select mode.
     */
    private ArrayList<SongInfoModel> longClickSelectedList;
    private ArrayList<LinearLayout> selectedLinearLayouts;
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    private ArrayList<Integer> layoutPositions;

    /**
     * Called once from onCreate; onDestroy unregisters the same receiver instance.
     */
    private void registerSlideReceiver() {
        // Listens for the slide panel up/down broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(slidePanelReceiver, filter);
    }

    @Override
    public void OnLongClick(SongInfoModel model, int position, LinearLayout layout) {

        // In select mode a long press toggles the row as a tap does, keeping the selection.
        if (isSelectInit) {
            onClick(model, position, layout);
            return;
        }
        // Otherwise it starts a fresh selection: the three lists are replaced. The lists are kept
        // in step: the same entry is added to or removed from all three.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();

        arcMenu.setVisibility(View.VISIBLE);

        isSelectInit = true;

        model.setSelected(!model.isSelected());
        // Color.TRANSPARENT clears the highlight.
        layout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.translucent_black2): Color.TRANSPARENT);

        longClickSelectedList.add(model);
        selectedLinearLayouts.add(layout);
        layoutPositions.add (position);
    }

    /**
     * Plays from the tapped position within the whole album list, the same call onClick makes
     * outside select mode.
     */
    @Override
    public void playNow(SongInfoModel model, int position) {
        playAudio(position,ArtistSongAlbumSongList, model, true);
    }


    @Override
    public void onClick(SongInfoModel model, int position, LinearLayout layout) {

        // Outside select mode a tap plays the song; inside it, the tap flips the row's selection
        // and its background.
        if (!isSelectInit) {
            playAudio(position, ArtistSongAlbumSongList, model, true);
        } else {

            model.setSelected(!model.isSelected());
            layout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);

            if (model.isSelected()) {
                longClickSelectedList.add(model);
                selectedLinearLayouts.add(layout);
                layoutPositions.add(position);
            } else {
                longClickSelectedList.remove(model);
                selectedLinearLayouts.remove(layout);
                // The cast makes remove match by value: for position 5 it removes the entry 5,
                // whereas remove(5) with an int would remove whatever sits at index 5.
                layoutPositions.remove((Integer) position);
            }
        }
    }

    @Override
    public void addToPlaylist(SongInfoModel model) {

        // SongMenuOptions takes a list, so the single song is wrapped; the playlist list is
        // fetched fresh on every call.
        ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
        songInfoModelArrayList.add(model);

        playlistfull = songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(songInfoModelArrayList, playlistfull, false);

    }

    @Override
    public void deleteSong(SongInfoModel model, int layoutPosition) {

        // This local list shadows the field, so a single delete never touches the multi-select
        // positions. The model is passed here, while the multi-delete button passes null for it.
        ArrayList<Integer> layoutPositions = new ArrayList<Integer>();
        ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
        songInfoModelArrayList.add(model);
        layoutPositions.add(layoutPosition);

        songMenuOptions.deleteFile(this, model,layoutPositions, songInfoModelArrayList, ArtistSongAlbumSongList, artistSongAlbumSongAdapter, null);
    }

    @Override
    public void setRingtone(SongInfoModel model) {

        // From API 23 on, writing system settings needs the user's grant, checked through
        // Settings.System.canWrite.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                songMenuOptions.setRingtone(model);
                Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
            } else {
                Intent goToSettings = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                // Request code 2 is the one onActivityResult checks; on this path the ringtone is
                // not set, only the settings screen is opened.
                startActivityForResult(goToSettings, 2);
            }
        }
        else {
            // Below API 23 the ringtone is set directly, and no confirmation toast is shown.
            songMenuOptions.setRingtone(model);
        }
    }

    @Override
    public void shareSong(SongInfoModel model) {
        songMenuOptions.shareSong(model);
    }

    @Override
    public void editTags(SongInfoModel model) {
        songMenuOptions.editTags(this, model);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the write-settings request is handled, and only with a toast; the user has to pick
        // the ringtone again after granting.
        if (requestCode == 2) {

            if(resultCode == RESULT_OK){

                Toast.makeText(getApplicationContext(), getString(R.string.Done),
                        Toast.LENGTH_SHORT).show();
            }

            else if (resultCode == RESULT_CANCELED) {

                Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint({"StringFormatMatches", "CheckResult"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = findViewById(R.id.container);
        // The activity's own layout is inflated and added into the container view looked up after
        // super.onCreate.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_artistsongallsong, null);
        frameLayout.addView(view);

        arcMenu = findViewById(R.id.arcMenu);
        // Hidden until OnLongClick shows it.
        arcMenu.setVisibility(View.GONE);

        closeMultiSelImage = findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = findViewById(R.id.deletedSelected);
        playSelected = findViewById(R.id.playSelected);

        recyclerView_artistalbumsongs = findViewById(R.id.recyclerView_artistSongAllSong);
        NumOfTracks = findViewById(R.id.NumTracks);
        final ImageView parallaxImage = findViewById(R.id.parallaxImage);
        parallaxText = findViewById(R.id.parallaxText);
        app_bar = findViewById(R.id.app_bar);
        backToArtist2 = findViewById(R.id.backToArtist2);
        backToArtist = findViewById(R.id.backToArtist);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        registerSlideReceiver();

        context = this;

        songMenuOptions = new SongMenuOptions(this);

        // Bundle.getLong gives 0 when the key is absent, so no row with a real album id would
        // match.
        albumid = getIntent().getExtras().getLong("album_id");
        NumTracksAlbum = getIntent().getExtras().getString("total_songs");
        final String albumName = getIntent().getExtras().getString("album_name");

        artistSongClass = getIntent().getExtras().getBoolean("artist_song");

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_artistalbumsongs.setLayoutManager(linearLayoutManager);
        // Item changes do not resize the RecyclerView, so it can skip relayout of itself on
        // adapter updates.
        recyclerView_artistalbumsongs.setHasFixedSize(true);
        recyclerView_artistalbumsongs.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom));


        final Uri Media_External_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;


        // Every music row on external storage is queried, ordered by track number; the album
        // filter is applied in the loop below rather than in the selection.
        Cursor cursor = getApplicationContext().getContentResolver().query(Media_External_URI,
                null, "is_music!=0", null, MediaStore.Audio.Media.TRACK + " ASC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long songId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String songName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String songArtistId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    String songArtistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String songData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    Long songDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    Long songAlbumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ID));

                    // The art URI uses the requested albumid, not the row's own album id, so every
                    // pass produces the same string; with no rows it stays null.
                    Uri uri = Uri.parse("content://media/external/audio/albumart");
                    albumArtString = ContentUris.withAppendedId(uri, albumid).toString();

                    // Both sides are boxed Longs, so equals compares their values rather than
                    // object identity.
                    if (songAlbumId.equals(albumid)) {
                       albumSong = new SongInfoModel(songId,songName,songArtistId, songArtistName, songDuration, songData, albumArtString);
                     ArtistSongAlbumSongList.add(albumSong);
                    }
                }
                while (cursor.moveToNext());
            }

            // Closed only when the query returned a cursor.
            cursor.close();
        }

        // Without the extra the count is taken from the list: 12 matching rows give the tracks
        // string formatted with 12; with the extra, its string value is used instead.
        if (!getIntent().hasExtra("total_songs"))
            NumOfTracks.setText(getResources().getString(R.string.tracks, ArtistSongAlbumSongList.size()));
        else{
            NumOfTracks.setText(getResources().getString(R.string.tracks, NumTracksAlbum));
        }

        // submit() has no view target, so the listener sets the image itself; returning true from
        // both callbacks tells Glide the result was handled.
        Glide.with(this)
                .asBitmap()
                .load(albumArtString)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.placeholder)
                        .dontAnimate())
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Bitmap> target, boolean isFirstResource) {


                        // On failure the header shows the placeholder and the background falls
                        // back to a fixed color.
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(R.drawable.placeholder)
                                .into(parallaxImage);

                        coordinatorLayout.setBackgroundColor(Color.parseColor("#3d0202"));

                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {

                        parallaxImage.setImageBitmap(resource);

                        // The background is tinted from the art only when the stored adaptive
                        // setting is on; otherwise it keeps its layout color.
                        if (new StorageUtil(ArtistSongAlbumSong.this).getAlbumArtistAdaptiveSwitch()) {

                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(@NonNull Palette palette) {

                                    // The dark vibrant swatch is preferred, the dominant swatch is
                                    // the fallback, and with neither the background is left
                                    // unchanged.
                                    Palette.Swatch darkVibrantSwatch = palette.getDarkVibrantSwatch();
                                    Palette.Swatch dominantSwatch = palette.getDominantSwatch();

                                    if (darkVibrantSwatch == null) {
                                        if (dominantSwatch != null)
                                            coordinatorLayout.setBackgroundColor(dominantSwatch.getRgb());
                                    } else
                                        coordinatorLayout.setBackgroundColor(darkVibrantSwatch.getRgb());
                                }
                            });
                        }

                        return true;
                    }
                }).submit();

        parallaxText.setText(albumName);

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The second back button shows only when the bar is fully collapsed: with a scroll
                // range of 300, an offset of -300 shows it, while -150 or 0 hides it.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {

                    backToArtist2.setVisibility(View.VISIBLE);

                } else if (verticalOffset == 0) {
                    backToArtist2.setVisibility(View.GONE);
                } else {
                    backToArtist2.setVisibility(View.GONE);
                }
            }
        });

        // This activity is passed as the SongClickListener, so row taps, long presses and menu
        // actions come back to the methods above.
        artistSongAlbumSongAdapter = new SongAdapter(this, ArtistSongAlbumSongList, ArtistSongAlbumSong.this);
        recyclerView_artistalbumsongs.setAdapter(artistSongAlbumSongAdapter);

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

        // Ends select mode without acting on the selection.
        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isSelectInit = false;

                deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Playback starts at index 0 of the selection, so songs play in the order they
                // were selected rather than album order.
                if (!longClickSelectedList.isEmpty()) {
                    playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;

                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
                }
            }
        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!longClickSelectedList.isEmpty()) {

                    // The multi-select variants of the playlist calls are used here instead of the
                    // ones in addToPlaylist.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, false);

                    isSelectInit = false;

                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_add), Toast.LENGTH_SHORT).show();
                }
            }
        });

        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!longClickSelectedList.isEmpty()) {
                    // The model argument is null and all selected songs and their positions are
                    // passed, with the album list and adapter so the removed rows can be updated.
                    songMenuOptions.deleteFile(ArtistSongAlbumSong.this,
                            null, layoutPositions, longClickSelectedList, ArtistSongAlbumSongList, artistSongAlbumSongAdapter, null);

                    isSelectInit = false;

                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Created with the activity instance, before onCreate registers it.
     */
    BroadcastReceiver slidePanelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The slide-up action is accepted by the filter but nothing is done for it.
            if (intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_UP")) {

            } else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_DOWN")) {

                // Skipped while the activity is paused.
                if (!isPaused)
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with registerSlideReceiver in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(slidePanelReceiver);

    }

    @Override
    public void onBackPressed() {
        // An expanded panel is collapsed first, so a back press, or either back button that calls
        // this method, leaves the screen only when the panel is not expanded.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else
            super.onBackPressed();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Read by slidePanelReceiver to skip collapsing the panel while the activity is in the
        // background.
        isPaused = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }
}
