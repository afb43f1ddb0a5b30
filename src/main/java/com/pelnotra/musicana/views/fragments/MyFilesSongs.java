/*
 * Shows the audio files of one folder, whose path comes in the "parentPath" argument, as a
 * title-sorted list, and lets the user play, shuffle, select, delete, tag, share or ring them.
 * Each file found on disk is matched to its MediaStore row on a background task, and the finished
 * list is handed to a new SongAdapter on the main thread. A tap plays from that song, while a long
 * click opens a selection mode; the selection lives in three parallel lists that the tap handler
 * and the arc-menu buttons share. The back key pops the child back stack and then shows the folder
 * list of My_Files again.
 */
package com.pelnotra.musicana.views.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.PlaylistsModel;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.presenters.SongClickListener;
import com.pelnotra.musicana.utils.SongMenuOptions;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.activity.MainActivity;
import com.pelnotra.musicana.views.adapters.SongAdapter;
import com.sa90.materialarcmenu.ArcMenu;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class MyFilesSongs extends Fragment implements SongClickListener {
    /**
     * These four buttons sit inside the arc menu, which is only made visible by OnLongClick, so
     * their handlers run after the selection lists exist.
     */
    private FloatingActionButton closeMultiSelImage, addSelectedToPlaylist, deletedSelected, playSelected;
    private FastScrollRecyclerView recyclerView;
    private ProgressBar querySongsProgressBar;
    private ArcMenu arcMenu;
    private Button shuffleSongAtOnce;
    private StorageUtil storage;
    /**
     * Holds the files of the last load; listFiles leaves it null when the path is not a readable
     * directory.
     */
    private File[] list = null;
    private MainActivity mainActivity;
    private SongMenuOptions songMenuOptions;
    private SongAdapter songAdapter;
    private SongClickListener listener;
    private String parentPath;
    /**
     * longClickSelectedList, selectedLinearLayouts and layoutPositions stay null until the first
     * long click creates them.
     */
    private ArrayList<SongInfoModel> songList = new ArrayList<>(), longClickSelectedList;
    private ArrayList<PlaylistsModel> playlistfull = new ArrayList<>();
    private boolean isSelectInit = false;
    private ArrayList<LinearLayout> selectedLinearLayouts;
    private ArrayList<Integer> layoutPositions;

    /**
     * The path must be set before the call; the task reads songList on the main thread only in
     * onPostExecute, after doInBackground has filled it.
     */
    private void displayFolderFilesInBG(final String path) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Each load fills a fresh list, so a view made again lists every song once and
                // the worker never changes the list an adapter shows.
                songList = new ArrayList<>();
                querySongsProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (isAdded() && getContext() != null) {
                    File dir = new File(path);
                    // A null or empty result skips the whole loop, so the adapter gets an empty
                    // list.
                    list = dir.listFiles(new AudioFilter());
                    if (list != null && list.length != 0) {
                        for (int i = 0; i < list.length; i++) {
                            try {
                                String filename = list[i].getCanonicalPath();
                                // One query per file, matching the DATA column exactly against the
                                // canonical path; a file MediaStore has not indexed, or stores
                                // under another form of its path, returns no row and adds nothing.
                                Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        new String[]{MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.DURATION,
                                                MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.AudioColumns.DATE_ADDED, MediaStore.Audio.AudioColumns.YEAR},
                                        MediaStore.Audio.AudioColumns.DATA + " = ?",
                                        new String[]{filename}, null);

                                if (cursor != null) {
                                    if (cursor.moveToFirst()) {
                                        do {
                                            String songTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                                            String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                                            Long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                                            Long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                                            String dateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATE_ADDED));
                                            Integer year = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR));
                                            Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
                                            Uri imageUri = ContentUris.withAppendedId(albumArtUri, albumId);
                                            String albumArt = imageUri.toString();

                                            SongInfoModel songInfoModel = new SongInfoModel(id, songTitle, artistName, dateAdded, null
                                                    , year, duration.longValue(), path, albumId, albumArt);

                                            songList.add(songInfoModel);

                                        } while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                }
                            } catch (Exception e) {
                            }
                        }

                        // Titles compare without regard to case, so "beta" follows "Alpha"; a null
                        // model or title compares equal to anything and keeps its relative place.
                        Collections.sort(songList, new Comparator<SongInfoModel>() {
                            @Override
                            public int compare(SongInfoModel o1, SongInfoModel o2) {
                                if (o1 != null && o2 != null && o1.getSongName() != null && o2.getSongName() != null)
                                    return o1.getSongName().toLowerCase().compareTo(o2.getSongName().toLowerCase());
                                return 0;
                            }
                        });
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // A new adapter is made on every load, and the listener is this fragment, so row
                // taps come back to onClick and OnLongClick.
                songAdapter = new SongAdapter(getContext(), songList, listener);

                recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(mainActivity, R.anim.layout_animation_from_bottom));

                recyclerView.setAdapter(songAdapter);
                querySongsProgressBar.setVisibility(View.GONE);
            }
        }.execute();
    }


    public class AudioFilter implements FileFilter {
        /**
         * A file passes if its lower-cased name ends with any of these suffixes, so "Song.MP3" is
         * accepted but a ".mid" file is not.
         */
        private String[] extension = {".aac", ".mp3", ".wav", ".ogg", ".midi", ".3gp", ".mp4", ".m4a", ".amr", ".flac"};

        @Override
        public boolean accept(File pathname) {
            for (String ext : extension) {
                if (pathname.getName().toLowerCase().endsWith(ext)) {
                    return true;
                }
            }
            return false;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.songs_activity, container, false);
        // The host must be a MainActivity, because playback and deselection go through it.
        mainActivity = (MainActivity) getActivity();
        listener = MyFilesSongs.this;

        final Bundle bundle = getArguments();
        if (bundle != null) {
            parentPath = bundle.getString("parentPath");
        }

        // This is the same view that shuffleSongAtOnce finds below, read once as a TextView for
        // its label.
        final TextView shuffleAllText = view.findViewById(R.id.shuffleAllButton);
        shuffleAllText.setText(getString(R.string.Shuffle_all));

        storage = new StorageUtil(getContext());
        shuffleSongAtOnce = view.findViewById(R.id.shuffleAllButton);
        arcMenu = view.findViewById(R.id.arcMenu);
        arcMenu.setVisibility(View.GONE);
        closeMultiSelImage = view.findViewById(R.id.closeMultiSelImage);
        addSelectedToPlaylist = view.findViewById(R.id.addSelectedToPlaylist);
        deletedSelected = view.findViewById(R.id.deletedSelected);
        playSelected = view.findViewById(R.id.playSelected);
        recyclerView = view.findViewById(R.id.recyclerView);
        querySongsProgressBar = view.findViewById(R.id.querySongsProgressBar);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);

        songMenuOptions = new SongMenuOptions(getContext());

        querySongsProgressBar.setVisibility(View.VISIBLE);

        // The root view must hold focus to receive the back key in its key listener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The folder list is shown again 100 ms later, after the pop below has removed
                    // this fragment.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            My_Files.DisplayRecyclerView();
                        }
                    }, 100L);
                    // Popping with a null name and the inclusive flag clears every entry on this
                    // manager's back stack; returning true keeps the activity from handling the
                    // same back press.
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return true;
                }
                return false;
            }
        });

        shuffleSongAtOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Toast.makeText(getContext(), getString(R.string.Shuffled_Toast), Toast.LENGTH_SHORT).show();
                    Random rand = new Random();
                    // The index falls in 0 to size minus one, for example 0 to 9 for ten songs; an
                    // empty list makes nextInt throw, which the catch swallows, so nothing plays
                    // after the toast.
                    int randomPosition = rand.nextInt(songList.size());

                    mainActivity.playAudio(randomPosition, songList, (songList.get(randomPosition)), false);

                    final Handler handler = new Handler();
                    // Playback starts first; 200 ms later the shuffle-on broadcast is sent and the
                    // shuffle flag is stored.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("com.pelnotra.musicana.ACTION_PLAY_SHUFFLE_ALL");
                            intent.putExtra("ShuffleStatus", "on");
                            LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(intent);
                            storage.setShuffleStatus(true);
                        }
                    }, 200);

                } catch (Exception e) {
                }

            }
        });

        closeMultiSelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelectInit = false;
                // Leaving selection mode first makes later taps play again rather than toggle.
                mainActivity.deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
            }
        });

        playSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    // Playback starts at the first song selected and follows the order of
                    // selection.
                    mainActivity.playAudio(0, longClickSelectedList, longClickSelectedList.get(0), true);
                    isSelectInit = false;
                    mainActivity.deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else
                    Toast.makeText(getContext(), getString(R.string.No_songs_to_play), Toast.LENGTH_SHORT).show();
            }
        });

        addSelectedToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    // The playlists are fetched fresh before the selected songs are added to one
                    // of them.
                    playlistfull = songMenuOptions.getPlaylistForMultiSelect();
                    songMenuOptions.addToPlaylistForMultiSelect(longClickSelectedList, playlistfull, true);
                    isSelectInit = false;
                    mainActivity.deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else
                    Toast.makeText(getContext(), getString(R.string.No_songs_to_add), Toast.LENGTH_SHORT).show();
            }
        });

        deletedSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!longClickSelectedList.isEmpty()) {
                    // The adapter positions noted at selection time, the full list and the adapter
                    // go along so that deleteFile can work on the shown rows as well as the files.
                    songMenuOptions.deleteFile(getActivity(), null, layoutPositions, longClickSelectedList, songList, songAdapter, null);
                    isSelectInit = false;
                    mainActivity.deSelectLayouts(selectedLinearLayouts, longClickSelectedList, arcMenu);
                } else
                    Toast.makeText(getContext(), getString(R.string.No_songs_to_delete), Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one setRingtone uses when it sends the user to the write-settings
        // screen.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getContext(), getString(R.string.Done), Toast.LENGTH_SHORT).show();
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getContext(), getString(R.string.Set_ringtone_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts here on every activity creation, using the path read in onCreateView.
        displayFolderFilesInBG(parentPath);
    }

    @Override
    public void onClick(SongInfoModel model, int position, LinearLayout linearLayout) {
        // Outside selection mode a tap plays the list from the tapped song; inside it, the tap
        // toggles the song and its highlight.
        if (!isSelectInit)
            mainActivity.playAudio(position, songList, model, true);
        else {
            model.setSelected(!model.isSelected());
            linearLayout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);

            if (model.isSelected()) {
                // The model, its row and its position are added or removed together to keep the
                // three lists aligned.
                longClickSelectedList.add(model);
                selectedLinearLayouts.add(linearLayout);
                layoutPositions.add(position);
            } else {
                longClickSelectedList.remove(model);
                selectedLinearLayouts.remove(linearLayout);
                // Boxing makes remove(Object) drop the value; remove(int) would treat the position
                // as an index, so removing position 5 from a list of one would throw.
                layoutPositions.remove(Integer.valueOf(position));
            }
        }
    }

    @Override
    public void OnLongClick(SongInfoModel model, int position, LinearLayout linearLayout) {
        // A long click starts a fresh selection; while one is open, it toggles the song as a tap
        // does. The three lists hold the model, its row and its position at the same index.
        if (isSelectInit) {
            onClick(model, position, linearLayout);
            return;
        }
        // Fresh lists replace any from an earlier selection, so a closed selection leaves no
        // entries behind.
        longClickSelectedList = new ArrayList<>();
        selectedLinearLayouts = new ArrayList<>();
        layoutPositions = new ArrayList<>();
        arcMenu.setVisibility(View.VISIBLE);
        isSelectInit = true;
        model.setSelected(!model.isSelected());
        linearLayout.setBackgroundColor(model.isSelected() ? getResources().getColor(R.color.translucent_black2) : Color.TRANSPARENT);
        longClickSelectedList.add(model);
        selectedLinearLayouts.add(linearLayout);
        layoutPositions.add(position);
    }

    @Override
    public void editTags(SongInfoModel songInfoModel) {
        songMenuOptions.editTags(getActivity(), songInfoModel);
    }

    @Override
    public void addToPlaylist(SongInfoModel songInfoModel) {
        // The single song is wrapped in a list for addToPlaylist, which takes a list.
        ArrayList<SongInfoModel> infoModelArrayList = new ArrayList<>();
        infoModelArrayList.add(songInfoModel);
        playlistfull = songMenuOptions.getPlaylist();

        songMenuOptions.addToPlaylist(infoModelArrayList, playlistfull, false);
    }

    @Override
    public void playNow(SongInfoModel songInfoModel, int position) {
        mainActivity.playAudio(position, songList, songInfoModel, true);
    }

    @Override
    public void shareSong(SongInfoModel songInfoModel) {
        songMenuOptions.shareSong(songInfoModel);
    }

    @Override
    public void setRingtone(SongInfoModel model) {
        // From Marshmallow on, changing the ringtone needs the write-settings grant; without it
        // the user is sent to that screen for this package, and onActivityResult reports the
        // outcome.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getContext())) {
                songMenuOptions.setRingtone(model);
                Toast.makeText(getContext(), getString(R.string.Ringtone_set), Toast.LENGTH_SHORT).show();
            } else {
                Intent goToSettingIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(goToSettingIntent, 2);
            }

        } else
            songMenuOptions.setRingtone(model);
    }


    @Override
    public void deleteSong(SongInfoModel songInfoModel, int position) {
        // One-element lists let the single-song delete reuse the same deleteFile call as the
        // multi-select delete.
        ArrayList<Integer> positions = new ArrayList<>();
        ArrayList<SongInfoModel> infoModels = new ArrayList<>();
        infoModels.add(songInfoModel);
        positions.add(position);
        songMenuOptions.deleteFile(getActivity(), songInfoModel, positions, infoModels, songList, songAdapter, null);
    }
}
