/*
 * Lists the audio files that the device media store records as added in the last thirty days,
 * newest first, and lets the user play them or run per-song menu actions on them. onCreate
 * inflates the screen into the inherited container and loads the saved wallpaper as the
 * background. It then queries MediaStore once into SongList, binds it to a SongAdapter and wires
 * the arc-menu buttons. A long click starts a multi-select mode in which taps toggle rows; the
 * selection is kept in three parallel lists that the arc-menu actions pass on before leaving the
 * mode. A local broadcast receiver collapses the inherited sliding panel on a slide-down action
 * while the activity is not paused.
 */
package com.pelnotra.musicana.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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

public class Playlist_Recently_Added extends BaseActivity implements SongClickListener, SlidingUpPanelLayout.PanelSlideListener
{

    private FastScrollRecyclerView recyclerView_recently_added;
    /**
     * Filled once in onCreate in DATE_ADDED descending order; adapter positions index into it, and
     * it is the queue for single taps and the list deleteFile edits.
     */
    private ArrayList<SongInfoModel> SongList = new ArrayList<>();
    private SongAdapter adapter;
    private ImageView backButton;
    private ImageView playlist_bg;
    private Toolbar playlist_toolbar;
    private TextView playlist_text;
    private SongMenuOptions songMenuOptions;
    private StorageUtil storageUtil;
    private ArcMenu arcMenu;
    private FloatingActionButton closeMultiSelImage, addSelectedToPlaylist, deletedSelected, playSelected;
    /**
     * Songs, row layouts and adapter positions of the current selection, added and removed
     * together; all three are null until the first long click.
     */
    private ArrayList<SongInfoModel> longClickSelectedList;
    private ArrayList<LinearLayout> selectedLinearLayouts;
    private ArrayList<Integer> layoutPositions;
    /**
     * True while multi-select mode is on; it changes what a row tap does.
     */
    private boolean isSelectInit = false;
    /**
     * Overwritten from songMenuOptions just before each add-to-playlist call.
     */
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();

    @Override
    public void OnLongClick(SongInfoModel song, int position, LinearLayout rowLayout)
    {

        // In select mode a long click toggles the row as a tap does, keeping the selection.
        if(isSelectInit)
        {
            onClick(song, position, rowLayout);
            return;
        }
        // Otherwise it starts a fresh selection: the three lists are replaced. They stay null
        // until the first long click, and isSelectInit only becomes true after they exist.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;

        song.setSelected(!song.isSelected());
        // Selected rows get the translucent_black2 background, unselected ones are transparent.
        rowLayout.setBackgroundColor(song.isSelected() ? getResources().getColor(R.color.translucent_black2): Color.TRANSPARENT);

        longClickSelectedList.add(song);
        selectedLinearLayouts.add(rowLayout);
        layoutPositions.add(position);

    }

    /**
     * Outside select mode a tap plays the song with the whole SongList as queue, starting at the
     * tapped position.
     */
    @Override
    public void onClick(SongInfoModel song, int position, LinearLayout rowLayout)
    {

        if(!isSelectInit)
        {
            playAudio(position,SongList,song,true);
        }
        else
        {
            song.setSelected(!song.isSelected());
            rowLayout.setBackgroundColor(song.isSelected() ? getResources().getColor(R.color.translucent_black2): Color.TRANSPARENT);

            if(song.isSelected())
            {
                longClickSelectedList.add(song);
                selectedLinearLayouts.add(rowLayout);
                layoutPositions.add(position);
            }
            else
            {
                longClickSelectedList.remove(song);
                selectedLinearLayouts.remove(rowLayout);
                // The cast makes this remove(Object), which drops the entry equal to the position;
                // with a plain int, position 5 would remove the sixth element instead.
                layoutPositions.remove((Integer)position);
            }

        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The container is looked up after super.onCreate, which must already have set the base
        // layout holding it.
        FrameLayout frameLayout = findViewById(R.id.container);
        LayoutInflater inflater = LayoutInflater.from(this);
        frameLayout.addView(inflater.inflate(R.layout.activity_recently_added, null));

        arcMenu = findViewById(R.id.arcMenu);
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = findViewById(R.id.deletedSelected);
        playSelected = findViewById(R.id.playSelected);
        recyclerView_recently_added = findViewById(R.id.recyclerView_recently_added);
        playlist_toolbar = findViewById(R.id.playlist_toolbar);
        backButton = findViewById(R.id.backButton);
        playlist_text = findViewById(R.id.playlist_text);
        playlist_bg = findViewById(R.id.playlist_bg);
        songMenuOptions = new SongMenuOptions(this);
        storageUtil = new StorageUtil(this);

        // Paired with the unregister in onDestroy.
        registerSlideReceiver();

        //get screen dimensions
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Passed to Glide's override so the wallpaper is decoded at screen size rather than its
        // full size.
        Integer width = displayMetrics.widthPixels;
        Integer height = displayMetrics.heightPixels;
        //get screen dimensions

        if(!storageUtil.getWallpaperStatus().isEmpty())
        {

            // The stored wallpaper value is parsed as a URI; disk caching is off, so each load
            // reads the source again.
            Glide.with(this)
                    .load(Uri.parse(storageUtil.getWallpaperStatus()))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().override(width,height))
                    .into(playlist_bg);
        }

        playlist_text.setText(getString(R.string.Recently_added));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_recently_added.setLayoutManager(linearLayoutManager);

        //set layout animation type
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        recyclerView_recently_added.setLayoutAnimation(animation);

        // 1000 ms × 60 × 60 × 24 × 30 = 2,592,000,000 ms; the L suffix keeps the product in long
        // arithmetic.
        long thirtyDaysMillis = 1000L * 60 * 60 * 24 * 30;

        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String sortOrder = MediaStore.Audio.Media.DATE_ADDED+" DESC";
        // DATE_ADDED is stored in seconds, so both the clock and the window are divided by 1000:
        // with a clock of 3,000,000 s the filter becomes DATE_ADDED > 408,000.
        String selection = MediaStore.Audio.Media.DATE_ADDED+">"+(System.currentTimeMillis()/1000 - thirtyDaysMillis/1000);
        // A null projection returns every column, which the column-index lookups below depend on.
        Cursor cursor = contentResolver.query(uri,null,selection,null, sortOrder);

        if(cursor != null)
        {
            // An empty result skips the loop, leaving SongList empty and the list blank.
            if(cursor.moveToFirst())
            {
                do
                {

                    //retrieve song info
                    long currentId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String currentTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String currentArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    Long currentDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    String currentData = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    Long currentAlbumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    // Read as a string of epoch seconds and stored as-is on the model.
                    String dateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                    Integer songYear = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR));

                    // The album id is appended as the last path segment of the album-art content
                    // URI, so album 7 gives .../albumart/7.
                    Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), currentAlbumId);
                    String currentAlbumArt = albumArtUri.toString();
                    //retrieve song info

                    SongInfoModel songInfo = new SongInfoModel(currentId, currentTitle, currentArtist, dateAdded, null, songYear, currentDuration.longValue(), currentData, currentAlbumId, currentAlbumArt);
                    SongList.add(songInfo);

                }while(cursor.moveToNext());
            }

            // Closed only after every row has been copied into SongList.
            cursor.close();
        }

        // This activity is passed as the SongClickListener, so row clicks and menu items come back
        // to the methods below.
        adapter = new SongAdapter(this,SongList,this);
        recyclerView_recently_added.setAdapter(adapter);

        // Leaves select mode without acting on the selection.
        closeMultiSelImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                isSelectInit = false;
                deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);

            }
        });

        playSelected.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                if(!longClickSelectedList.isEmpty())
                {
                    // The selection becomes the queue, in the order rows were selected, starting
                    // with its first entry.
                    playAudio(0,longClickSelectedList,longClickSelectedList.get(0),true);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),getString(R.string.No_songs_to_play),Toast.LENGTH_SHORT).show();
                }

            }

        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if(!longClickSelectedList.isEmpty())
                {
                    // The multi-select variants of the playlist calls are used here, unlike
                    // addToPlaylist below.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList,playlistfull,false);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),getString(R.string.No_songs_to_add),Toast.LENGTH_SHORT).show();
                }

            }

        });

        deletedSelected.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if(!longClickSelectedList.isEmpty())
                {
                    // Given the selected positions, the selected songs, the full SongList and the
                    // adapter; the song argument is null in this multi-select case.
                    songMenuOptions.deleteFile(Playlist_Recently_Added.this,null,layoutPositions,longClickSelectedList,SongList,adapter,null);
                    isSelectInit = false;
                    deSelectLayouts(selectedLinearLayouts,longClickSelectedList,arcMenu);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),getString(R.string.No_songs_to_delete),Toast.LENGTH_SHORT).show();
                }

            }

        });

    }

    /**
     * Its View parameter matches the signature required by an android:onClick layout attribute.
     */
    public void onBackButtonClicked(View view)
    {
        onBackPressed();
    }

    /**
     * Online entries, whose data starts with "http", are refused with a toast.
     */
    @Override
    public void deleteSong(SongInfoModel song, int position)
    {

        if(song.getData().startsWith("http"))
        {
            Toast.makeText(this,getString(R.string.Cannot_delete_online_songs),Toast.LENGTH_SHORT).show();
        }
        else
        {

            // These locals shadow the selection fields, so a single-song delete leaves any running
            // multi-select untouched; it feeds deleteFile the same one-element list shapes the
            // multi-select path uses.
            ArrayList<Integer> layoutPositions = new ArrayList<>();
            ArrayList<SongInfoModel> longClickSelectedList = new ArrayList<>();

            longClickSelectedList.add(song);
            layoutPositions.add(position);

            songMenuOptions.deleteFile(Playlist_Recently_Added.this,song,layoutPositions,longClickSelectedList,SongList,adapter,null);
        }

    }

    @Override
    public void addToPlaylist(SongInfoModel song)
    {

        if(song.getData().startsWith("http"))
        {
            Toast.makeText(this,getString(R.string.Cannot_add_online_songs_to_playlist),Toast.LENGTH_SHORT).show();
        }
        else
        {
            ArrayList<SongInfoModel> selectedSong = new ArrayList<>();
            selectedSong.add(song);
            // Uses the single-song playlist calls, not the multi-select ones.
            playlistfull = songMenuOptions.getPlaylist();
            songMenuOptions.addToPlaylist(selectedSong,playlistfull,false);
        }

    }

    @Override
    public void setRingtone(SongInfoModel song)
    {

        if(song.getData().startsWith("http"))
        {
            Toast.makeText(this,getString(R.string.Cannot_set_online_songs_ringtone),Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Settings.System.canWrite exists only from API 23; below it the ringtone is set
            // directly, with no confirmation toast.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (Settings.System.canWrite(this))
                {
                    songMenuOptions.setRingtone(song);
                    Toast.makeText(getApplicationContext(),getString(R.string.Ringtone_set),Toast.LENGTH_SHORT).show();

                }
                else
                {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                    // Request code 2 is matched in onActivityResult; returning from the settings
                    // screen does not set the ringtone by itself.
                    startActivityForResult(intent,2);
                }
            }
            else
            {
                songMenuOptions.setRingtone(song);
            }

        }

    }

    @Override
    public void shareSong(SongInfoModel song)
    {

        if(song.getData().startsWith("http"))
        {
            Toast.makeText(this,getString(R.string.Cannot_share_online_songs),Toast.LENGTH_SHORT).show();
        }
        else
        {
            songMenuOptions.shareSong(song);
        }

    }

    @Override
    public void editTags(SongInfoModel song)
    {

        if(song.getData().startsWith("http"))
        {
            Toast.makeText(this,getString(R.string.Cannot_edit_tags_of_online_songs),Toast.LENGTH_SHORT).show();
        }
        else
        {
            songMenuOptions.editTags(this,song);
        }

    }

    @Override
    public void playNow(SongInfoModel song, int position)
    {
        playAudio(position,SongList,song,true);
    }

    @Override
    public void onBackPressed()
    {

        // The panel belongs to BaseActivity; back first collapses an expanded player before
        // leaving the screen.
        if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
        {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else
        {
            super.onBackPressed();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode == 2)
        {
            if(resultCode == RESULT_OK)
            {
                Toast.makeText(getApplicationContext(),getString(R.string.Done),Toast.LENGTH_SHORT).show();
            }
            // Result codes other than OK and CANCELED show no toast.
            if (resultCode == RESULT_CANCELED)
            {
                Toast.makeText(getApplicationContext(),getString(R.string.Set_ringtone_again),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Set false in onResume and true in onPause; the broadcast receiver reads it.
     */
    private boolean isPaused = false;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(slidePanelReceiver);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isPaused=true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isPaused=false;
    }

    private void registerSlideReceiver()
    {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(slidePanelReceiver,filter);

    }

    BroadcastReceiver slidePanelReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_UP"))
            {

            }
            else if(intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_DOWN"))
            {

                // The panel is collapsed only while this activity is in the foreground.
                if(!isPaused)
                {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }

            }
        }
    };

}
