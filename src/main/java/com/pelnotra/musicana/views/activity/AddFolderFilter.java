/*
 * Lets the user switch the folder filter and choose its folders. onCreate loads the stored list
 * into folderPaths, which is also handed to the adapter. Each change is made to that list,
 * announced to the adapter and then passed to updateSongs, which stores it and sends a local
 * broadcast so the Songs list can reload. addFolderClick asks the media store for the parent
 * folders of all audio entries, drops those already listed and offers the rest sorted.
 */
package com.pelnotra.musicana.views.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.pelnotra.musicana.ContextWrapper;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.adapters.AddFolderFilterAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Folder filter: the switch, and the folders the Songs tab keeps to. Each folder is stored as
 * "/folder/%", the argument of a "_data like ?" in the Songs query. Folders are added from those
 * that hold the device's songs; a long press on a row removes it (AddFolderFilterAdapter).
 */
public class AddFolderFilter extends AppCompatActivity {

    private StorageUtil storageUtil;
    /**
     * The same list object the adapter holds; entries look like "/storage/Music/%", as stored.
     */
    private ArrayList<String> folderPaths;
    private AddFolderFilterAdapter adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrapper is applied first and Calligraphy wraps its result.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }

    public void goBackFolderFilter(View view) {
        onBackPressed();
    }

    public void addFolderClick(View view) {
        // The folders of every song the media store knows, without those already added.
        TreeSet<String> folders = new TreeSet<>();
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String parent = new File(cursor.getString(0)).getParent();
                // A song at /a/b/x.mp3 gives /a/b, which is skipped when "/a/b/%" is already
                // stored. getParent is null for a bare file name.
                if (parent != null && !folderPaths.contains(parent + "/%")) {
                    folders.add(parent);
                }
            }
            cursor.close();
        }
        // With no new folder (no songs, or all already added), only a toast shows.
        if (folders.isEmpty()) {
            Toast.makeText(this, R.string.add_folder_filter_none, Toast.LENGTH_SHORT).show();
            return;
        }
        final String[] items = folders.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyListDialogStyle);
        builder.setTitle(R.string.add_folder_filter_add);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index in items, in the dialog's own order. The entry goes at
                // the end, so notifyItemInserted gets the last index.
                folderPaths.add(items[which] + "/%");
                adapter.notifyItemInserted(folderPaths.size() - 1);
                updateSongs();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();
    }

    /**
     * Stores the folders and tells the Songs tab to query again.
     */
    private void updateSongs() {
        storageUtil.storeFolderPaths(folderPaths);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("com.pelnotra.musicana.ACTION_UPDATE_SONG_FOLDER_FILTER"));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_folder_filter);

        storageUtil = new StorageUtil(this);
        // A null load starts an empty list. Otherwise the stored paths are copied into a new
        // ArrayList that this screen adds to.
        folderPaths = storageUtil.loadFolderPaths() == null ? new ArrayList<String>() : new ArrayList<>(storageUtil.loadFolderPaths());

        adapter = new AddFolderFilterAdapter(this, folderPaths);
        RecyclerView recyclerView = findViewById(R.id.addedFoldersRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        Switch folderFilterSwitch = findViewById(R.id.folderFilterSwitch);
        folderFilterSwitch.setChecked(storageUtil.getfolderFilterSwitchStatus());
        // Set after the stored state is checked, so restoring it writes nothing back.
        folderFilterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each flip of the switch is stored and reloads the songs, even when no folders
                // have been added.
                storageUtil.setfolderFilterSwitchStatus(isChecked);
                updateSongs();
            }
        });

        // Follows the stored full-screen setting. Full screen drops the no-limits flag and sets
        // FLAG_FULLSCREEN; otherwise the status bar is painted black on API 21 and up.
        if (storageUtil.getFullScreenCheck()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }
}
