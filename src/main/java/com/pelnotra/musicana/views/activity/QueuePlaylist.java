/*
 * Shows the stored playback queue in a list whose rows can be dragged to reorder it. The queue is
 * loaded from StorageUtil on a background thread, and the list then scrolls to the stored
 * current-song index. Drags go through an ItemTouchHelper built around the adapter. trackMoved
 * writes the new order and current index back to storage and reloads the list from there. A tap
 * plays the stored queue from the tapped position, a button saves the queue as a playlist through
 * SongMenuOptions, and the other song-menu callbacks do nothing.
 */
package com.pelnotra.musicana.views.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnotra.musicana.EditItemTouchHelperCallbackQueue;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.presenters.OnStartDragListener;
import com.pelnotra.musicana.presenters.SongClickListener;
import com.pelnotra.musicana.utils.SongMenuOptions;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.adapters.QueuePlaylistAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class QueuePlaylist extends BaseActivity implements OnStartDragListener, SongClickListener {

    /**
     * Null until the background load finishes and onPostExecute builds it.
     */
    public QueuePlaylistAdapter adapter;
    private FastScrollRecyclerView recyclerView_queue;
    private SongMenuOptions songMenuOptions;
    private StorageUtil storageUtil;
    private ImageView backOrClose;
    /**
     * Created together with the adapter in onPostExecute; onStartDrag depends on it being set.
     */
    private ItemTouchHelper mItemTouchHelper;
    public ArrayList<SongInfoModel> queueSongList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing the container as root attaches the inflated layout to it directly.
        getLayoutInflater().inflate(R.layout.activity_queueplaylist, findViewById(R.id.container));

        backOrClose = findViewById(R.id.backOrClose);
        recyclerView_queue = findViewById(R.id.recyclerView_queue);
        storageUtil = new StorageUtil(this);
        songMenuOptions = new SongMenuOptions(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView_queue.setLayoutManager(linearLayoutManager);
        LayoutAnimationController anim_controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        recyclerView_queue.setLayoutAnimation(anim_controller);

        showPlayingQueueInBG();

        findViewById(R.id.savePlaylistIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves whatever queueSongList holds at the moment of the press, which is the
                // empty initial list if the background load has not finished yet.
                songMenuOptions.createPlaylistDialog(queueSongList, false);
            }
        });

        backOrClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Reads the queue on a worker thread and does all view and adapter setup afterwards on the
     * main thread in onPostExecute.
     */
    private void showPlayingQueueInBG() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... param) {
                // Only the field is assigned on the worker thread; no views are touched there.
                queueSongList = storageUtil.loadAudio();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The activity fills three listener roles in the adapter: drag start, song clicks
                // and as its context.
                adapter = new QueuePlaylistAdapter(QueuePlaylist.this, queueSongList, QueuePlaylist.this, QueuePlaylist.this, QueuePlaylist.this);
                EditItemTouchHelperCallbackQueue callbackQueue = new EditItemTouchHelperCallbackQueue(adapter);
                mItemTouchHelper = new ItemTouchHelper(callbackQueue);
                mItemTouchHelper.attachToRecyclerView(recyclerView_queue);
                recyclerView_queue.setAdapter(adapter);
                // Set the scroll position to the current playing song
                recyclerView_queue.scrollToPosition(storageUtil.loadAudioIndex());
            }

        }.execute();

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder, SongInfoModel songInfoModel) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Refills the list in place rather than replacing the object, then redraws. A null or empty
     * list skips the reload.
     */
    public void updateQueuePlaylist() {
        if (queueSongList != null && !queueSongList.isEmpty()) {
            queueSongList.clear();
            ArrayList<SongInfoModel> modifiedQueue = storageUtil.loadAudio();
            queueSongList.addAll(modifiedQueue);
            adapter.notifyDataSetChanged();
        }
    }

    public void trackMoved(ArrayList<SongInfoModel> modifiedQueueList) {
        // The reordered queue is written first, so storage already holds the new order when the
        // list is reloaded from it. The stored index follows the playing song to its new row.
        SongInfoModel playing = storageUtil.loadAudio().get(storageUtil.loadAudioIndex());
        storageUtil.storeAudio(modifiedQueueList);
        // For example, if the playing song moves from row 3 to row 0, index 0 is stored. indexOf
        // gives -1 if the song is not in the new list.
        storageUtil.storeAudioIndex(modifiedQueueList.indexOf(playing));
        // updateQueuePlaylist then clears this list and refills it from the storage just written.
        queueSongList = modifiedQueueList;
        updateQueuePlaylist();
    }

    @Override
    public void onClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {
        if (songInfoModel != null) {
            // Plays the stored queue, not queueSongList, so playback follows storage even if the
            // shown list differs.
            ArrayList<SongInfoModel> songInfoModels = storageUtil.loadAudio();
            playAudio(position, songInfoModels, songInfoModel, true);
        } else {
            Toast.makeText(this, "Cannot play this song", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The queue screen has no long-press or song-menu actions, so these callbacks are empty.
     */
    @Override
    public void OnLongClick(SongInfoModel songInfoModel, int position, LinearLayout linearLayout) {

    }

    @Override
    public void playNow(SongInfoModel songInfoModel, int position) {

    }

    @Override
    public void addToPlaylist(SongInfoModel songInfoModel) {

    }

    @Override
    public void deleteSong(SongInfoModel songInfoModel, int position) {

    }

    @Override
    public void setRingtone(SongInfoModel songInfoModel) {

    }

    @Override
    public void editTags(SongInfoModel songInfoModel) {

    }

    @Override
    public void shareSong(SongInfoModel songInfoModel) {

    }
}
