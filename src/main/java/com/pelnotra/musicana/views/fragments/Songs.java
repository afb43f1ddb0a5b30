/*
 * Shows the device's audio files from MediaStore in a fast-scrolling list and lets the user play,
 * shuffle, sort, filter and act on songs one at a time or as a multi-selection. onAttach keeps the
 * host activity, onCreateView binds the views and click handlers and creates StorageUtil and
 * SongMenuOptions, and onActivityCreated sets the layout manager and calls querySongs, so
 * querySongs must not run before onCreateView. querySongs turns the stored folder and duration
 * filters into a MediaStore selection and starts an AsyncTask that fills SongList off the main
 * thread, sorts it by the stored sort option and then installs a new SongAdapter. The adapter
 * reports taps, long clicks and menu actions back through SongClickListener; isSelectInit and
 * three selection lists, shared by OnLongClick, onClick and the arc menu buttons, hold the
 * multi-selection state.
 */
package com.pelnotra.musicana.views.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.PlaylistsModel;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.presenters.SongClickListener;
import com.pelnotra.musicana.utils.SongMenuOptions;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.activity.MainActivity;
import com.pelnotra.musicana.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.views.activity.SettingsActivity;
import com.pelnotra.musicana.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.views.adapters.SongAdapter;
import com.sa90.materialarcmenu.ArcMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * The fragment is its own SongClickListener: onCreateView stores this in listener and each new
 * SongAdapter receives it, so row taps, long clicks and per-song menu actions land in the methods
 * below.
 */
@SuppressWarnings("FieldCanBeLocal")
public class Songs extends Fragment implements SongClickListener {

    /**
     * Made fresh for each load, filled on the worker thread and sorted in place there, then handed
     * to a new SongAdapter; sorting later reorders the same list the adapter shows.
     */
    public ArrayList<SongInfoModel> SongList = new ArrayList<>();
    private static final String TAG = "Songs";
    /**
     * Null until the first load reaches onPostExecute, then replaced by a new instance after each
     * load; the sort dialog and updateSongs check it for null before notifying it.
     */
    public SongAdapter songAdapter;
    /**
     * Set in onAttach only when the host is an AppCompatActivity; the playback and selection
     * handlers cast it to MainActivity.
     */
    private AppCompatActivity activity;
    private StorageUtil storage;
    /**
     * Reloaded from songMenuOptions right before each add-to-playlist call, so it carries nothing
     * from one call to the next.
     */
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    private SongClickListener listener;
    private String[] sortItemList;
    private SongMenuOptions songMenuOptions;
    /**
     * Multi-selection state kept as three lists: the selected models, their row layouts and their
     * layout positions. OnLongClick recreates all three together and onClick grows or shrinks them
     * together, one entry per selected row.
     */
    private ArrayList<SongInfoModel> longClickSelectedList;
    /**
     * True from the first long click until the close, play, add or delete button ends the
     * selection; while it is true, taps toggle selection instead of playing.
     */
    private boolean isSelectInit = false;
    private ArrayList<Integer> layoutPositions;
    private FloatingActionButton closeMultiSelImage;
    private FloatingActionButton playSelected, deletedSelected, addSelectedToPlaylist;
    private ArrayList<LinearLayout> selectedLinearLayouts;
    /**
     * Hidden in onCreateView and shown by OnLongClick; MainActivity.deSelectLayouts receives it
     * when a selection ends.
     */
    private ArcMenu arcMenu;
    private Button shuffleSongAtOnce;
    public FastScrollRecyclerView recyclerView;
    /**
     * Set by querySongs: the stored folder paths as an array.
     */
    private String[] folderPaths;

    public Songs() {
    }

    /**
     * Builds an OR of LIKE tests on the _data column with len + 1 placeholders, one more than the
     * argument. For len = 2 the text is three "_data like ?" clauses joined by OR, so querySongs
     * passes folderPaths.length - 1 to get exactly one placeholder per folder path. The builder's
     * initial capacity is only a hint and grows as needed.
     */
    private String makePlaceholders(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; ++i) {
            sb.append(" _data  like ?  OR  ");
        }
        sb.append(" _data  like ? ");
        return sb.toString();
    }

    /**
     * Runs the MediaStore query through an AsyncTask: onPreExecute and onPostExecute run on the
     * main thread and doInBackground on a worker, so SongList is filled and sorted before the
     * adapter that shows it is created. It must be started from the main thread.
     */
    private void queryForSongsInTheBg(final Uri songUri, final String selection, final String[] selectionArgs) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                loadSongsInBackground(params);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                showLoadedSongs(aVoid);
            }

            // Hides the progress bar only while the fragment has a view, then builds a new
            // SongAdapter over the loaded SongList and sets it on recyclerView, replacing any
            // earlier adapter.
            private void showLoadedSongs(Void aVoid) {
                super.onPostExecute(aVoid);
                if (getView() != null) {
                    getView().findViewById(R.id.querySongsProgressBar).setVisibility(View.GONE);
                }
                songAdapter = new SongAdapter(activity, SongList, listener);
                recyclerView.setAdapter(songAdapter);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Each load fills a fresh list, so a view made again lists every song once and
                // the worker never changes the list an adapter shows.
                SongList = new ArrayList<>();
                if (getView() != null) {
                    getView().findViewById(R.id.querySongsProgressBar).setVisibility(View.VISIBLE);
                }
            }

            @WorkerThread
            private void loadSongsInBackground(Void[] params) {
                // If the fragment is not attached, nothing is queried or sorted, and SongList
                // stays empty.
                if (activity != null && isAdded()) {
                    // Each column here is read back below by name through getColumnIndex, so a
                    // column dropped from this list would make its read fail.
                    String[] projection = {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.DATE_ADDED,
                            MediaStore.Audio.AudioColumns.YEAR
                    };
                    // No sort order is asked of the provider; the order comes from the stored sort
                    // option applied after the rows are read.
                    Cursor musicCursor = activity.getContentResolver().query(songUri, projection, selection, selectionArgs, null);
                    if (musicCursor != null) {
                        // moveToFirst is false for a query with no rows, so no model is added and
                        // the cursor is still closed below.
                        if (musicCursor.moveToFirst()) {
                            do {
                                long thisId = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                                String thisTitle = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                                String thisArtist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                                String thisAlbum = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                                Long thisDuration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                                String thisData = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                                Long thisAlbumId = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                                // Date added is read as text, so sortDateAdded compares these
                                // values with String.compareTo.
                                String thisDateAdded = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                                Integer thisYear = musicCursor.getInt(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR));
                                // The artwork URI is the album-art base with the album id appended
                                // as a path segment; for album id 42 it ends in "/albumart/42".
                                // Its string form goes into the model.
                                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                                Uri albumUri = ContentUris.withAppendedId(sArtworkUri, thisAlbumId);
                                String albumUrl = String.valueOf(albumUri);
                                SongInfoModel model = new SongInfoModel(thisId, thisTitle, thisArtist, thisDateAdded, thisAlbum, thisYear, thisDuration, thisData, thisAlbumId, albumUrl);
                                SongList.add(model);
                            }
                            while (musicCursor.moveToNext());
                        }
                        musicCursor.close();
                    }
                    // Sorts by the stored option 0 to 5, matching the order of the sort dialog's
                    // items; any other value leaves the query's order. Each sort method also
                    // writes its option back to storage, which here stores the same value again.
                    if (storage.getSortOptionSongFrag() == 0)
                        sortAscending(0);
                    else if (storage.getSortOptionSongFrag() == 1)
                        sortDescending(1);
                    else if (storage.getSortOptionSongFrag() == 2)
                        sortArtist(2);
                    else if (storage.getSortOptionSongFrag() == 3)
                        sortAlbum(3);
                    else if (storage.getSortOptionSongFrag() == 4)
                        sortDateAdded(4);
                    else if (storage.getSortOptionSongFrag() == 5)
                        sortYear(5);
                }
            }
        }.execute();
    }

    /**
     * Sorts SongList in place by album, A to Z, ignoring case by comparing lower-cased names, and
     * stores the option. It runs on the worker thread during a load and on the main thread from
     * the sort dialog. A null model or album compares equal to any other, and Collections.sort
     * keeps equal items in their previous relative order.
     */
    private void sortAlbum(int storedSortOption) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel songInfoModel, SongInfoModel other) {
                if (songInfoModel != null && other != null && songInfoModel.getAlbum() != null && other.getAlbum() != null) {
                    return songInfoModel.getAlbum().toLowerCase().compareTo(other.getAlbum().toLowerCase());
                }
                return 0;
            }
        });
        storage.setSortOptionSongFrag(storedSortOption);
    }

    /**
     * Same as sortAlbum but by artist name, lower-cased, A to Z; option 2.
     */
    private void sortArtist(int storedSortOption) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel songInfoModel, SongInfoModel other) {
                if (songInfoModel != null && other != null && songInfoModel.getArtistName() != null && other.getArtistName() != null) {
                    return songInfoModel.getArtistName().toLowerCase().compareTo(other.getArtistName().toLowerCase());
                } else return 0;
            }
        });
        storage.setSortOptionSongFrag(storedSortOption);
    }

    /**
     * Sorts by song title, lower-cased, A to Z; option 0.
     */
    private void sortAscending(int storedSortOption) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel songInfoModel, SongInfoModel other) {
                if (songInfoModel != null && other != null && songInfoModel.getSongName() != null && other.getSongName() != null) {
                    return songInfoModel.getSongName().toLowerCase().compareTo(other.getSongName().toLowerCase());
                } else return 0;
            }
        });
        storage.setSortOptionSongFrag(storedSortOption);
    }

    /**
     * Newest first, because other is compared to songInfoModel rather than the reverse. Pairs with
     * a null date compare as equal.
     */
    private void sortDateAdded(int storedSortOption) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel songInfoModel, SongInfoModel other) {
                if (other != null && songInfoModel != null && other.getDate_added() != null && songInfoModel.getDate_added() != null) {
                    return other.getDate_added().compareTo(songInfoModel.getDate_added());
                } else return 0;
            }
        });
        storage.setSortOptionSongFrag(storedSortOption);
    }

    /**
     * Titles Z to A, because, as in sortDateAdded, other is compared to songInfoModel rather than
     * the reverse.
     */
    private void sortDescending(int storedSortOption) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel songInfoModel, SongInfoModel other) {
                if (other != null && songInfoModel != null && other.getSongName() != null && songInfoModel.getSongName() != null) {
                    return other.getSongName().toLowerCase().compareTo(songInfoModel.getSongName().toLowerCase());
                } else return 0;
            }
        });
        storage.setSortOptionSongFrag(storedSortOption);
    }

    /**
     * Latest year first, using Integer.compareTo with the arguments reversed; for years 1999 and
     * 2005, 2005 comes first.
     */
    private void sortYear(int storedSortOption) {
        Collections.sort(SongList, new Comparator<SongInfoModel>() {
            @Override
            public int compare(SongInfoModel songInfoModel, SongInfoModel other) {
                if (other != null && songInfoModel != null && other.getYear() != null && songInfoModel.getYear() != null) {
                    return other.getYear().compareTo(songInfoModel.getYear());
                } else return 0;
            }
        });
        storage.setSortOptionSongFrag(storedSortOption);
    }

    /**
     * Starts multi-selection with fresh lists, shows the arc menu, flips the model's selected
     * flag, tints the row when it is selected and records model, row and position as the first
     * entries.
     */
    @Override
    public void OnLongClick(SongInfoModel model, int layoutPosition, LinearLayout linearLayout) {
        // While a selection is open, a long click toggles the song as a tap does.
        if (isSelectInit) {
            onClick(model, layoutPosition, linearLayout);
            return;
        }
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        model.setSelected(!model.isSelected());
        linearLayout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
        longClickSelectedList.add(model);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(layoutPosition);
    }

    /**
     * Wraps the single model in a list so it can take the shared playlist path of SongMenuOptions;
     * any exception from loading playlists or adding shows the no-queue toast instead of
     * propagating.
     */
    @Override
    public void addToPlaylist(SongInfoModel model) {
        ArrayList<SongInfoModel> infoModelsForSingleSelectOption = new ArrayList<>();
        try {
            infoModelsForSingleSelectOption.add(model);
            playlistfull = songMenuOptions.getPlaylist();
            songMenuOptions.addToPlaylist(infoModelsForSingleSelectOption, playlistfull, false);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.No_playing_queue_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes one song by passing one-element position and model lists, with SongList and
     * songAdapter, to SongMenuOptions.deleteFile, the same call the multi-select delete makes with
     * the whole selection.
     */
    @Override
    public void deleteSong(SongInfoModel model, int adapterPosition) {
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<SongInfoModel> songInfoModels = new ArrayList<>();
        songInfoModels.add(model);
        positions.add(adapterPosition);
        songMenuOptions.deleteFile(activity, model, positions, songInfoModels, SongList, songAdapter, null);
    }

    @Override
    public void editTags(SongInfoModel model) {
        songMenuOptions.editTags(activity, model);
    }

    /**
     * Sets a vertical LinearLayoutManager, then starts the first load; by this point onCreateView
     * has set recyclerView and storage, which querySongs and the load use.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        querySongs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 2 comes from setRingtone's write-settings screen.
        if (requestCode == 2) {
            // Either result only shows a toast; no ringtone is set from here.
            if (resultCode == Activity.RESULT_OK)
                Toast.makeText(activity, R.string.Done, Toast.LENGTH_SHORT).show();
            if (resultCode == Activity.RESULT_CANCELED)
                Toast.makeText(activity, R.string.Set_ringtone_again, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If the host is not an AppCompatActivity, activity keeps its previous value.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    /**
     * Outside selection mode, plays the tapped song; layoutPosition indexes SongList, or the
     * adapter's own SongList while it shows search results, so the matching list is passed. In
     * selection mode, flips the model's flag, sets the row tint and adds the entry to or removes
     * it from all three selection lists.
     */
    @Override
    public void onClick(SongInfoModel model, int layoutPosition, LinearLayout linearLayout) {
        if (!isSelectInit) {
            if (model != null) {
                if (!songAdapter.isSearch)
                    ((MainActivity) activity).playAudio(layoutPosition, SongList, model, true);
                else
                    ((MainActivity) activity).playAudio(layoutPosition, songAdapter.SongList, model, true);
            }
        } else {
            model.setSelected(!model.isSelected());
            linearLayout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
            if (model.isSelected()) {
                longClickSelectedList.add(model);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(layoutPosition);
            } else {
                longClickSelectedList.remove(model);
                selectedLinearLayouts.remove(linearLayout);
                // The cast to Integer picks remove(Object), which removes the entry equal to the
                // position; without it, a tap on row 3 would remove the fourth entry of the list
                // instead.
                layoutPositions.remove((Integer) layoutPosition);
            }

        }
    }

    /**
     * Called because onCreateView turns on the options menu with setHasOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_song_frag, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the layout, finds the shuffle button, arc menu, its four action buttons and the
     * list, creates the storage and menu helpers from activity, which onAttach has set by then,
     * and wires every button. Nothing is loaded here; onActivityCreated starts the query.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.songs_activity, container, false);
        // Without this call the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
        // callbacks.
        setHasOptionsMenu(true);
        shuffleSongAtOnce = v.findViewById(R.id.shuffleAllButton);
        shuffleSongAtOnce.setText(R.string.Shuffle_all);
        arcMenu = v.findViewById(R.id.arcMenu);
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = v.findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = v.findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = v.findViewById(R.id.deletedSelected);
        playSelected = v.findViewById(R.id.playSelected);
        recyclerView = v.findViewById(R.id.recyclerView);
        listener = this;
        storage = new StorageUtil(activity);
        songMenuOptions = new SongMenuOptions(activity);
        shuffleSongAtOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Toast.makeText(activity, R.string.Shuffled_Toast, Toast.LENGTH_SHORT).show();
                    Random rand = new Random();
                    // Picks a random start index in [0, size) and plays the whole SongList from
                    // it; with an empty list nextInt throws and the empty catch swallows it, so
                    // only the toast appears.
                    int index = rand.nextInt(SongList.size());
                    ((MainActivity) activity).playAudio(index, SongList, SongList.get(index), false);
                    // After 200 ms, broadcasts the shuffle-on action locally and stores shuffle as
                    // on, skipping both if activity is null.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                Intent broadcastIntent = new Intent("com.pelnotra.musicana.ACTION_PLAY_SHUFFLE_ALL");
                                broadcastIntent.putExtra("ShuffleStatus", "on");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
                                Songs.this.storage.setShuffleStatus(true);
                            }
                        }
                    }, 200);

                } catch (Exception ignored) {
                }
            }
        });
        // Ends selection mode and hands the selected rows, models and arc menu to
        // MainActivity.deSelectLayouts.
        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSelectInit = false;
                ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the selection starting at its first song and ends selection mode, then 200
                // ms later refreshes the main activity's sliding pager adapter when it has one;
                // any exception from that refresh is ignored.
                if (!longClickSelectedList.isEmpty()) {
                    ((MainActivity) activity).playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (((MainActivity) activity).slidingUpViewpager.getAdapter() != null)
                                    ((MainActivity) activity).slidingUpViewpager.getAdapter().notifyDataSetChanged();
                            } catch (Exception ignored) {
                            }
                        }
                    }, 200);
                } else
                    Toast.makeText(activity, R.string.No_songs_to_play, Toast.LENGTH_SHORT).show();
            }
        });
        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    // Uses the multi-select playlist variants of SongMenuOptions, then ends
                    // selection mode as the other buttons do.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, true);
                    isSelectInit = false;
                    ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else
                    Toast.makeText(activity, R.string.No_songs_to_add, Toast.LENGTH_SHORT).show();
            }
        });
        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    // Passes no single model, the collected layout positions and the selected
                    // models to deleteFile, together with SongList and the adapter.
                    songMenuOptions.deleteFile(activity, null, layoutPositions, longClickSelectedList, SongList, songAdapter, null);
                    isSelectInit = false;
                    ((MainActivity) activity).deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else
                    Toast.makeText(activity, R.string.No_songs_to_delete, Toast.LENGTH_SHORT).show();
            }
        });
        return v;
    }

    /**
     * Handles the sort, equalizer, identify and settings menu items and returns the superclass
     * result in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sortOrderOption) {
            sortItemList = new String[]{getString(R.string.Ascending), getString(R.string.Descending),
                    getString(R.string.Artists_heading), getString(R.string.Albums_heading), getString(R.string.Date_added), getString(R.string.Year)};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The dialog preselects the stored option; a choice sorts in place the list the
            // adapter already holds and calls notifyDataSetChanged, so no new adapter is needed.
            // Indices 0 to 5 follow sortItemList's order.
            builder.setSingleChoiceItems(sortItemList, storage.getSortOptionSongFrag(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {
                        sortAscending(i);
                        if (songAdapter != null) songAdapter.notifyDataSetChanged();
                    } else if (i == 1) {
                        sortDescending(i);
                        if (songAdapter != null) songAdapter.notifyDataSetChanged();
                    } else if (i == 2) {
                        sortArtist(i);
                        if (songAdapter != null) songAdapter.notifyDataSetChanged();
                    } else if (i == 3) {
                        sortAlbum(i);
                        if (songAdapter != null) songAdapter.notifyDataSetChanged();
                    } else if (i == 4) {
                        sortDateAdded(i);
                        if (songAdapter != null) songAdapter.notifyDataSetChanged();
                    } else if (i == 5) {
                        sortYear(i);
                        if (songAdapter != null) songAdapter.notifyDataSetChanged();
                    }
                    dialogInterface.dismiss();
                }
            });
            builder.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
            dialog.show();
        } else if (item.getItemId() == R.id.equalizerOption) {
            // Equalizer choice 1 opens the in-app equalizer; any other value opens the system
            // audio effect panel when an activity resolves the intent, otherwise a toast. Request
            // code 12345 is not matched in onActivityResult.
            if (storage.getEqualizerChoice() == 1) {
                Intent intent = new Intent(activity, MusicanaEqualizer.class);
                startActivity(intent);
            } else {
                Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                if (i.resolveActivity(activity.getPackageManager()) != null) {
                    startActivityForResult(i, 12345);
                } else {
                    Toast.makeText(activity, getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (item.getItemId() == R.id.identifySongOption) {
            Intent intent = new Intent(activity, SongIdentificationActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.settingsOption) {
            Intent intent = new Intent(activity, SettingsActivity.class);
            startActivity(intent);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Plays like a tap outside selection mode, choosing SongList or the adapter's search list the
     * same way, but without checking model or selection mode.
     */
    @Override
    public void playNow(SongInfoModel model, int layoutPosition) {
        if (!songAdapter.isSearch)
            ((MainActivity) activity).playAudio(layoutPosition, SongList, model, true);
        else
            ((MainActivity) activity).playAudio(layoutPosition, songAdapter.SongList, model, true);
    }

    /**
     * Builds the selection and arguments from the stored folder paths, the folder filter switch
     * and the duration filter, stored in seconds, then starts the background load. With no folders
     * stored and no duration filter, selection stays null and every row of the external audio URI
     * is read.
     */
    @SuppressLint("LongLogTag")
    public void querySongs() {
        String[] selectionArgs = null;
        // folderPaths holds the stored paths, or null when none are stored.
        folderPaths = null;
        // folderPaths becomes non-null only when at least one path is stored, so the branches
        // below that require it see length 1 or more and makePlaceholders gets 0 or more.
        if (storage.loadFolderPaths() != null && !storage.loadFolderPaths().isEmpty()) {
            folderPaths = storage.loadFolderPaths().toArray(new String[storage.loadFolderPaths().size()]);
        }
        String selection = null;
        // One slot for the duration argument plus one per folder path; zero when no paths are
        // stored.
        String[] durationAndFolderArgs = new String[folderPaths == null ? 0 : (folderPaths.length + 1)];
        Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // && binds tighter than ||, so this reads as "folders stored, or a duration filter set".
        if (storage.loadFolderPaths() != null && !storage.loadFolderPaths().isEmpty() || storage.getDurationFilter() > 0) {
            // Seconds to milliseconds: a filter of 30 gives 30000, compared against the duration
            // column.
            int durationInMillis = 1000 * storage.getDurationFilter();
            // When both filters apply and the folder filter switch is on, both narrow the list.
            if (storage.getfolderFilterSwitchStatus() && folderPaths != null && storage.getDurationFilter() > 0) {
                // With a 30 s filter and two paths, the selection is "( duration >= ? ) AND (
                // _data like ? OR _data like ? )" and the arguments are "30000" followed by the
                // two paths in stored order.
                selection = "( duration >=  ?  ) AND ( " + makePlaceholders(folderPaths.length - 1) + " ) ";
                durationAndFolderArgs[0] = String.valueOf(durationInMillis);
                for (int i = 1; i <= folderPaths.length; i++) {
                    durationAndFolderArgs[i] = folderPaths[i - 1];
                }
                selectionArgs = durationAndFolderArgs;
            } else if (storage.getfolderFilterSwitchStatus() && folderPaths != null) {
                selection = makePlaceholders(folderPaths.length - 1);
                // The paths are bound to the LIKE placeholders as stored, one per placeholder.
                selectionArgs = folderPaths;
            } else if (storage.getDurationFilter() > 0) {
                selection = "duration >=  ? ";
                selectionArgs = new String[]{String.valueOf(durationInMillis)};
            } else {
                // Folders are stored but their filter is off: every song.
                selection = MediaStore.Audio.Media.DATA + " like ? ";
                selectionArgs = new String[]{"%"};
            }
        }
        queryForSongsInTheBg(songUri, selection, selectionArgs);
    }

    /**
     * From Android M on, setting the ringtone needs the write-settings permission; without it the
     * system settings screen for this package opens and its result comes back with request code 2.
     * Below M the ringtone is set without a toast.
     */
    @Override
    public void setRingtone(SongInfoModel model) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(activity)) {
                songMenuOptions.setRingtone(model);
                Toast.makeText(activity, R.string.Ringtone_set, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(intent, 2);
            }
        } else {
            songMenuOptions.setRingtone(model);
        }
    }

    /**
     * Delegates sharing of the one song to SongMenuOptions.
     */
    @Override
    public void shareSong(SongInfoModel model) {
        songMenuOptions.shareSong(model);
    }

    public void updateSongs() {
        // Clears SongList right away, tells the adapter, and re-queries 200 ms later. In between,
        // the current adapter shows the emptied list.
        if (activity != null && isAdded()) {
            SongList.clear();
            if (songAdapter != null) songAdapter.notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // querySongs reads the filters again, so settings changed since the last load
                    // apply, and its onPreExecute swaps in a new SongList that the next adapter
                    // will show.
                    querySongs();
                }
            }, 200);
        }
    }
}
