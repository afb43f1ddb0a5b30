/*
 * Shows a list of playlists: three built-in entries followed by every playlist row the MediaStore
 * returns for external storage. An AsyncTask loads them off the main thread, and its onPostExecute
 * shows them through a PlaylistsAdapter in a fast-scroll RecyclerView. onCreateView must run
 * before any load finishes, because that is where the RecyclerView the adapter is set on gets its
 * value. onActivityCreated starts the first load, updatePlaylist reruns it, and SearchedPlaylists
 * shows a caller's list without touching the loaded one. The options menu opens an equalizer, song
 * identification or settings.
 */
package com.pelnotra.musicana.views.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.PlaylistsModel;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.views.activity.SettingsActivity;
import com.pelnotra.musicana.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.views.adapters.PlaylistsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class Playlists extends Fragment {
    /**
     * Holds the list the current adapter shows after a load; onPostExecute replaces the reference
     * with the task's list, while updatePlaylist clears it in place.
     */
    public ArrayList<PlaylistsModel> playlists = new ArrayList<>();
    private FastScrollRecyclerView recyclerView_playlist;
    private PlaylistsAdapter playlistsAdapter;
    private static final String TAG = "Playlists";

    /**
     * Each call builds and starts a new task; if two loads overlap, each sets its own adapter when
     * done, so the one that finishes last is what stays shown.
     */
    private void queryforPlaylistInBG() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // Each load fills its own list, which only onPostExecute hands over, so a view made
            // again or a refresh lists every playlist once and no adapter's list changes under it.
            private final ArrayList<PlaylistsModel> loaded = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                return queryPlaylists(voids);
            }

            protected Void queryPlaylists(Void... voids) {
                // getString and getActivity need an attached fragment, so a detached fragment adds
                // nothing and the list stays empty; onPostExecute still builds an adapter.
                if (getActivity() != null && Playlists.this.isAdded()) {
                    String recentlyAdded = getString(R.string.Recently_added);
                    String recentlyPlayed = getString(R.string.Recently_played);
                    String mostPlayed = getString(R.string.Most_played);

                    // The built-in entries take ids 0, 1 and 2 and are added before any cursor
                    // row, so with two stored playlists the list holds five entries, the built-ins
                    // first.
                    PlaylistsModel recentlyAddedPlaylist = new PlaylistsModel(recentlyAdded, 0);
                    loaded.add(recentlyAddedPlaylist);

                    PlaylistsModel recentlyPlayedPlaylist = new PlaylistsModel(recentlyPlayed, 1);
                    loaded.add(recentlyPlayedPlaylist);

                    PlaylistsModel mostPlayedPlaylist = new PlaylistsModel(mostPlayed, 2);
                    loaded.add(mostPlayedPlaylist);

                    // With every argument null the query returns all columns and all rows in the
                    // provider's default order, and the list keeps that order.
                    Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                    String[] projection = null;
                    String selection = null;
                    String selectionArgs[] = null;
                    String sortOrder = null;

                    Cursor cursor = getActivity().getContentResolver().query(playlistUri, projection, selection, selectionArgs, sortOrder);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {

                            do {
                                // Both columns can be looked up because a null projection returns
                                // every column; the lookup is repeated for each row.
                                long playlistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                                String playlistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));

                                PlaylistsModel playlist = new PlaylistsModel(playlistName, playlistId);
                                loaded.add(playlist);
                            } while (cursor.moveToNext());
                        }
                        // Closing here frees the cursor whether or not it had any rows, since
                        // moveToFirst only guards the loop.
                        cursor.close();
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            // Runs on the main thread through onPostExecute; each run hands over the list it
            // filled and wraps it in a fresh adapter.
            protected void setPlaylistAdapter(Void aVoid) {
                super.onPostExecute(aVoid);
                playlists = loaded;
                // The adapter is built over the same list object as the playlists field, so a
                // later clear() in updatePlaylist empties what this adapter shows too.
                playlistsAdapter = new PlaylistsAdapter(getContext(), playlists);
                recyclerView_playlist.setAdapter(playlistsAdapter);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                setPlaylistAdapter(aVoid);
            }
        };
        task.execute();
    }

    /**
     * Leaves the playlists field unchanged, so the next load or updatePlaylist brings back the
     * full list; recyclerView_playlist must already be set by onCreateView.
     */
    public void SearchedPlaylists(ArrayList<PlaylistsModel> searchedPlaylists) {
        playlistsAdapter = new PlaylistsAdapter(getContext(), searchedPlaylists);
        recyclerView_playlist.setAdapter(playlistsAdapter);
        playlistsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        queryforPlaylistInBG();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_playlist_frag, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playlist_activity, container, false);
        // Asks the host to call onCreateOptionsMenu, which inflates the equalizer, song
        // identification and settings items handled below.
        setHasOptionsMenu(true);

        recyclerView_playlist = view.findViewById(R.id.recyclerView_playlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView_playlist.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An equalizer choice of 1 opens the app's own equalizer; any other value tries the
        // system's audio effect panel instead.
        if (item.getItemId() == R.id.equalizerOption) {
            StorageUtil storageUtil = new StorageUtil(getContext());
            if (storageUtil.getEqualizerChoice() == 1) {
                Intent intent = new Intent(getActivity(), MusicanaEqualizer.class);
                startActivity(intent);
            } else {

                // check if OS has built-in equalizer
                Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);

                // resolveActivity returns null when no installed activity handles the panel
                // intent, and then a toast is shown instead of starting anything.
                if (effects.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(effects, 12345);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.No_built_in_equalizer),
                            Toast.LENGTH_SHORT).show();
                }

            }
        } else if (item.getItemId() == R.id.identifySongOption) {
            startActivity(new Intent(getContext(), SongIdentificationActivity.class));

        } else if (item.getItemId() == R.id.settingsOption) {
            startActivity(new Intent(getContext(), SettingsActivity.class));
        }
        // Every branch falls through to here, so the value the host gets is always the superclass
        // result, whichever item was chosen.
        return super.onOptionsItemSelected(item);
    }

    public void updatePlaylist() {
        // Skips the reload while detached, since the query needs the activity's content resolver
        // and getString to build the built-in names.
        if (getActivity() != null && Playlists.this.isAdded()) {
            // The shown list is emptied at once; the query fills a fresh one with the three
            // built-in entries and the MediaStore playlists.
            playlists.clear();
            queryforPlaylistInBG();
            // This runs at once, before the background query finishes; the new list shows when
            // onPostExecute sets the new adapter.
            if (playlistsAdapter != null) playlistsAdapter.notifyDataSetChanged();
        }
    }
}
