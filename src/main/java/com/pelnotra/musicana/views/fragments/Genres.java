/*
 * Loads the device's audio genres from the media store, shows them in a fast-scrolling list and
 * opens a genre's songs when a row is tapped. Once the host activity exists, a background task
 * reads every genre row into a new list and sorts it by the stored sort option. It then wraps the
 * list in an adapter on the UI thread. The options menu can re-sort the same list in place or open
 * the equalizer, song identification and settings screens. StorageUtil holds the sort choice
 * shared by the loader and the dialog. onCreateView must run first, because it creates the storage
 * helper, listener and recycler view that the load needs.
 */
package com.pelnotra.musicana.views.fragments;

import android.app.AlertDialog;
import android.content.ContentResolver;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.GenresModel;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.activity.GenresSong;
import com.pelnotra.musicana.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.views.activity.SettingsActivity;
import com.pelnotra.musicana.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.views.adapters.GenresAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A simple {@link Fragment} subclass.
 */
public class Genres extends Fragment implements GenresAdapter.GenreItemClickListener {

    private static final String TAG = "Genres";
    /**
     * Overwritten with each row's id while the cursor is read, so after a load it holds the last
     * row's id.
     */
    long currentGenreId;
    /**
     * Replaced by a new list at the start of every load, and sorted in place by both sort methods.
     */
    public ArrayList<GenresModel> Genrelist = new ArrayList<>();
    private FastScrollRecyclerView recyclerView_genre;
    private GenresAdapter genresAdapter;
    /**
     * Set to this fragment in onCreateView and passed to the adapter that the load builds.
     */
    private GenresAdapter.GenreItemClickListener listener;
    /**
     * Kept as a field, but it is opened and closed within a single background run.
     */
    private Cursor genrecursor;
    private String[] sortItemList;
    private StorageUtil storageUtil;

    public Genres() {
        // Required empty public constructor
    }

    /**
     * Row tap handler: passes the genre's id and name as extras to the genre-songs screen.
     */
    @Override
    public void onClickListener(GenresModel genresModel, int position, LinearLayout GenreRowBackground) {

        Intent genresIntent = new Intent(getContext(), GenresSong.class);
        genresIntent.putExtra("genre_ID", genresModel.getGenreId());
        genresIntent.putExtra("genre_name", genresModel.getGenreName());
        startActivity(genresIntent);
        // Applied after startActivity so the slide animation covers this transition.
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }

    /**
     * Starts the load here rather than in onCreateView. By this point onCreateView has already set
     * storageUtil and the recycler view, which the task uses.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        queryforGenresInBG();
    }

    // Querying all genres asynchronously in background task.
    private void queryforGenresInBG() {

        AsyncTask<Void, Void, Void> executeGenreInBG = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Each load fills a fresh list, so a view made again lists every genre once and
                // the worker never changes the list an adapter shows.
                Genrelist = new ArrayList<>();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // If the fragment was detached before the worker ran, nothing is queried and the
                // list stays empty, so an empty adapter is still set.
                if (getActivity() != null && isAdded()) {
                    Uri genresUri = android.provider.MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
                    ContentResolver resolver = getActivity().getContentResolver();
                    // A null projection returns every column, and the id and name columns are then
                    // found by name.
                    genrecursor = resolver.query(genresUri, null, null, null, null);

                    if (genrecursor != null) {
                        // An empty result skips the loop, but the cursor is still closed below.
                        if (genrecursor.moveToFirst()) {

                            do {
                                currentGenreId = genrecursor.getLong(genrecursor.getColumnIndex(MediaStore.Audio.Genres._ID));
                                String currentGenreName = genrecursor.getString(genrecursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
                                GenresModel genresModel = new GenresModel(currentGenreId, currentGenreName);
                                Genrelist.add(genresModel);
                            } while (genrecursor.moveToNext());
                        }

                        genrecursor.close();
                    }

                    // Stored option 0 sorts A to Z and 1 sorts Z to A. Any other value keeps the
                    // media store's row order.
                    if (storageUtil.getSortOptionGenreFrag() == 0) {

                        sortAscending(0);
                    } else if (storageUtil.getSortOptionGenreFrag() == 1) {

                        sortDescending(1);

                    }
                }

                return null;

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the UI thread, so the adapter is only attached after the whole list has
                // been built and sorted.
                genresAdapter = new GenresAdapter(getContext(), Genrelist, listener);
                recyclerView_genre.setAdapter(genresAdapter);
            }

        };

        executeGenreInBG.execute();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_genre_frag, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Every branch falls through to the superclass call, so its return value is what the menu
     * receives, even for items handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.sortOrderOption) {
            sortItemList = new String[]{getString(R.string.Ascending), getString(R.string.Descending)};
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            // The stored option preselects the matching radio row. Picking a row sorts the list,
            // notifies the current adapter and closes the dialog.
            dialog.setSingleChoiceItems(sortItemList, storageUtil.getSortOptionGenreFrag(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {

                        // Sorting rewrites the list in place. The sort method also saves the
                        // choice, so the next load uses the same order.
                        sortAscending(i);
                        if (genresAdapter != null) genresAdapter.notifyDataSetChanged();

                    } else if (i == 1) {

                        sortDescending(i);
                        if (genresAdapter != null) genresAdapter.notifyDataSetChanged();

                    }
                    dialogInterface.dismiss();
                }

            });
            dialog.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            AlertDialog alert = dialog.create();
            // The window is only available after create(), so the background is set between
            // create() and show().
            alert.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
            alert.show();
        } else if (item.getItemId() == R.id.equalizerOption) {
            // When the stored choice is 1, the app's own equalizer screen opens. Otherwise the
            // system audio effect panel is tried.
            if (storageUtil.getEqualizerChoice() == 1) {

                Intent equalize = new Intent(getActivity(), MusicanaEqualizer.class);
                startActivity(equalize);
            } else {

                // resolveActivity checks that some app can handle this intent, and a toast is
                // shown when none can.
                Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                if (effects.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(effects, 12345);
                } else {

                    Toast.makeText(getActivity(), getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (item.getItemId() == R.id.identifySongOption) {

            startActivity(new Intent(getContext(), SongIdentificationActivity.class));

        } else if (item.getItemId() == R.id.settingsOption) {

            startActivity(new Intent(getContext(), SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.genres_activity, container, false);

        // Without this call, the menu callbacks above would not be invoked for this fragment.
        setHasOptionsMenu(true);
        listener = this;
        storageUtil = new StorageUtil(getContext());
        recyclerView_genre = view.findViewById(R.id.recyclerView_genre);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView_genre.setLayoutManager(linearLayoutManager);

        return view;
    }

    /**
     * Shows a caller-supplied list, such as search results, in a new adapter. Genrelist is not
     * changed, so a later sort reorders the full list and not the list on screen.
     */
    public void SearchedGenres(ArrayList<GenresModel> list) {
        genresAdapter = new GenresAdapter(getContext(), list, this);
        recyclerView_genre.setAdapter(genresAdapter);
        genresAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts case-insensitively by name. For example, Rock, jazz, Blues compare as rock, jazz,
     * blues and end up as Blues, jazz, Rock. The option is then saved.
     */
    private void sortAscending(int sortOption) {

        Collections.sort(Genrelist, new Comparator<GenresModel>() {
            @Override
            public int compare(GenresModel genresModel, GenresModel other) {
                if (genresModel != null && other != null) {
                    // A null entry or null name makes the pair compare as equal, so such rows stay
                    // where the sort puts them and don't throw.
                    if (genresModel.getGenreName() != null && other.getGenreName() != null) {
                        String name1 = genresModel.getGenreName().toLowerCase();
                        String name2 = other.getGenreName().toLowerCase();
                        return name1.compareTo(name2);
                    } else {
                        return 0;
                    }

                } else {
                    return 0;
                }

            }
        });
        // Saved after the sort, so the stored option matches the order that was just applied.
        storageUtil.setSortOptionGenreFrag(sortOption);
    }

    /**
     * Same as sortAscending, but with the operands swapped, so Rock, jazz, Blues becomes Rock,
     * jazz, Blues, and Blues, jazz, Rock also becomes Rock, jazz, Blues.
     */
    private void sortDescending(int sortOption) {

        Collections.sort(Genrelist, new Comparator<GenresModel>() {
            @Override
            public int compare(GenresModel genresModel, GenresModel other) {
                // Null entries and null names again compare as equal, matching the ascending
                // comparator.
                if (other != null && genresModel != null) {

                    if (other.getGenreName() != null && genresModel.getGenreName() != null) {
                        String name1 = other.getGenreName().toLowerCase();
                        String name2 = genresModel.getGenreName().toLowerCase();
                        return name1.compareTo(name2);
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            }
        });
        storageUtil.setSortOptionGenreFrag(sortOption);
    }

}
