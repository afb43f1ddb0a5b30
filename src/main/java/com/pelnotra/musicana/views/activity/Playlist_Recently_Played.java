/*
 * Shows the recently played songs read from MyDBHandler in a fast-scroll list, drawn over a
 * screen-sized wallpaper when one is stored. A tap plays the whole list from the tapped row. A
 * long press enters a select mode whose three parallel lists feed the arc menu's play,
 * add-to-playlist and delete buttons, and each of those buttons ends the mode. Single-song menu
 * actions go through SongMenuOptions and refuse songs whose data starts with "http". A local
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, and it only
 * collapses the player panel.
 */
package com.pelnotra.musicana.views.activity;

import android.app.Activity;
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

public class Playlist_Recently_Played extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener {

    private static final String TAG = "Playlist_Recently_Play";
    private FastScrollRecyclerView recyclerView_recently_played;
    private ImageView backButton;
    private ArrayList<SongInfoModel> RecentlyPlayedList = new ArrayList<>();
    private SongAdapter adapter;
    private Toolbar playlist_toolbar;
    private TextView playlist_text;
    private StorageUtil storageUtil;
    private ImageView playlist_bg;

    /**
     * Set in onPause and cleared in onResume; slideReceiver is the only reader.
     */
    private boolean isPaused = false;
    /**
     * True from the first long press until closeMultiSelImage or one of the three selection
     * buttons clears it; onClick and OnLongClick branch on it.
     */
    private boolean isSelectInit = false;
    /**
     * longClickSelectedList, selectedLinearLayouts and layoutPositions gain and lose entries
     * together, one per selected row. They stay null until the first OnLongClick creates them,
     * which is also when arcMenu is first shown.
     */
    private ArrayList<SongInfoModel> longClickSelectedList;
    private ArrayList<LinearLayout> selectedLinearLayouts;
    /**
     * Adapter positions from the click callbacks; the delete button passes them to deleteFile next
     * to the selected songs.
     */
    private ArrayList<Integer> layoutPositions;
    private ArcMenu arcMenu;
    private FloatingActionButton closeMultiSelImage;
    private FloatingActionButton addSelectedToPlaylist;
    private FloatingActionButton deletedSelected;
    private FloatingActionButton playSelected;
    /**
     * Reloaded from SongMenuOptions on each add-to-playlist action rather than cached.
     */
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    private MyDBHandler dbHandler;
    private SongMenuOptions songMenuOptions;

    /**
     * Only the slide-down action does anything: it collapses the player panel. While onPause's
     * isPaused holds, until onResume, that action is ignored too.
     */
    BroadcastReceiver slideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.pelnotra.musicana.ACTION_SLIDE_UP")) {
                // do nothing
            } else if (action.equals("com.pelnotra.musicana.ACTION_SLIDE_DOWN")) {
                if (!isPaused) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }
    };

    /**
     * Registers through LocalBroadcastManager, so only broadcasts sent through that same manager
     * inside the app reach slideReceiver. onCreate calls it once, and onDestroy undoes it.
     */
    private void registerSlideReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.musicana.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.musicana.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(slideReceiver, intentFilter);
    }

    /**
     * Delegates to onBackPressed, so an expanded player panel is collapsed before the screen is
     * left.
     */
    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // R.id.container is looked up straight after super.onCreate, so it must already exist by
        // then; this screen's layout is inflated without a parent and then added into it.
        FrameLayout contentFrameLayout = findViewById(R.id.container);
        LayoutInflater inflater = LayoutInflater.from(this);
        contentFrameLayout.addView(inflater.inflate(R.layout.activity_recently_played, null));

        arcMenu = findViewById(R.id.arcMenu);
        // Hidden until OnLongClick starts select mode.
        arcMenu.setVisibility(View.GONE);

        closeMultiSelImage = findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = findViewById(R.id.deletedSelected);
        playSelected = findViewById(R.id.playSelected);
        playlist_toolbar = findViewById(R.id.playlist_toolbar);
        backButton = findViewById(R.id.backButton);
        playlist_text =  findViewById(R.id.playlist_text);
        playlist_bg = findViewById(R.id.playlist_bg);
        songMenuOptions = new SongMenuOptions(this);
        storageUtil = new StorageUtil(this);
        registerSlideReceiver();

        playlist_text.setText(getString(R.string.Recently_played));

        // The screen's pixel size becomes Glide's override size, so the wallpaper is decoded at
        // display resolution; for example, a 1080 by 1920 screen gives override(1080, 1920).
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // A non-empty stored wallpaper value is parsed as a URI. With disk caching off, the image
        // is read from its source on every load.
        if (!storageUtil.getWallpaperStatus().isEmpty()) {
            Glide.with(this).load(Uri.parse(storageUtil.getWallpaperStatus())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().override(width, height)).into(playlist_bg);
        }

        recyclerView_recently_played = findViewById(R.id.recyclerView_recently_played);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_recently_played.setLayoutManager(linearLayoutManager);
        LayoutAnimationController anim_controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        recyclerView_recently_played.setLayoutAnimation(anim_controller);

        dbHandler = new MyDBHandler(this);
        // The field is replaced by the database result before the adapter is built, so the
        // adapter, playAudio and deleteFile are all handed this same list object.
        RecentlyPlayedList = dbHandler.getRecentlyPlayed();

        adapter = new SongAdapter(this, RecentlyPlayedList, this);
        recyclerView_recently_played.setAdapter(adapter);

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Select mode is switched off before deSelectLayouts receives the current
                // selection and arcMenu.
                isSelectInit = false;
                deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!longClickSelectedList.isEmpty()) {
                    // Plays the selection as its own queue, starting from its first entry, which
                    // is the first row selected.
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
                    // The second argument is null here, while deleteSong passes its one song
                    // there. The positions, the selection, the shown list and the adapter go
                    // together, so the call works on the rows on screen.
                    songMenuOptions.deleteFile(Playlist_Recently_Played.this, null, layoutPositions, longClickSelectedList, RecentlyPlayedList, adapter, null);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until onResume, slide-down broadcasts leave the panel alone.
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerSlideReceiver in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(slideReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel and only leaves the screen once the panel
        // is not expanded.
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(SongInfoModel songInfoModel, int selectedPosition, LinearLayout linearLayout) {
        // Outside select mode a tap plays the list from the tapped position. Inside it, the tap
        // toggles the song in the selection, and Color.TRANSPARENT clears the highlight.
        if (!isSelectInit) {
            playAudio(selectedPosition, RecentlyPlayedList, songInfoModel, true);
        } else {
            songInfoModel.setSelected(!songInfoModel.isSelected());
            linearLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);

            if (songInfoModel.isSelected()) {
                longClickSelectedList.add(songInfoModel);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(selectedPosition);
            } else {
                longClickSelectedList.remove(songInfoModel);
                selectedLinearLayouts.remove(linearLayout);
                // Boxing makes this remove by value, not by index: with positions [5, 2],
                // deselecting row 2 removes the value 2, whereas remove(2) would look for index 2
                // and throw.
                layoutPositions.remove(Integer.valueOf(selectedPosition));
            }
        }
    }

    @Override
    public void OnLongClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {

        // In select mode a long press toggles the row as a tap does, keeping the selection.
        if (isSelectInit) {
            onClick(songInfoModel, position, linearLayout);
            return;
        }
        // Otherwise it starts a fresh selection.
        longClickSelectedList = new ArrayList<>();
        // All three lists are recreated, which drops any earlier selection.
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        songInfoModel.setSelected(!songInfoModel.isSelected());
        linearLayout.setBackgroundColor(songInfoModel.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
        // The pressed row becomes the first entry of the new selection in all three lists.
        longClickSelectedList.add(songInfoModel);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);
    }

    @Override
    public void playNow(SongInfoModel songInfoModel, int position) {
        // Plays the full recently played list from the given position, as a tap does outside
        // select mode.
        playAudio(position, RecentlyPlayedList, songInfoModel, true);
    }

    @Override
    public void addToPlaylist(SongInfoModel songInfoModel) {
        // A data path starting with "http" marks an online song, which is refused. Other songs are
        // wrapped in a one-element list for the shared playlist helper.
        if (songInfoModel.getData().startsWith("http")) {
            Toast.makeText(this, getString(R.string.Cannot_add_online_songs_to_playlist), Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<SongInfoModel> songs = new ArrayList<>();
            songs.add(songInfoModel);
            playlistfull = songMenuOptions.getPlaylist();
            songMenuOptions.addToPlaylist(songs, playlistfull, false);
        }
    }

    @Override
    public void deleteSong(SongInfoModel songInfoModel, int position) {
        if (songInfoModel.getData().startsWith("http")) {
            Toast.makeText(this, getString(R.string.Cannot_delete_online_songs), Toast.LENGTH_SHORT).show();
        } else {
            // The single song and its position are wrapped in one-element lists so they fit the
            // multi-select deleteFile call.
            ArrayList<Integer> positions = new ArrayList<>();
            ArrayList<SongInfoModel> songs = new ArrayList<>();
            songs.add(songInfoModel);
            positions.add(position);
            songMenuOptions.deleteFile(this, songInfoModel, positions, songs, RecentlyPlayedList, adapter, null);
        }
    }

    @Override
    public void setRingtone(SongInfoModel songInfoModel) {
        if (songInfoModel.getData().startsWith("http")) {
            Toast.makeText(this, getString(R.string.Cannot_set_online_songs_ringtone), Toast.LENGTH_SHORT).show();
        } else {
            // From API 23 on, changing the ringtone needs the write-settings permission, which
            // Settings.System.canWrite checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    // Opens this app's write-settings screen with request code 2, which
                    // onActivityResult handles. The ringtone is not set on this path.
                    startActivityForResult(intent, 2);
                } else {
                    songMenuOptions.setRingtone(songInfoModel);
                    Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Below API 23 the ringtone is set without the "Ringtone set" toast.
                songMenuOptions.setRingtone(songInfoModel);
            }
        }
    }

    @Override
    public void editTags(SongInfoModel songInfoModel) {
        if (songInfoModel.getData().startsWith("http")) {
            Toast.makeText(this, getString(R.string.Cannot_edit_tags_of_online_songs), Toast.LENGTH_SHORT).show();
        } else {
            songMenuOptions.editTags(this, songInfoModel);
        }
    }

    @Override
    public void shareSong(SongInfoModel songInfoModel) {
        if (songInfoModel.getData().startsWith("http")) {
            Toast.makeText(this, getString(R.string.Cannot_share_online_songs), Toast.LENGTH_SHORT).show();
        } else {
            songMenuOptions.shareSong(songInfoModel);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 from setRingtone is handled. Returning does not set the ringtone;
        // the user only sees Done, or a prompt to set it again when the result is cancelled.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
