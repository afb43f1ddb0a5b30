/*
 * Lists every music track in the device media store whose artist ID equals the "ArtistIDs" extra,
 * sorted by track number, under a collapsing app bar whose header shows the first track's album
 * art. A tap plays from that list. A long press starts multi-select mode, where onClick and
 * OnLongClick toggle rows into three lists that are kept in step: songs, row layouts and
 * positions. The arc menu's play, add-to-playlist and delete buttons act on those lists, then
 * clear the mode through deSelectLayouts. Single-song menu actions are handed to SongMenuOptions.
 * Local slide broadcasts can collapse the sliding panel while the activity is not paused.
 */
package com.pelnotra.musicana.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class ArtistSongAllSong extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener{

    private CoordinatorLayout coordinatorLayout;
    private FastScrollRecyclerView recyclerView_artistSongAllSong;
    private TextView parallaxText;
    private TextView NumOfTracks;
    private ImageView backToArtist, backToArtist2;

    /**
     * Songs of this artist in query order; backs the adapter, is the queue handed to playAudio on
     * a normal tap, and is passed to deleteFile on every delete.
     */
    private ArrayList<SongInfoModel> AllSongsList = new ArrayList<>();
    private SongAdapter artistSongAllSongAdapter;
    private AppBarLayout app_bar;

    //for arc menu
    private FloatingActionButton deletedSelected, addSelectedToPlaylist, playSelected, closeMultiSelImage;
    private ArcMenu arcMenu;

    //context menu
    private SongMenuOptions songMenuOptions;
    /**
     * Multi-select state: a row's song, layout and position are added and removed together in
     * these three lists. All three are null until the first long press creates them.
     */
    private ArrayList<Integer> layoutPositions;
    private ArrayList<LinearLayout> selectedLinearLayouts;
    private ArrayList<SongInfoModel> longClickSelectedList;

    /**
     * Refetched from SongMenuOptions right before each add-to-playlist call, so it reflects the
     * playlists as they are at that moment.
     */
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();

    /**
     * True from the first long press until close, play, add or delete in the arc menu resets it;
     * it switches onClick from playing to toggling selection.
     */
    private boolean isSelectInit = false;
    /**
     * Set in onPause and cleared in onResume; only the slide receiver reads it.
     */
    private boolean isPaused = false;

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent through that same manager
     * inside the app arrive; onDestroy unregisters it.
     */
    private void registerSlideReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.musicana.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.musicana.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(ArtistSongAllSong.this).registerReceiver(slideUpDownReceiver, intentFilter);

    }

    BroadcastReceiver slideUpDownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A slide-up broadcast is received but changes nothing in this activity.
            if(intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_UP")){

            }
            else if(intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_DOWN")){
                // While the activity is paused, slide-down broadcasts do not collapse the panel.
                if(!isPaused)
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    };

    @Override
    public void OnLongClick(SongInfoModel model, int position, LinearLayout linearLayout) {
        // In select mode a long press toggles the row as a tap does, keeping the selection.
        if (isSelectInit) {
            onClick(model, position, linearLayout);
            return;
        }
        // Otherwise it starts a new selection: the lists are replaced, so only this row is in them
        // afterwards.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();

        // The arc menu stays hidden from onCreate until this point and is handed to
        // deSelectLayouts whenever selection ends.
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        model.setSelected(!model.isSelected());
        linearLayout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
        longClickSelectedList.add(model);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);
    }

    @Override
    public void playNow(SongInfoModel currentSong, int position) {
        // The queue is the whole artist list, so playback starts at the tapped position and
        // continues through this artist's songs.
        playAudio(position, AllSongsList, currentSong, true);
    }

    @Override
    public void addToPlaylist(SongInfoModel currentSong) {
        // SongMenuOptions takes a list, so the single song is wrapped in a one-element list, and
        // the playlists are fetched fresh.
        ArrayList<SongInfoModel> currentSongList = new ArrayList<>();
        currentSongList.add(currentSong);
        playlistfull = songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(currentSongList, playlistfull, false);
    }

    @Override
    public void deleteSong(SongInfoModel currentSong, int position) {

        // One-element lists let the same deleteFile call that multi-select uses serve a single
        // song; AllSongsList and the adapter are passed along with it.
        ArrayList<Integer> currentPosList = new ArrayList<>();
        ArrayList<SongInfoModel> currentSongList = new ArrayList<>();
        currentSongList.add(currentSong);
        currentPosList.add(position);

        songMenuOptions.deleteFile(ArtistSongAllSong.this, currentSong, currentPosList, currentSongList, AllSongsList, artistSongAllSongAdapter, null);
    }

    @Override
    public void editTags(SongInfoModel currentSong) {
        songMenuOptions.editTags(ArtistSongAllSong.this, currentSong);
    }

    @Override
    public void setRingtone(SongInfoModel currentSong) {
        // From API 23 on, changing system settings needs the user's grant. Without it, the system
        // screen for this package opens with request code 2, and no ringtone is set on this call.
        // Below API 23 the ringtone is set directly, with no toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), 2);
            }
            else{
                songMenuOptions.setRingtone(currentSong);
                Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
            }
        }
        else{
            songMenuOptions.setRingtone(currentSong);
        }

    }

    @Override
    public void shareSong(SongInfoModel currentSong) {
        songMenuOptions.shareSong(currentSong);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //for ringtones
        if(requestCode == 2){
            if(resultCode == Activity.RESULT_OK){
                Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
            }
            if(resultCode == Activity.RESULT_CANCELED){
                Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity's layout is inflated into the container from the base layout that
        // super.onCreate supplies, rather than replacing it with setContentView.
        FrameLayout baseLayout = findViewById(R.id.container);
        LayoutInflater layoutInflater = LayoutInflater.from(ArtistSongAllSong.this);
        baseLayout.addView(layoutInflater.inflate(R.layout.activity_artistsongallsongorigin, null));

        //init the arcMenu
        arcMenu = findViewById(R.id.arcMenu);
        arcMenu.setVisibility(View.GONE);

        closeMultiSelImage = findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = findViewById(R.id.deletedSelected);
        playSelected = findViewById(R.id.playSelected);

        parallaxText = findViewById(R.id.parallaxText);

        app_bar = findViewById(R.id.app_bar);
        final ImageView parallaxImage = findViewById(R.id.parallaxImage);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        recyclerView_artistSongAllSong = findViewById(R.id.recyclerView_artistSongAllSong);
        NumOfTracks = findViewById(R.id.NumTracks);
        backToArtist2 = findViewById(R.id.backToArtist2);
        backToArtist = findViewById(R.id.backToArtist);
        registerSlideReceiver();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_artistSongAllSong.setLayoutManager(linearLayoutManager);
        recyclerView_artistSongAllSong.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom));

        songMenuOptions = new SongMenuOptions(ArtistSongAllSong.this);

        // The extras must hold an "ArtistIDs" string; it is matched as a string against each row's
        // ARTIST_ID column.
        String artistIDWholeSongClicked = getIntent().getExtras().getString("ArtistIDs");

        android.net.Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Every music track is queried, sorted by TRACK ascending, and the artist filter runs in
        // Java below. Example: with artist "12" and rows whose IDs are 12, 7, 12, two songs are
        // kept in track order.
        @SuppressLint("Recycle") Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TRACK + " ASC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long currentID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String currentTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String currentArtistID = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID));
                    String currentArtistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                    String currentData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    Long currentDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));

                    //Album ID
                    Long currentAlbumID = cursor.getLong(cursor.getColumnIndex(android.provider.MediaStore.Audio.AudioColumns.ALBUM_ID));
                    //Album Artwork
                    String albumIDForArtwork = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), currentAlbumID).toString();

                    if(currentArtistID.equals(artistIDWholeSongClicked)){
                        SongInfoModel songInfoModel = new SongInfoModel(currentID, currentTitle, currentArtistID, currentArtistName, currentDuration, currentData, albumIDForArtwork);
                        AllSongsList.add(songInfoModel);
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }


        //shows the back button only while the app bar is fully collapsed
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout app_bar, int verticalOffset) {
                // The offset runs from 0 when expanded to minus the total scroll range when
                // collapsed. With a range of 400, an offset of -400 shows the button, while -200
                // or 0 hides it.
                if(Math.abs(verticalOffset) == app_bar.getTotalScrollRange()){
                    backToArtist2.setVisibility(View.VISIBLE);
                }
                else if(verticalOffset == 0){
                    backToArtist2.setVisibility(View.INVISIBLE);
                }
                else{
                    backToArtist2.setVisibility(View.INVISIBLE);
                }
            }

        });


        // The header uses the first song's art URI, or the placeholder when no song matched. The
        // request is submitted without a view target, and both callbacks return true, so the
        // listener is what puts any image on screen.
        Glide.with(ArtistSongAllSong.this)
                .asBitmap()
                .load(AllSongsList != null && !AllSongsList.isEmpty() ? AllSongsList.get(0).getAlbumIDArtwork() : R.drawable.placeholder)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        // On failure the placeholder is drawn instead, and the background gets a
                        // fixed dark colour.
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(R.drawable.placeholder)
                                .into(parallaxImage);

                        coordinatorLayout.setBackgroundColor(Color.parseColor("#3d0202"));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        parallaxImage.setImageBitmap(resource);

                        // Adaptive colour applies only when the StorageUtil switch is on;
                        // otherwise the background keeps the layout's colour.
                        if (new StorageUtil(ArtistSongAllSong.this).getAlbumArtistAdaptiveSwitch()) {
                            Palette.from(resource)
                                    .generate(new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(@NonNull Palette palette) {
                                            // The dark vibrant swatch is preferred, the dominant
                                            // swatch is the fallback, and with neither the
                                            // background is left unchanged.
                                            Palette.Swatch vibrantSwatch = palette.getDarkVibrantSwatch();
                                            Palette.Swatch dominantSwatch = palette.getDominantSwatch();
                                            if (vibrantSwatch != null){
                                                coordinatorLayout.setBackgroundColor(vibrantSwatch.getRgb());
                                            }
                                            else if(dominantSwatch != null){
                                                coordinatorLayout.setBackgroundColor(dominantSwatch.getRgb());
                                            }
                                        }
                                    });
                        }
                        return true;
                    }
                })
                .submit();

            // The activity is passed as the click listener, so row taps and long presses come back
            // to onClick and OnLongClick here. The list is already filled at this point because
            // the query above ran synchronously.
            artistSongAllSongAdapter = new SongAdapter(ArtistSongAllSong.this, AllSongsList, ArtistSongAllSong.this);
            recyclerView_artistSongAllSong.setAdapter(artistSongAllSongAdapter);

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

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before deselecting, so later taps play again instead of
                // toggling.
                isSelectInit = false;
                deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!longClickSelectedList.isEmpty()) {
                    // Playback starts at the first selected song and follows the order in which
                    // the rows were selected.
                    playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                }
                else{
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
                }
            }
        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!longClickSelectedList.isEmpty()) {
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, false);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                }
                else{
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_add), Toast.LENGTH_SHORT).show();
                }
            }
        });

        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!longClickSelectedList.isEmpty()){
                    // No single song is passed; deleteFile gets the selected songs and their
                    // positions instead.
                    songMenuOptions.deleteFile(ArtistSongAllSong.this, null, layoutPositions, longClickSelectedList, AllSongsList, artistSongAllSongAdapter, null);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                }
                else{
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerSlideReceiver in onCreate.
        LocalBroadcastManager.getInstance(ArtistSongAllSong.this).unregisterReceiver(slideUpDownReceiver);
    }

    @Override
    public void onClick(SongInfoModel currentSong, int position, LinearLayout linearLayout) {
        // Outside select mode a tap plays from this position; inside it, the tap toggles the row
        // and updates all three selection lists together.
        if(!isSelectInit){
            playAudio(position, AllSongsList, currentSong, true);
        }
        else{
            currentSong.setSelected(!currentSong.isSelected());
            linearLayout.setBackgroundColor(currentSong.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
            if(currentSong.isSelected()){
                longClickSelectedList.add(currentSong);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(position);
            }
            else{
                longClickSelectedList.remove(currentSong);
                selectedLinearLayouts.remove(linearLayout);
                // The cast makes this remove(Object), which removes the value; for example,
                // position 3 removes the entry equal to 3, not the element at index 3.
                layoutPositions.remove((Integer) position);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded panel; only a back press with the panel not expanded
        // leaves the activity.
        if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else {
            super.onBackPressed();
        }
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
