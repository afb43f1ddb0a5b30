/*
 * Lists the device's music artists from the MediaStore in a RecyclerView and opens an artist's
 * songs when a row is tapped. onCreateView inflates the layout and sets up the RecyclerView, the
 * click listener and StorageUtil. onActivityCreated then starts an AsyncTask that replaces
 * ArtistList, reads the artist rows off the main thread and, once done, binds a new ArtistsAdapter
 * over the filled list. The sort order (0 for ascending, 1 for descending, by case-insensitive
 * name) is read from StorageUtil and written back to it, both while loading and from the
 * options-menu dialog. The same menu also opens the equalizer, song identification and settings
 * screens.
 */
package com.pelnotra.musicana.views.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.pelnotra.musicana.models.ArtistsModel;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.activity.ArtistSong;
import com.pelnotra.musicana.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.views.activity.SettingsActivity;
import com.pelnotra.musicana.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.views.adapters.ArtistsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Artists extends Fragment implements ArtistsAdapter.RecyclerItemClickListener {

    /**
     * Holds the rows of the latest load. Each load replaces it rather than clearing it, and the
     * sort methods reorder it in place.
     */
    public ArrayList<ArtistsModel> ArtistList = new ArrayList<>();
    public ArtistsAdapter artistsAdapter;
    final private static String TAG = "Artists";
    /**
     * Always this fragment, set in onCreateView and handed to each new ArtistsAdapter so that taps
     * reach onClickListener.
     */
    private ArtistsAdapter.RecyclerItemClickListener listener;
    private FastScrollRecyclerView recyclerView_artist;
    /**
     * Album count of the row being read; after a load it holds the last row's value.
     */
    private String NAlbums;
    /**
     * Created in onCreateView, which runs before onActivityCreated starts the load, so the
     * background query can read the saved sort option.
     */
    private StorageUtil storageUtil;
    /**
     * The two labels shown in the sort dialog; their indexes 0 and 1 match the stored sort option
     * values.
     */
    private String[] sortItemList;

    /**
     * Runs the query off the main thread, then swaps the result into the RecyclerView on the main
     * thread. The loading bar is touched only while the fragment's view exists.
     */
    private void queryforArtistsInBG() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Each load fills a fresh list, so a view made again lists every artist once and
                // the worker never changes the list an adapter shows.
                ArtistList = new ArrayList<>();

                if (getView() != null)
                    getView().findViewById(R.id.artistLoadingBar).setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                return queryArtists(voids);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Each finished load builds a new adapter over the ArtistList it filled and
                // replaces the old one on the RecyclerView.
                artistsAdapter = new ArtistsAdapter(getContext(), ArtistList, listener);
                // recyclerView_artist is assigned in onCreateView, so this step relies on the view
                // having been made before the load finishes.
                recyclerView_artist.setAdapter(artistsAdapter);
                if (getView() != null)
                    getView().findViewById(R.id.artistLoadingBar).setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * This runs on the background thread and always returns null. It does nothing if the fragment
     * is detached. Rows are appended to ArtistList, which onPreExecute made fresh for this
     * load.
     */
    private Void queryArtists(Void... voids) {
        if (getActivity() != null) {
            // Both checks must pass. A fragment with no activity, or one not added, yields an
            // empty list, and the empty adapter is still bound in onPostExecute.
            if (isAdded()) {
                //Here I am just querying for Artists
                Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                // A null projection returns every column; the columns used below are looked up by
                // name for each row.
                Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);

                // A null cursor or a cursor with no rows leaves ArtistList empty.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                            // The id is kept as a string and later sent to ArtistSong as the
                            // artist_id extra.
                            String id = cursor.getString(cursor.getColumnIndex("_id"));
                            NAlbums = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
                            String NSongs = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));
                            ArtistsModel artistModel = new ArtistsModel(artistName, id, NAlbums, NSongs);
                            //Now I am adding each artist to ArtistsList
                            ArtistList.add(artistModel);
                            //Re-apply the saved sort order
                            try {
                                // The list is re-sorted after every appended row, so it stays
                                // ordered as it grows. Any stored value other than 0 or 1 keeps
                                // the MediaStore order. Because the sort methods also save the
                                // option, each pass writes the same value back.
                                if (storageUtil.getSortOptionArtistFrag() == 0) {
                                    sortAscending(0);
                                } else if (storageUtil.getSortOptionArtistFrag() == 1) {
                                    sortDescending(1);
                                }
                            } catch (Exception ignored) {}
                        }
                        while(cursor.moveToNext());

                    }
                    // Closed only after every row has been read.
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Orders ArtistList from A to Z ignoring case, then saves sortOption. For the names "beta",
     * "Alpha", "Gamma" the result is Alpha, beta, Gamma. A null model or null name compares as
     * equal to anything. Any exception, including one from saving, is swallowed.
     */
    private void sortAscending(int sortOption){
        try {
            Collections.sort(ArtistList, new Comparator<ArtistsModel>() {
                @Override
                public int compare(ArtistsModel itemCurrent, ArtistsModel itemNext) {
                    if (itemCurrent != null && itemNext != null) {
                        if (itemCurrent.getArtistsName() != null && itemNext.getArtistsName() != null) {
                            //We don't consider case while sorting
                            return itemCurrent.getArtistsName().toLowerCase()
                                    .compareTo(itemNext.getArtistsName().toLowerCase());
                        } else
                            return 0;
                    } else
                        return 0;
                }
            });
            storageUtil.setSortOptionArtistFrag(sortOption);
        } catch (Exception ignored) {}
    }

    /**
     * Same as sortAscending with the operands swapped, giving Z to A order; for "beta", "Alpha",
     * "Gamma" it yields Gamma, beta, Alpha.
     */
    private void sortDescending(int sortOption) {
        try {
            Collections.sort(ArtistList, new Comparator<ArtistsModel>() {
                @Override
                public int compare(ArtistsModel itemCurrent, ArtistsModel itemNext) {
                    if (itemCurrent != null && itemNext != null) {
                        if (itemNext.getArtistsName() != null && itemCurrent.getArtistsName() != null) {
                            //We don't consider case while sorting
                            return itemNext.getArtistsName().toLowerCase()
                                    .compareTo(itemCurrent.getArtistsName().toLowerCase());
                        } else
                            return 0;
                    } else
                        return 0;
                }
            });
            storageUtil.setSortOptionArtistFrag(sortOption);
        } catch (Exception ignored) {}
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each call to this callback starts a new load, which replaces ArtistList and the adapter.
        queryforArtistsInBG();
    }

    @Override
    public void onClickListener(ArtistsModel currentItem, int layout_position) {
        // The four extras carry the tapped row's id, name, album count and track count to the
        // ArtistSong screen.
        Intent i = new Intent(getContext(), ArtistSong.class);
        i.putExtra("artist_id", currentItem.getArtistID());
        i.putExtra("artist_name", currentItem.getArtistsName());
        i.putExtra("artist_albums", currentItem.getArtistAlbums());
        i.putExtra("artist_tracks", currentItem.getArtistTracks());
        getActivity().startActivity(i);
        // Sets the slide animation for the transition to ArtistSong; it has to follow
        // startActivity to apply to that transition.
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_artist_frag, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.artist_activity, container, false);
        // Needed so the menu inflated in onCreateOptionsMenu is added to the host's options menu.
        setHasOptionsMenu(true);
        listener = this;
        storageUtil = new StorageUtil(getContext());
        //Now I am setting up the recyclerView
        recyclerView_artist = rootView.findViewById(R.id.recyclerView_artist);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView_artist.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sortOrderOption) {
            //Creating the alertDialog to choose the filter options
            sortItemList = new String[]{getString(R.string.Ascending), getString(R.string.Descending)};
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
            // The dialog preselects the stored option. Choosing a row sorts ArtistList, which also
            // saves the choice, and tells the adapter to redraw if a load has already bound one.
            mBuilder.setSingleChoiceItems(sortItemList, storageUtil.getSortOptionArtistFrag(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {
                        sortAscending(i);
                        if (artistsAdapter != null) artistsAdapter.notifyDataSetChanged();
                    } else if (i == 1) {
                        sortDescending(i);
                        if (artistsAdapter != null) artistsAdapter.notifyDataSetChanged();
                    }
                    dialogInterface.dismiss();
                }
            });
            mBuilder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = mBuilder.create();
            dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
            dialog.show();
        } else if (item.getItemId() == R.id.equalizerOption) {
            //Launch the app's equalizer or the device's built-in one
            if (storageUtil.getEqualizerChoice() == 1) {
                startActivity(new Intent(getActivity(), MusicanaEqualizer.class));
            }
            else{
                Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                // resolveActivity returns null when no installed app handles the panel intent; in
                // that case a toast is shown instead of starting it.
                if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(i, 12345);
                } else {
                    Toast.makeText(getActivity(),getString(R.string.No_built_in_equalizer),Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (item.getItemId() == R.id.identifySongOption)
            startActivity(new Intent(getContext(), SongIdentificationActivity.class));
        else if (item.getItemId() == R.id.settingsOption) {
            //Instantiate the settings Intent
            startActivity(new Intent(getContext(), SettingsActivity.class));
        }
        // Every branch falls through to here, so items handled above still return the Fragment
        // default result rather than true.
        return super.onOptionsItemSelected(item);
    }
}
