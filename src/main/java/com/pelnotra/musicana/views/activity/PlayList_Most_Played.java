/*
 * Shows the most-played songs, read from the database, in a fast-scroll list that is inflated into
 * the base activity's container. A tap plays the list from the tapped row. A long press starts
 * select mode: rows are highlighted and collected in three parallel lists (songs, row layouts and
 * positions), and the arc menu's buttons play, add to a playlist or delete that selection, then
 * leave select mode. Each per-song menu action refuses songs whose data path starts with "http". A
 * local broadcast receiver, registered in onCreate and unregistered in onDestroy, collapses the
 * inherited sliding panel on slide-down while the activity is not paused.
 */
package com.pelnotra.musicana.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.MyDBHandler;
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

public class PlayList_Most_Played extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener {

    private FastScrollRecyclerView recyclerView_most_played;
    /**
     * Replaced in onCreate by the database result and handed to the adapter, so it is the same
     * list object the adapter shows; deleteFile receives it too, keeping rows and data in step.
     */
    private ArrayList<SongInfoModel> MostPlayedList = new ArrayList<>();
    private Toolbar playlist_toolbar;
    private MyDBHandler dbHandler;
    private ImageView backButton;
    private TextView playlist_text;
    private ImageView playlist_bg;
    private SongMenuOptions songMenuOptions;
    private ArcMenu arcMenu;
    private FloatingActionButton closeMultiSelImage, playSelected, addSelectedToPlaylist, deletedSelected;
    /**
     * Null until the first long press; the arc menu buttons read it, and they are hidden until
     * that press.
     */
    private ArrayList<SongInfoModel> longClickSelectedList;
    private SongAdapter adapter;
    /**
     * Kept in step with longClickSelectedList and layoutPositions: each toggle adds or removes the
     * same entry in all three lists.
     */
    private ArrayList<LinearLayout> selectedLinearLayouts;
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    /**
     * True while select mode is active: it turns taps into toggles, and every arc menu button
     * clears it.
     */
    private boolean isSelectInit = false;
    private ArrayList<Integer> layoutPositions;
    private StorageUtil storageUtil;
    private boolean isPaused = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The container comes from the base activity's layout, so super.onCreate must already have
        // set that layout before this lookup.
        FrameLayout frameLayout = findViewById(R.id.container);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_most_played, null);
        frameLayout.addView(view);

        arcMenu = findViewById(R.id.arcMenu);
        // Hidden until a long press opens select mode.
        arcMenu.setVisibility(View.GONE);

        closeMultiSelImage = findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = findViewById(R.id.deletedSelected);
        playSelected = findViewById(R.id.playSelected);
        playlist_toolbar = findViewById(R.id.playlist_toolbar);
        backButton = findViewById(R.id.backButton);
        playlist_text = findViewById(R.id.playlist_text);
        playlist_bg = findViewById(R.id.playlist_bg);

        // Paired with the unregister in onDestroy.
        registerSlideReceiver();

        playlist_text.setText(getString(R.string.Most_played));

        //Main views widget
        recyclerView_most_played = findViewById(R.id.recyclerView_most_played);

        //Layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_most_played.setLayoutManager(layoutManager);

        //Animation
        LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(PlayList_Most_Played.this, R.anim.layout_animation_from_bottom);
        recyclerView_most_played.setLayoutAnimation(animationController);

        //Music classes objects
        dbHandler = new MyDBHandler(getApplicationContext());
        songMenuOptions = new SongMenuOptions(this);
        storageUtil = new StorageUtil(this);

        // The screen size is used to resize the wallpaper image to the display's pixel dimensions.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // A wallpaper is loaded only when the stored value is non-empty; with no disk cache, each
        // load reads the image from its Uri again.
        if(!storageUtil.getWallpaperStatus().isEmpty()){

            Glide.with(PlayList_Most_Played.this)
                    .load(Uri.parse(storageUtil.getWallpaperStatus()))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().override(screenWidth,screenHeight))
                    .into(playlist_bg);
        }

        MostPlayedList = dbHandler.getMostPlayed();
        adapter = new SongAdapter(this, MostPlayedList, this);
        recyclerView_most_played.setAdapter(adapter);

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is cleared before deselection so later taps play songs again instead of
                // toggling.
                isSelectInit = false;

                deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);

            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A long press puts one song in the list, but tapping that row again removes it,
                // so the list can be empty here.
                if (!longClickSelectedList.isEmpty()) {

                    // Play starts from the first song picked, because songs are appended in the
                    // order they were selected.
                    playAudio(0, longClickSelectedList, longClickSelectedList.get(0),true);

                    isSelectInit = false;

                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);

                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();

                }

            }
        });


        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!longClickSelectedList.isEmpty()) {

                    // The multi-select variants of the playlist helpers are used here, unlike the
                    // single-song path in addToPlaylist.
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
            public void onClick(View v) {

                if (!longClickSelectedList.isEmpty()) {

                    // Positions, songs, the shown list and the adapter are passed together so the
                    // helper can remove the matching rows; the song argument and the last argument
                    // are null for a multi-item delete.
                    songMenuOptions.deleteFile(PlayList_Most_Played.this, null, layoutPositions, longClickSelectedList, MostPlayedList, adapter, null);

                    isSelectInit = false;

                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);

                } else {

                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    private void registerSlideReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Both actions are sent over LocalBroadcastManager, so only broadcasts from inside this
        // app reach the receiver.
        intentFilter.addAction("com.pelnotra.musicana.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.musicana.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(slideBroadcastReceiver, intentFilter);
    }

    BroadcastReceiver slideBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_UP")) {

            } else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_DOWN")) {

                // isPaused is set in onPause and cleared in onResume. While it is true, slide-down
                // broadcasts leave the panel as it is.
                if(!isPaused){

                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(slideBroadcastReceiver);
    }

    /**
     * Public, with a single View parameter, which is the signature the platform needs for a layout
     * onClick attribute.
     */
    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    public void OnLongClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {

        // In select mode a long click toggles the row as a tap does, keeping the selection.
        if (isSelectInit) {
            onClick(songInfoModel, position, linearLayout);
            return;
        }
        // Otherwise it starts a fresh selection: the lists are replaced.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;

        // No row is selected outside select mode, so the toggle selects this one.
        songInfoModel.setSelected(!songInfoModel.isSelected());
        // The background marks the toggled state: translucent black when selected, transparent
        // otherwise.
        linearLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);

        // This song becomes the first entry, and the playSelected handler starts playback from it.
        longClickSelectedList.add(songInfoModel);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);
    }

    @Override
    public void onClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {

        // Outside select mode the whole most-played list is queued, starting at the tapped
        // position.
        if (!isSelectInit) {

            playAudio(position, MostPlayedList, songInfoModel, true);

        } else {

            songInfoModel.setSelected(!songInfoModel.isSelected());
            linearLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);

            if (songInfoModel.isSelected()) {

                longClickSelectedList.add(songInfoModel);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(position);

            } else {

                // Songs and layouts are removed by object identity, so the same objects added on
                // select must come back on deselect.
                longClickSelectedList.remove(songInfoModel);
                selectedLinearLayouts.remove(linearLayout);
                // The cast picks remove(Object) over remove(int): with positions [2, 5],
                // deselecting row 5 removes the value 5; as an index, 5 is past the end and would
                // throw.
                layoutPositions.remove((Integer) position);
            }
        }
    }

    @Override
    public void playNow(SongInfoModel songInfoModel, int position) {

        playAudio(position, MostPlayedList, songInfoModel, true);
    }

    @Override
    public void addToPlaylist(SongInfoModel songInfoModel) {
        // A data path starting with "http" marks an online song; this action, like tag editing,
        // ringtone, delete and share, only shows a toast for such songs.
        if(songInfoModel.getData().startsWith("http")) {
            Toast.makeText(PlayList_Most_Played.this, R.string.Cannot_add_online_songs_to_playlist, Toast.LENGTH_SHORT).show();
        }
        else {
            // The single song is wrapped in a list because the playlist helper takes a list of
            // tracks.
            ArrayList<SongInfoModel> tracks = new ArrayList<>();
            tracks.add(songInfoModel);
            playlistfull = songMenuOptions.getPlaylist();
            songMenuOptions.addToPlaylist(tracks, playlistfull, false);
        }
    }

    @Override
    public void editTags(SongInfoModel songInfoModel) {
        if(songInfoModel.getData().startsWith("http")) {
            Toast.makeText(PlayList_Most_Played.this, R.string.Cannot_edit_tags_of_online_songs, Toast.LENGTH_SHORT).show();
        }
        else {
            songMenuOptions.editTags(PlayList_Most_Played.this, songInfoModel);
        }
    }

    @Override
    public void setRingtone(SongInfoModel songInfoModel) {
        if(songInfoModel.getData().startsWith("http")) {
            Toast.makeText(PlayList_Most_Played.this, R.string.Cannot_set_online_songs_ringtone, Toast.LENGTH_SHORT).show();
        }
        else {

            // Settings.System.canWrite exists only from API 23; on older versions the method calls
            // setRingtone directly, without a permission check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //Build.VERSION_CODES.M = 23 MARSHMALLOW

                if (Settings.System.canWrite(this)) {

                    songMenuOptions.setRingtone(songInfoModel);
                    Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();

                } else {
                    // Opens the system write-settings screen for this package; the ringtone is not
                    // set here, and the user must choose the action again after granting access.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    // Request code 2 is the one onActivityResult checks.
                    startActivityForResult(intent, 2);
                }

            } else {
                songMenuOptions.setRingtone(songInfoModel);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the write-settings request is handled; other request codes go to the superclass
        // alone.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
            }
            // Any result other than OK or CANCELED shows no toast.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void deleteSong(SongInfoModel songInfoModel, int position) {
        if(songInfoModel.getData().startsWith("http")) {
            Toast.makeText(PlayList_Most_Played.this, R.string.Cannot_delete_online_songs, Toast.LENGTH_SHORT).show();
        }
        else {
            // Single-item lists let one song use the same deleteFile helper as multi-select, with
            // its position so the adapter can drop that row.
            ArrayList<Integer> positions = new ArrayList<>();
            ArrayList<SongInfoModel> songs = new ArrayList<>();
            songs.add(songInfoModel);
            positions.add(position);
            songMenuOptions.deleteFile(PlayList_Most_Played.this, songInfoModel, positions, songs, MostPlayedList, adapter, null);
        }
    }

    @Override
    public void shareSong(SongInfoModel songInfoModel) {
        if(songInfoModel.getData().startsWith("http")) {
            Toast.makeText(PlayList_Most_Played.this, R.string.Cannot_share_online_songs, Toast.LENGTH_SHORT).show();
        }
        else {
            songMenuOptions.shareSong(songInfoModel);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by slideBroadcastReceiver so that slide-down broadcasts do not collapse the panel
        // while the activity is in the background.
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onBackPressed() {

        // While the panel is expanded, Back only collapses it; a second Back leaves the activity.
        if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
}
