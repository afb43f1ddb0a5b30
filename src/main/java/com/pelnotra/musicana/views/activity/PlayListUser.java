/*
 * Shows the songs of one MediaStore playlist, whose ID and name arrive as intent extras. The songs
 * can be reordered, removed, played and acted on through a menu. A background AsyncTask fills
 * SongList from the playlist members table. On the main thread the task then builds the adapter
 * and the ItemTouchHelper that handles dragging. Drag moves go to the static trackMoved, which
 * uses the static pID, and swipe deletes remove the membership row and update SongList and the
 * adapter together. Menu actions are handed to SongMenuOptions and playback to playAudio. A local
 * broadcast receiver collapses the sliding panel while the activity is not paused.
 */
package com.pelnotra.musicana.views.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.swipe.SwipeLayout;
import com.pelnotra.musicana.EditItemTouchHelperCallback;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.PlaylistsModel;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.presenters.OnStartDragListener;
import com.pelnotra.musicana.presenters.SongClickListener;
import com.pelnotra.musicana.utils.SongMenuOptions;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.adapters.PlaylistUserAdapter;
import com.sa90.materialarcmenu.ArcMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class PlayListUser extends BaseActivity implements OnStartDragListener, SongClickListener, PlaylistUserAdapter.swipeToDelete {

    private PlaylistUserAdapter adapter;
    /**
     * The same list instance goes to the adapter, so every change here needs a matching adapter
     * notify.
     */
    private ArrayList<SongInfoModel> SongList = new ArrayList<>();
    private Toolbar playlist_toolbar;
    private FastScrollRecyclerView recyclerView_recently_added;
    private TextView playlist_text;
    /**
     * Static so the static trackMoved can reach it. It holds the ID set by the most recently
     * created PlayListUser, and -1 when the extra is missing.
     */
    private static Long pID;
    private String playListName;
    private ImageView backButton, playlist_bg;
    private SongMenuOptions songMenuOptions;
    private StorageUtil storageUtil;
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Set in onPause and cleared in onResume. slideReceiver reads it, because the receiver stays
     * registered until onDestroy.
     */
    private boolean isPaused = false;

    private void queryForPlayListInBG() {

        // loadSongs runs off the main thread and only fills SongList. showSongs runs on the main
        // thread after it, so adapter and mItemTouchHelper stay null until loading ends.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                return loadSongs(aVoid);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                showSongs(aVoid);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected void showSongs(Void aVoid) {
                super.onPostExecute(aVoid);
                recyclerView_recently_added.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(PlayListUser.this, R.anim.layout_animation_from_bottom));
                adapter = new PlaylistUserAdapter(PlayListUser.this, SongList, PlayListUser.this, PlayListUser.this, PlayListUser.this);
                // The callback gets the adapter and this activity. Drags started by the adapter
                // come back through onStartDrag to mItemTouchHelper.
                ItemTouchHelper.Callback callback = new EditItemTouchHelperCallback(adapter, PlayListUser.this);
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(recyclerView_recently_added);
                recyclerView_recently_added.setAdapter(adapter);
            }

            protected Void loadSongs(Void... aVoid) {
                // Queries the members table of playlist pID on the external volume, so pID must be
                // set before this task starts.
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", pID);
                Cursor cursor = getContentResolver().query(
                        uri,
                        null,
                        "is_music != 0 ",
                        null,
                        MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);

                if (cursor != null) {
                    // An empty result leaves SongList empty, and the adapter is still built with
                    // no rows.
                    if (cursor.moveToFirst()) {
                        do {
                            // This is the _id of the members query. The swipe delete later matches
                            // this same value against Members._ID.
                            Long audioId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                            String audioTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                            String audioArtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                            Long audioDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                            String audioPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            Long audioAlbumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

                            String audioDateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                            Integer audioYear = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
                            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, audioAlbumId);

                            SongInfoModel song = new SongInfoModel(audioId, audioTitle, audioArtist, audioDateAdded, null, audioYear, audioDuration, audioPath, audioAlbumId, albumArtUri.toString());
                            SongList.add(song);
                        } while (cursor.moveToNext());
                    }
                    // Closed only when the query returned a cursor. A null cursor leaves SongList
                    // unchanged.
                    cursor.close();
                }
                return null;
            }
        }.execute();
    }

    private void registerSlideReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.ACTION_SLIDE_DOWN");
        // Registered in onCreate and unregistered in onDestroy, so the receiver stays active while
        // the activity is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(slideReceiver, filter);
    }

    BroadcastReceiver slideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SLIDE_UP needs no action here. SLIDE_DOWN collapses the panel unless the activity
            // is paused.
            if (intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_UP")) {

            } else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_DOWN")) {
                if (!isPaused) {
                    // slidingUpPanelLayout is not declared in this class and is inherited from the
                    // superclass.
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }
    };

    public static void trackMoved(int from, int to, ContentResolver resolver, ArrayList<SongInfoModel> SongList) {

        // Moving item 2 to position 0 builds ".../playlists/<pID>/members/2?move=true" and writes
        // PLAY_ORDER 0. The move=true parameter makes MediaStore treat the update as a reorder.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", pID).buildUpon().appendEncodedPath(String.valueOf(from)).appendQueryParameter("move", "true").build();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, to);
        resolver.update(uri, values, null, null);
    }

    @Override
    public void OnLongClick(SongInfoModel song, int position, LinearLayout rowLayout) {

    }

    @Override
    public void addToPlaylist(SongInfoModel song) {
        // Wraps the single song in a list for SongMenuOptions.addToPlaylist, and reloads the
        // playlist list on every call.
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        songs.add(song);
        playlistfull = songMenuOptions.getPlaylist();
        songMenuOptions.addToPlaylist(songs, playlistfull, false);
    }

    @Override
    public void deleteSong(SongInfoModel song, int position) {

        // Builds one-element position and song lists, and passes the shared SongList and the
        // adapter along with them.
        ArrayList<Integer> positionList = new ArrayList<>();
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        songs.add(song);
        positionList.add(position);
        songMenuOptions.deleteFile(this, song, positionList, songs, SongList, null, adapter);
    }

    @Override
    public void deleteSong(SongInfoModel song, SwipeLayout layout, int position) {
        // Deletes only this playlist's membership row that matches the song's ID. The audio file
        // itself is not touched.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", pID);
        String selections = MediaStore.Audio.Playlists.Members._ID + "=?";
        String[] args = new String[]{
                String.valueOf(song.getSongID())
        };
        getContentResolver().delete(uri, selections, args);
        // position must be the song's index in SongList, because the list and the adapter are
        // updated by index.
        SongList.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void editTags(SongInfoModel song) {
        songMenuOptions.editTags(this, song);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the one used when setRingtone opens the write settings screen.
        if (requestCode == 2) { // Returned from the write settings screen
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Collapsed sliding layout if expanded
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {

            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(SongInfoModel songInfoModel, int position, LinearLayout rowLayout) {
        // Passes the whole playlist and the tapped position, so playback continues through this
        // list.
        playAudio(position, SongList, songInfoModel, true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.container);
        // Puts the recently added layout inside the base container and reuses it here, with the
        // arc menu hidden.
        frameLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_recently_added, null));
        ArcMenu arcMenu = findViewById(R.id.arcMenu);
        arcMenu.setVisibility(View.GONE);
        playlist_toolbar = findViewById(R.id.playlist_toolbar);
        backButton = findViewById(R.id.backButton);
        playlist_text = findViewById(R.id.playlist_text);
        playlist_bg = findViewById(R.id.playlist_bg);
        songMenuOptions = new SongMenuOptions(this);
        storageUtil = new StorageUtil(this);
        recyclerView_recently_added = findViewById(R.id.recyclerView_recently_added);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView_recently_added.setLayoutManager(mLayoutManager);

        //GET DEVICE SCREEN RESOLUTION
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        //LOAD THEMES
        if (!storageUtil.getWallpaperStatus().isEmpty()) {
            Glide.with(this)
                    .load(Uri.parse(storageUtil.getWallpaperStatus()))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .dontAnimate()
                            .override(width, height)
                    )
                    .into(playlist_bg);
        }

        // pID must be set before queryForPlayListInBG, because loadSongs reads it.
        pID = getIntent().getLongExtra("playListID", -1);
        playListName = getIntent().getExtras().getString("playlistName");
        registerSlideReceiver();
        playlist_text.setText(playListName);
        queryForPlayListInBG();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate through registerSlideReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(slideReceiver);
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

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder, SongInfoModel song) {
        // mItemTouchHelper is created in showSongs, once the songs have loaded.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void playNow(SongInfoModel song, int pos) {
        playAudio(pos, SongList, song, true);
    }

    @Override
    public void setRingtone(SongInfoModel song) {

        // From Marshmallow on, setting a ringtone needs write-settings permission. Without it the
        // settings screen opens and no ringtone is set, so the user must try again after
        // returning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Settings.System.canWrite(this)) {
                songMenuOptions.setRingtone(song);
                Toast.makeText(getApplicationContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
            } else {

                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2);


            }


        } else {

            // Before Marshmallow the ringtone is set without a permission check or a confirmation
            // toast.
            songMenuOptions.setRingtone(song);

        }

    }

    @Override
    public void shareSong(SongInfoModel song) {

        songMenuOptions.shareSong(song);
    }

    @Override
    public void swipeTodelete(final LinearLayout itemLayout, int position, SwipeLayout swipe_layout) {
        // Row taps are disabled once a swipe starts opening and enabled again on release, so a
        // swipe is not taken as a tap.
        swipe_layout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                itemLayout.setClickable(false);
            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                itemLayout.setClickable(true);
            }
        });

    }
}
