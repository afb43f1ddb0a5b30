/*
 * Lists each distinct folder that holds audio known to MediaStore, and opens a folder's songs in a
 * MyFilesSongs child fragment laid over the hidden list. A background task reads every audio path,
 * keeps each parent folder's name and canonical path, drops repeated paths, and then gives the
 * result to a MyFilesAdapter on the main thread. The list view is kept in a static field, so the
 * song fragment can show it again through DisplayRecyclerView when it closes. The options menu
 * opens an equalizer, song identification or settings, and Searchedfolders swaps in a filtered
 * folder list.
 */
package com.pelnotra.musicana.views.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.FolderModel;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.views.activity.SettingsActivity;
import com.pelnotra.musicana.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.views.adapters.MyFilesAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;

public class My_Files extends Fragment implements MyFilesAdapter.MyFilesItemClickListener {
    /**
     * Static so DisplayRecyclerView can reach it without an instance; it holds the view of the
     * most recent onCreateView.
     */
    private static FastScrollRecyclerView recyclerView;
    private MyFilesAdapter myFilesAdapter;
    private MyFilesAdapter.MyFilesItemClickListener listener;
    private static final String TAG = My_Files.class.getSimpleName();
    /**
     * Holds one entry per audio file, repeats included, before de-duplication.
     */
    private ArrayList<FolderModel> myFolderParentNameAndPath = new ArrayList<>();
    public ArrayList<FolderModel> myFolder = new ArrayList<>();


    private void queryForFolderInBG() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (getContext() != null && isAdded()) {
                        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Audio.AudioColumns.DATA}, null, null, MediaStore.Audio.AudioColumns.DATA);

                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                do {
                                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                                    File file = new File(path);
                                    File parent = file.getParentFile();
                                    String parentNameStr = parent.getName();
                                    try {
                                        // The canonical path is what gets compared for repeats and
                                        // later handed to MyFilesSongs, which looks up files by
                                        // their canonical paths.
                                        String parentPathStr = new File(path).getParentFile().getCanonicalPath();
                                        myFolderParentNameAndPath.add(new FolderModel(parentNameStr, parentPathStr));

                                    } catch (Exception e) {
                                    }
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                        }

                        // remove duplicates: the same folder, not another one of the same name
                        for (FolderModel parentFolder : myFolderParentNameAndPath) {
                            boolean duplicate = false;
                            for (FolderModel folder : myFolder) {
                                if (folder.getFolderPath().equals(parentFolder.getFolderPath()))
                                    duplicate = true;
                            }
                            if (!duplicate) {
                                myFolder.add(parentFolder);
                            }
                        }

                    }

                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // A fragment detached meanwhile has no context, and the static list may be another
                // My_Files's by now, so its result is dropped.
                if (!isAdded()) return;
                myFilesAdapter = new MyFilesAdapter(getContext(), myFolder, listener);
                recyclerView.setAdapter(myFilesAdapter);
            }
        }.execute();

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_folder_frag, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_files_activity, container, false);
        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);

        listener = My_Files.this;
        recyclerView = view.findViewById(R.id.recyclerView_files);

        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        // The query runs each time the view is created and fills the adapter when it finishes.
        queryForFolderInBG();

        return view;
    }

    public static void DisplayRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void folderonclicklistener(FolderModel model, int position) {
        // The list is hidden while the song fragment shows in R.id.container, and shown again by
        // DisplayRecyclerView.
        recyclerView.setVisibility(View.INVISIBLE);

        MyFilesSongs myFilesSongs = new MyFilesSongs();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        final Bundle bundle = new Bundle();
        bundle.putString("parentPath", model.getFolderPath());
        myFilesSongs.setArguments(bundle);

        // The fragment is added over the container, not in place of it, and put on the back stack
        // so that it can be popped.
        transaction.add(R.id.container, myFilesSongs);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.equalizerOption) {
            StorageUtil storage = new StorageUtil(getContext());
            // A stored choice of 1 opens the app's own equalizer; any other value opens the system
            // effects panel when an activity resolves it, and shows a toast otherwise.
            if (storage.getEqualizerChoice() == 1) {
                Intent intent = new Intent(getActivity(), MusicanaEqualizer.class);
                startActivity(intent);

            } else {
                Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                if (effects.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(effects, 12345);
                } else
                    Toast.makeText(getActivity(), getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
            }

        } else if (item.getItemId() == R.id.identifySongOption) {
            Intent intent = new Intent(getContext(), SongIdentificationActivity.class);
            startActivity(intent);

        } else if (item.getItemId() == R.id.settingsOption) {
            Intent intent = new Intent(getContext(), SettingsActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    public void Searchedfolders(ArrayList<FolderModel> SearchedFolders) {
        // The search result is shown through a new adapter, while myFolder keeps the full folder
        // list.
        myFilesAdapter = new MyFilesAdapter(getContext(), SearchedFolders, this);
        recyclerView.setAdapter(myFilesAdapter);
        myFilesAdapter.notifyDataSetChanged();
    }
}
