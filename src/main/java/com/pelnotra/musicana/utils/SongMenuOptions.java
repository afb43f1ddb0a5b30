/*
 * Builds the dialogs behind a song's menu actions and carries each choice out against the device's
 * MediaStore, audio files on disk and a StorageUtil. Each getPlaylist method fills the shared
 * Playlist list with fixed action rows followed by one row per MediaStore playlist, and its
 * matching addToPlaylist method shows that list and maps the tapped position back to an action, so
 * a getter and its dialog must be used as a pair. Creating a playlist runs createPlaylistDialog,
 * then CreatePlaylist, which uses checkPlaylistName, getPlayListId and AddSongToPlaylist; the
 * dialogs are held in the alertbox, playlistNameDialog and confirmDialog fields so later steps can
 * close earlier ones. Other methods delete song files, rewrite tags through jaudiotagger, set the
 * default ringtone and share a file. Several actions send a local broadcast 200 ms later so that
 * listening screens can reload.
 */
package com.pelnotra.musicana.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.PlaylistsModel;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.views.adapters.ListPlayListAdapter;
import com.pelnotra.musicana.views.adapters.PlaylistUserAdapter;
import com.pelnotra.musicana.views.adapters.SongAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

public class SongMenuOptions {

    /**
     * Used for every dialog, content resolver query, toast and broadcast here; it is set once by
     * the constructor.
     */
    private Context context;
    /**
     * Rows for the local action-list dialogs. The getPlaylist methods only add to it and return
     * this same object, and the dialog's dismiss listener clears it, so each getter call should be
     * followed by exactly one dialog.
     */
    private ArrayList<PlaylistsModel> Playlist;
    /**
     * Action rows for the two online dialogs; those methods add the rows themselves and clear them
     * again when the dialog is dismissed, so rows do not pile up between calls.
     */
    private ArrayList<PlaylistsModel> PlaylistItemsForOnline;
    /**
     * Scratch holder reused by the getters for each row they build; after a getter returns, it
     * refers to the last row added.
     */
    private PlaylistsModel playlistmodel;
    /**
     * Replaced by each dialog method with a fresh adapter over that dialog's row list.
     */
    private ListPlayListAdapter Playlistadapter;
    /**
     * The action-list dialog shown most recently; click handlers and CreatePlaylist close it
     * through this field, so they act on whichever list dialog was created last.
     */
    private AlertDialog alertbox;
    /**
     * Shared by the overwrite confirmation in CreatePlaylist and the delete confirmation in
     * deleteFile; each assignment replaces the earlier reference.
     */
    private AlertDialog confirmDialog;
    /**
     * The name-entry dialog from createPlaylistDialog; CreatePlaylist and the confirmation buttons
     * dismiss it through this field.
     */
    private AlertDialog playlistNameDialog;
    /**
     * Buttons of the name-entry dialog, looked up again on each createPlaylistDialog call.
     */
    private ImageView okImageButton;
    private ImageView cancelImageButton;
    /**
     * Set by the delete dialog's buttons after deleteFile has already returned its value.
     */
    private boolean deleted = false;
    /**
     * The tag editor dialog, dismissed by its own save and cancel buttons.
     */
    private AlertDialog editTagbox;

    /**
     * Both row lists start empty; the context is kept for the lifetime of this object.
     */
    public SongMenuOptions(Context context){
        Playlist = new ArrayList<>();
        PlaylistItemsForOnline = new ArrayList<>();
        this.context = context;
    }

    /**
     * Only songs.get(0) is stored, so extra songs in the list are ignored; an empty list throws
     * IndexOutOfBoundsException, which the catch below swallows, so no toast or broadcast follows.
     */
    private void AddSongToFavourites(final ArrayList<SongInfoModel> songs,final Context context,StorageUtil storageUtil){

        try{
            storageUtil.storeOnlineFavSongs(songs.get(0));

            Toast.makeText(context,R.string.Song_added_to_fav, Toast.LENGTH_SHORT).show();

            // Logs every stored favourite by calling loadOnlineFavSongs afresh for the loop bound
            // and for each entry.
            for (int i = 0; i< storageUtil.loadOnlineFavSongs().size(); i++){
                Log.e("Fav Songs: ",storageUtil.loadOnlineFavSongs().get(i).getSongName());
            }

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one; the broadcast goes out 200 ms later to any receiver registered with
            // LocalBroadcastManager for this action.
            Handler handlerfav = new Handler();
            handlerfav.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.pelnotra.musicana.ACTION_UPDATE_FAV");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }, 200);

        }catch (Exception e){}
    }

    /**
     * Appends the songs to the end of the playlist: the current member count becomes the first
     * PLAY_ORDER and each later song gets the next number. With 3 members already present, adding
     * 2 songs writes play orders 3 and 4.
     */
    public void AddSongToPlaylist(final ArrayList<SongInfoModel> songs, long playlistID , final Context context){
        final String[] cols = new String[] {
                "count(*)"
        };
        // Members table of this one playlist on the external volume; every query and insert below
        // goes through it.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",playlistID);
        ContentResolver resolver = context.getContentResolver();
        // One ContentValues per song, so the array length equals songs.size() and an empty list
        // gives an empty insert while the toast and broadcast still happen.
        ContentValues[] contentValues = new ContentValues[songs.size()];
        // The count(*) projection yields a single row whose first column is the number of members
        // already in the playlist.
        Cursor cursor = resolver.query(uri, cols, null, null, null);
        cursor.moveToFirst();
        int base = cursor.getInt(0);
        cursor.close();
        for(int i = 0; i<songs.size(); i++){
            contentValues[i] = new ContentValues();
            contentValues[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
            contentValues[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.get(i).getSongID());
        }
        // All member rows are written in one bulkInsert call, in the order the songs appear in the
        // list.
        resolver.bulkInsert(uri,contentValues);
        Toast.makeText(context,R.string.Song_added, Toast.LENGTH_SHORT).show();
        // The delayed local broadcast lets screens listening for this action reload playlist
        // details after the insert.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.pelnotra.musicana.ACTION_UPDATE_PLAYLIST_NAME");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }, 200);
    }

    /** create new playlist **/

    public void CreatePlaylist(final String playlistName, final ArrayList<SongInfoModel> songs, final Boolean overwrite){
        // Creates a playlist named playlistName and fills it with songs. If the name already
        // exists it asks first: with overwrite true the old playlist is deleted and recreated
        // here, otherwise it is deleted and this method is called again, which now finds the name
        // free and takes the first branch.
        final Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        final ContentValues values = new ContentValues();

        // checkPlaylistName is true only on an exact, case-sensitive match, so "Rock" and "rock"
        // count as different names.
        if(!checkPlaylistName(playlistName)){
            values.put(MediaStore.Audio.Playlists.NAME, playlistName);
            values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
            Toast.makeText(context,R.string.Playlist_added, Toast.LENGTH_SHORT).show();
            ContentResolver resolver = context.getContentResolver();
            // The new row's id is not taken from insert; getPlayListId looks it up by name, and if
            // no row is found it returns an empty string, on which Long.parseLong throws
            // NumberFormatException.
            resolver.insert(playlistUri,values);
            AddSongToPlaylist(songs,Long.parseLong(getPlayListId(playlistName)),context);
            if(alertbox != null){
                alertbox.dismiss();
            }
            // playlistNameDialog is set only by createPlaylistDialog, so this method must be
            // reached through that dialog.
            playlistNameDialog.dismiss();
        }else {
            // Confirmation dialog for a name that is already taken; it is stored in confirmDialog
            // so both buttons can close it.
            AlertDialog.Builder dialogBuilderDelete = new AlertDialog.Builder(context);
            View layoutView = LayoutInflater.from(context).inflate(R.layout.overwriteplaylist_dialog, null);
            final ImageView delete = layoutView.findViewById(R.id.delete);
            final ImageView cancel = layoutView.findViewById(R.id.cancel);
            dialogBuilderDelete.setView(layoutView);
            confirmDialog = dialogBuilderDelete.create();
            // A transparent window background lets the inflated layout draw its own frame, and
            // CENTER gravity places the dialog in the middle of the screen.
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            confirmDialog.show();
            // The soft input mode is applied after show(), once the dialog's window has been set
            // up.
            confirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The existing playlist is found by name and deleted by its _ID before any new
                    // row is written.
                    String playlistID = getPlayListId(playlistName);
                    String[] selectionArgs = new String[] {playlistID};
                    String where = MediaStore.Audio.Playlists._ID+"=?";
                    context.getContentResolver().delete(playlistUri, where, selectionArgs);
                    // The values object captured from the outer call is filled here, because the
                    // first branch did not run and it is still empty.
                    if (overwrite){
                        values.put(MediaStore.Audio.Playlists.NAME, playlistName);
                        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
                        Toast.makeText(context,R.string.Playlist_added, Toast.LENGTH_SHORT).show();
                        ContentResolver resolver = context.getContentResolver();
                        resolver.insert(playlistUri,values);
                        AddSongToPlaylist(songs,Long.parseLong(getPlayListId(playlistName)),context);
                    }else {
                        // Because the row was just deleted, the recursive call sees the name as
                        // free (unless another playlist with the same name remains) and inserts,
                        // fills and dismisses through the first branch.
                        CreatePlaylist(playlistName,songs,overwrite);
                    }
                    confirmDialog.dismiss();
                    if(alertbox != null){
                        alertbox.dismiss();
                    }
                    playlistNameDialog.dismiss();
                }
            });
            // Cancel keeps the existing playlist unchanged and closes the confirmation, the action
            // list and the name dialog.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    if(alertbox != null){
                        alertbox.dismiss();
                    }
                    playlistNameDialog.dismiss();
                }
            });
        }
    }

    /** add song to a playlist from local songs **/

    public void addToPlaylist(final ArrayList<SongInfoModel> songs, final ArrayList<PlaylistsModel> Playlist, final Boolean overwrite){

        // Shows the rows from getPlaylist and maps the tapped position: 0 puts the songs to play
        // next, 1 adds them to the queue, 2 opens the new-playlist dialog, and any higher position
        // adds them to the tapped playlist. The positions assume getPlaylist's order, so the
        // caller must pass that list.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View layoutView = LayoutInflater.from(context).inflate(R.layout.list_playlist,null);
        dialogBuilder.setView(layoutView);
        RecyclerView playlistView = layoutView.findViewById(R.id.recyclerView_list_playlist);
        playlistView.setHasFixedSize(true);
        playlistView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));

        // The adapter shows the same list object the caller passed in, which the dismiss listener
        // below later clears.
        Playlistadapter  = new ListPlayListAdapter(Playlist,context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel model, int position) {

                // Each song is passed to storePlaylistNext in list order; any exception shows the
                // no-queue toast instead of the success toast.
                if (position == 0){
                    try {
                        StorageUtil storageUtil = new StorageUtil(context);

                        for (int i=0; i<songs.size(); i++){
                            storageUtil.storePlaylistNext(songs.get(i));
                        }
                        Toast.makeText(context, R.string.song_added_play_next, Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        Toast.makeText(context, R.string.No_play_queue_available, Toast.LENGTH_SHORT).show();
                    }

                }else if (position == 1){

                    try {
                        StorageUtil storageUtil = new StorageUtil(context);

                        for (int i=0; i<songs.size(); i++){
                            storageUtil.storePlaylistQueue(songs.get(i));
                        }
                        // The list dialog closes at once on success; the dismiss at the end of
                        // this handler then closes it again for every branch.
                        alertbox.dismiss();
                        Toast.makeText(context, R.string.song_added_playing_queue, Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        Toast.makeText(context, R.string.No_play_queue_available, Toast.LENGTH_SHORT).show();
                    }

                } else if (position == 2){

                    // Opens the name dialog; this list dialog is still closed below, so the name
                    // dialog stands alone and CreatePlaylist only dismisses an already closed
                    // alertbox.
                    createPlaylistDialog(songs,overwrite);

                } else {

                    // Rows past the three fixed actions carry the MediaStore playlist id that
                    // getPlaylist read.
                    AddSongToPlaylist(songs, model.getPlaylistID(), context);

                }
                // Every branch ends here, so any tap closes the list dialog.
                alertbox.dismiss();
            }

        },1);

        playlistView.setAdapter(Playlistadapter);
        // The field is set before any row can be tapped, so the click handlers above close this
        // dialog.
        alertbox = dialogBuilder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();

        // Clearing on dismiss empties the list passed in; when that is what getPlaylist returned
        // it is the Playlist field itself, so the next getter call starts from empty.
        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Playlist.clear();
            }
        });

    }

    /**
     * Multi-select version using getPlaylistForMultiSelect's rows: 0 adds the songs to the queue,
     * 1 opens the new-playlist dialog, and higher positions add them to the tapped playlist.
     */
    public void addToPlaylistForMultiSelect(final ArrayList<SongInfoModel> songs,
                                            final ArrayList<PlaylistsModel> Playlist, final Boolean overwrite){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View layoutView = LayoutInflater.from(context).inflate(R.layout.list_playlist,null);
        dialogBuilder.setView(layoutView);
        RecyclerView playlistView = layoutView.findViewById(R.id.recyclerView_list_playlist);
        playlistView.setHasFixedSize(true);
        playlistView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));

        Playlistadapter  = new ListPlayListAdapter(Playlist,context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel model, int position) {

                // Queue adds are logged per song; unlike addToPlaylist this branch shows no
                // success toast, only the failure toast.
                if(position == 0){
                    try {
                        StorageUtil storageUtil = new StorageUtil(context);
                        for (int i=0; i<songs.size(); i++){
                            SongInfoModel song = songs.get(i);
                            storageUtil.storePlaylistQueue(song);
                            Log.i("Queue Playlist : ",song.getSongName());
                        }
                    }catch (Exception e){
                        Toast.makeText(context, R.string.No_play_queue_available, Toast.LENGTH_SHORT).show();
                    }

                    alertbox.dismiss();

                } else if (position == 1){

                    // The list dialog is closed right after, so only the name dialog stays on
                    // screen.
                    createPlaylistDialog(songs,overwrite);
                }else {
                    AddSongToPlaylist(songs, model.getPlaylistID(), context);
                }
                alertbox.dismiss();
            }

        },1);

        playlistView.setAdapter(Playlistadapter);
        alertbox = dialogBuilder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();

        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Playlist.clear();
            }
        });

    }

    /**
     * Version for getPlaylistForNPS's rows, where position 0 is the only fixed action (new
     * playlist) and every higher position is a playlist.
     */
    public void addToPlaylistForNPS(final ArrayList<SongInfoModel> songs, final ArrayList<PlaylistsModel> Playlist ,
                                    final Boolean overwrite){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View layoutView = LayoutInflater.from(context).inflate(R.layout.list_playlist,null);
        dialogBuilder.setView(layoutView);
        RecyclerView playlistView = layoutView.findViewById(R.id.recyclerView_list_playlist);
        playlistView.setHasFixedSize(true);
        playlistView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false));

        Playlistadapter  = new ListPlayListAdapter(Playlist,context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel model, int position) {

                if(position == 0){
                    createPlaylistDialog(songs,overwrite);
                }else {
                    AddSongToPlaylist(songs, model.getPlaylistID(), context);
                }
                alertbox.dismiss();
            }

        },1);

        playlistView.setAdapter(Playlistadapter);
        alertbox = dialogBuilder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();
        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Playlist.clear();
            }
        });

    }

    /** add song to playlist from online songs **/

    public void addToPlaylistForOnline(final ArrayList<SongInfoModel> songs, final StorageUtil storageUtil){

        // Builds its own three action rows instead of MediaStore playlists: 0 puts the songs to
        // play next, 1 adds them to the queue, and the remaining row (position 2) adds them to
        // favourites through the storageUtil passed in.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View layoutView = LayoutInflater.from(context).inflate(R.layout.list_playlist,null);
        dialogBuilder.setView(layoutView);
        RecyclerView playlistView = layoutView.findViewById(R.id.recyclerView_list_playlist);
        playlistView.setHasFixedSize(true);
        // Rows are added to the shared field, and the dismiss listener clears it, so each call
        // shows exactly these three rows.
        PlaylistItemsForOnline.add(new PlaylistsModel(context.getString(R.string.Play_next)));
        PlaylistItemsForOnline.add(new PlaylistsModel(context.getString(R.string.Add_to_queue)));
        PlaylistItemsForOnline.add(new PlaylistsModel(context.getString(R.string.Add_to_fav)));
        playlistView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));

        Playlistadapter  = new ListPlayListAdapter(PlaylistItemsForOnline,context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel model, int position) {
                if (position == 0){

                    try {
                        // Play next and queue build a fresh StorageUtil here; only the favourites
                        // branch uses the storageUtil argument.
                        StorageUtil storageUtil = new StorageUtil(context);

                        for (int i=0; i<songs.size(); i++){
                            storageUtil.storePlaylistNext(songs.get(i));
                        }
                        Toast.makeText(context, R.string.song_added_play_next, Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        Toast.makeText(context, R.string.No_play_queue_available, Toast.LENGTH_SHORT).show();
                    }

                }else if(position == 1){

                    try {
                        StorageUtil storageUtil = new StorageUtil(context);
                        for (int i=0; i<songs.size(); i++){
                            SongInfoModel song = songs.get(i);
                            storageUtil.storePlaylistQueue(song);
                            Log.i("Queue Playlist : ",song.getSongName());
                        }

                        alertbox.dismiss();
                        Toast.makeText(context, R.string.song_added_playing_queue, Toast.LENGTH_SHORT).show();

                    }catch (Exception e){
                        Toast.makeText(context, R.string.No_play_queue_available, Toast.LENGTH_SHORT).show();
                    }


                }else {

                    // With three rows, this branch is reached only for position 2;
                    // AddSongToFavourites stores just the first song in the list.
                    AddSongToFavourites(songs,context,storageUtil);

                }
                alertbox.dismiss();
            }
        },2);
        playlistView.setAdapter(Playlistadapter);
        alertbox = dialogBuilder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();

        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PlaylistItemsForOnline.clear();
            }
        });

    }

    /**
     * Shows a single favourites row; tapping it stores the first song and closes the dialog, and
     * no other position exists.
     */
    public void addToPlaylistForOnlineNPS(final ArrayList<SongInfoModel> songs, final StorageUtil storageUtil){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View layoutView = LayoutInflater.from(context).inflate(R.layout.list_playlist,null);
        dialogBuilder.setView(layoutView);
        RecyclerView playlistView = layoutView.findViewById(R.id.recyclerView_list_playlist);
        playlistView.setHasFixedSize(true);
        PlaylistItemsForOnline.add(new PlaylistsModel(context.getString(R.string.Add_to_fav)));
        playlistView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));

        Playlistadapter  = new ListPlayListAdapter(PlaylistItemsForOnline,context, new ListPlayListAdapter.ItemClickListener() {
            @Override
            public void onClickListener(PlaylistsModel model, int position) {
                if (position == 0){

                    AddSongToFavourites(songs,context,storageUtil);
                    alertbox.dismiss();

                }
            }
        },2);
        playlistView.setAdapter(Playlistadapter);
        alertbox = dialogBuilder.create();
        alertbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertbox.show();

        alertbox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PlaylistItemsForOnline.clear();
            }
        });

    }

    /** check playlist name is already existing **/

    public boolean checkPlaylistName(String playlistName){
        // Returns true as soon as any playlist row's NAME equals playlistName exactly; a null or
        // empty name returns false without querying, as does a null cursor or a table with no
        // match. Rows are scanned in Java rather than filtered by a selection.
        if(null != playlistName && !playlistName.isEmpty() ) {
            Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            String[] playlistProjection = new String[]{
                    MediaStore.Audio.Playlists._ID,
                    MediaStore.Audio.Playlists.NAME
            };
            Cursor cursor = context.getContentResolver().query(playlistUri,
                    playlistProjection,
                    null,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String userplaylistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                        // Rows with a null NAME are skipped rather than compared.
                        if (userplaylistName != null && userplaylistName.equals(playlistName)) {
                            return true;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Shows the name-entry dialog; OK with non-empty text calls CreatePlaylist, which closes this
     * dialog itself or through its confirmation buttons. Empty text only shows a toast and keeps
     * the dialog open; the text is not trimmed, so a name made of spaces is accepted.
     */
    public void createPlaylistDialog(final ArrayList<SongInfoModel> songs, final Boolean overwrite){
        LayoutInflater inflater = LayoutInflater.from(context);

        final View dialogLayout = inflater.inflate(R.layout.playlist_name_input_dialogbox, null);

        AlertDialog.Builder builderlistView = new AlertDialog.Builder(context);
        builderlistView.setView(dialogLayout);
        // The EditText is captured by both click handlers so they can read the name and hide the
        // keyboard from its window.
        final EditText input = dialogLayout.findViewById(R.id.userInputDialog);
        okImageButton = dialogLayout.findViewById(R.id.okImageButton);
        cancelImageButton = dialogLayout.findViewById(R.id.cancelImageButton);

        okImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String newName = input.getText().toString();
                if( newName.isEmpty() )
                {
                    Toast.makeText(context,"Can't be empty",Toast.LENGTH_SHORT).show();

                }
                else
                {
                    CreatePlaylist(newName,songs,overwrite);
                    // The keyboard is hidden using the input field's window token after the
                    // playlist work has been started.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            }
        });

        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistNameDialog.dismiss();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

            }
        });

        // Assigned before any button can be tapped; both handlers and CreatePlaylist read the
        // field when they run, so they always act on the latest name dialog.
        playlistNameDialog = builderlistView.create();
        playlistNameDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        playlistNameDialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        playlistNameDialog.show();
        // Set after show() so the keyboard opens together with the dialog and the layout pans to
        // keep the field visible.
        playlistNameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Asks before deleting the selected songs. The answer comes after this returns, so it returns
     * false: nothing is deleted yet.
     */

    public boolean deleteFile(Activity activity, final SongInfoModel model , final ArrayList<Integer> positions,
                              final ArrayList<SongInfoModel> songs, final ArrayList<SongInfoModel> audioList,
                              final SongAdapter adapter, final PlaylistUserAdapter playlistAdapter){
        // The recently played list is loaded once, when the dialog is built, and that copy is what
        // the delete button edits and saves.
        final StorageUtil storage = new StorageUtil(context);
        final ArrayList<SongInfoModel> RecentPlayed = storage.loadAudio();
        // File paths are copied from songs now, so the delete button acts on the songs that were
        // selected when the dialog opened.
        final String[] itemPath = new String[songs.size()];
        deleted = false;

        for(int i=0; i<songs.size();i++){
            itemPath[i] = songs.get(i).getData();
        }
        AlertDialog.Builder dialogBuilderDelete = new AlertDialog.Builder(context);
        View layoutView = LayoutInflater.from(context).inflate(R.layout.deletedialog, null);
        final ImageView delete = layoutView.findViewById(R.id.delete);
        final ImageView cancel = layoutView.findViewById(R.id.cancel);
        final TextView deleteQuestion = layoutView.findViewById(R.id.deleteQuestion);

        // A single model gives a question naming that song; otherwise the count is placed between
        // two strings, e.g. 3 songs gives the first string, " 3 ", then the second string.
        if(model != null){
            deleteQuestion.setText(context.getResources().getString(R.string.Delete, model.getSongName()));
        }else {
            deleteQuestion.setText(context.getString(R.string.are_you_sure_to_delete) + " " + songs.size()+" "+ context.getString(R.string.songs_delete));
        }

        dialogBuilderDelete.setView(layoutView);
        // Stored in the shared confirmDialog field so the buttons below can close it.
        confirmDialog = dialogBuilderDelete.create();
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmDialog.show();

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each file is removed from disk first, then scanned. The scanner drops a removed
                // file's entry itself and hands back a null Uri; a Uri it does hand back is
                // deleted from the media store so the entry goes as well.
                for (int i = 0; i < itemPath.length; i++) {
                    File file = new File(itemPath[i]);
                    // Scanning runs asynchronously, so the Uri check below happens later on the
                    // scanner's callback.
                    file.delete();
                    MediaScannerConnection.scanFile(context, new String[]{itemPath[i]}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null) {
                                context.getContentResolver().delete(uri, null, null);
                            }
                        }
                    });
                }

                // Indices are removed from the last entry down so that each removal cannot shift
                // the ones still to come. With positions [2, 5], removing 5 first and then 2 keeps
                // both valid; removing 2 first would move the old item 5 to index 4. The positions
                // come in the order the rows were selected, so they are sorted first.
                Collections.sort(positions);
                for (int i = positions.size()-1 ; i>=0; i--) {
                    // Unboxing into an int makes audioList.remove pick the remove(int index)
                    // overload rather than remove(Object), so the item at that index is removed.
                    int position = positions.get(i);
                    audioList.remove(position);
                    // Only one adapter is told about the removal, with SongAdapter taking
                    // precedence; if both are null the list changes with no notification.
                    if(adapter != null){
                        adapter.notifyItemRemoved(position);
                    }else if(playlistAdapter != null){
                        playlistAdapter.notifyItemRemoved(position);
                    }
                }

                // Each deleted song is dropped from the recent list using SongInfoModel's
                // equality, and the list is saved again after each removal; any failure here is
                // swallowed after the files are already gone.
                try {
                    for(int i = 0; i<songs.size(); i++){
                        if(RecentPlayed.contains(songs.get(i))){
                            RecentPlayed.remove(songs.get(i));
                            storage.storeAudio(RecentPlayed);
                        }
                    }
                }catch (Exception e){}

                confirmDialog.dismiss();
                // This runs after deleteFile has returned, so the value reaches only later readers
                // of the field.
                deleted = true;
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                deleted = false;
            }
        });
        return deleted;
    }

    /** edit song tags **/

    public void editTags(Activity activity, final SongInfoModel model){

        // Shows the tag editor filled from the file's current tags; Save re-reads the file, sets
        // the six edited fields, commits them to disk, asks the media scanner to rescan the file
        // and sends a local update broadcast 200 ms later.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View layoutView = LayoutInflater.from(context).inflate(R.layout.dialog_edittags,null);
        dialogBuilder.setView(layoutView);
        editTagbox = dialogBuilder.create();
        editTagbox.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Layout is set after show() so the dialog spans the full screen width and wraps its
        // height.
        editTagbox.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        editTagbox.show();

        final EditText songTitle    =  layoutView.findViewById(R.id.SongTitle);
        final EditText artist      =  layoutView.findViewById(R.id.Artist);
        final EditText album      =  layoutView.findViewById(R.id.Album);
        final EditText genre      =  layoutView.findViewById(R.id.Genre);
        final EditText year       =  layoutView.findViewById(R.id.Year);
        final EditText trackNo    =  layoutView.findViewById(R.id.TrackNo);

        ImageView save        =  layoutView.findViewById(R.id.Save);
        ImageView cancel        =  layoutView.findViewById(R.id.Cancel);

        String Artist         ;
        String Album          ;
        String SongTitle      ;
        String Genre          ;
        String Year          ;
        String TrackNo    ;
        String DiscNo   ;
        String Composer       ;
        String AlbumArtist   ;

        // Both the initial read and Save use this path from model.getData().
        final File songFile    =   new File(model.getData());

        try {
            // If the file has no tag, getTag returns null and the first getFirst call throws; the
            // final catch swallows it and the fields stay empty.
            AudioFile audioFile =  AudioFileIO.read(songFile);
            Tag tag = audioFile.getTag();

            Artist    = tag.getFirst(FieldKey.ARTIST);
            Album     = tag.getFirst(FieldKey.ALBUM);
            SongTitle = tag.getFirst(FieldKey.TITLE);
            Genre     = tag.getFirst(FieldKey.GENRE);
            Year      = tag.getFirst(FieldKey.YEAR);
            TrackNo   = tag.getFirst(FieldKey.TRACK);
            DiscNo    = tag.getFirst(FieldKey.DISC_NO);
            Composer  = tag.getFirst(FieldKey.COMPOSER);
            AlbumArtist   = tag.getFirst(FieldKey.ARTIST_SORT);

            songTitle.setText(SongTitle);
            artist.setText(Artist);
            album.setText(Album);
            genre.setText(Genre);
            year.setText(Year);
            trackNo.setText(TrackNo);

        } catch (CannotReadException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TagException e) {
            e.printStackTrace();
        } catch (ReadOnlyFileException e) {
            e.printStackTrace();
        } catch (InvalidAudioFrameException e) {
            e.printStackTrace();
        } catch (Exception e){}

        // Save reads the file again instead of reusing the earlier read, so it writes onto
        // whatever tag is on disk at that moment.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AudioFile audioFile = null;
                try {
                    audioFile = AudioFileIO.read(songFile);

                } catch (CannotReadException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (TagException e) {
                    e.printStackTrace();
                } catch (ReadOnlyFileException e) {
                    e.printStackTrace();
                } catch (InvalidAudioFrameException e) {
                    e.printStackTrace();
                }

                // The tag stays null when the read failed or the file carries no tag; in the
                // latter case commit below still runs with no fields changed.
                Tag tag = null;
                if (audioFile != null) {
                    tag = audioFile.getTag();
                }

                if(tag != null)
                {
                    try {

                        // Fields are set in this order; if one setField throws
                        // FieldDataInvalidException, the fields after it are skipped while the
                        // ones already set are still committed.
                        tag.setField(FieldKey.TITLE, songTitle.getText().toString());

                        tag.setField(FieldKey.ARTIST, artist.getText().toString());

                        tag.setField(FieldKey.ALBUM, album.getText().toString());

                        tag.setField(FieldKey.GENRE, genre.getText().toString());

                        tag.setField(FieldKey.YEAR, year.getText().toString());

                        tag.setField(FieldKey.TRACK, trackNo.getText().toString());

                    } catch (FieldDataInvalidException e) {
                        e.printStackTrace();
                    }
                }

                if (audioFile != null) {
                    try {
                        // commit writes the changed tag back into the audio file; a
                        // CannotWriteException is only printed.
                        audioFile.commit();
                    } catch (CannotWriteException e) {
                        e.printStackTrace();
                    }
                }
                // The scan request makes the system media scanner re-read the file so MediaStore
                // shows the new tags.
                Uri uri = Uri.fromFile(new File(model.getData()));
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                context.sendBroadcast(scanFileIntent);
                editTagbox.dismiss();
                // The delayed local broadcast lets screens listening for this action reload after
                // the scan request has been sent.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("com.pelnotra.musicana.ACTION_UPDATE_SONG_TAGS");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }, 200);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTagbox.dismiss();
            }
        });

    }

    /** get playlist ID **/

    public String getPlayListId(String playlistName){
        // Returns the _ID of the first playlist whose NAME matches exactly, as a string, or an
        // empty string when none does; with duplicate names the result is whichever matching row
        // the provider returns first.
        Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String[] selectionArgs = new String[] {playlistName};
        String[] projections = new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };
        Cursor cursor = context.getContentResolver().query(playlistUri, projections, MediaStore.Audio.Playlists.NAME + "=?", selectionArgs, null);

        String id = "";
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
            cursor.close();
        }
        return id;
    }

    /** get a list of playlist **/

    public ArrayList<PlaylistsModel> getPlaylist(){
        // Puts three action rows at positions 0, 1 and 2 (play next, add to queue, create
        // playlist) and then appends every MediaStore playlist with its id and name. With two
        // playlists on the device the list holds five rows and the playlists sit at positions 3
        // and 4, which addToPlaylist treats as playlists.
        String playnext = context.getString(R.string.Play_next);
        String AddToQueue = context.getString(R.string.Add_to_queue);
        String CreatePlaylist = context.getString(R.string.Create_new_playlist);
        playlistmodel = new PlaylistsModel(playnext);
        Playlist.add(0,playlistmodel);
        playlistmodel = new PlaylistsModel(AddToQueue);
        Playlist.add(1,playlistmodel);
        playlistmodel = new PlaylistsModel(CreatePlaylist);
        Playlist.add(2,playlistmodel);
        long id = 0;
        String name ;
        Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // A null projection returns every column; only _ID and NAME are read from each row.
        Cursor cursor = context.getContentResolver().query(playlistUri,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                    playlistmodel = new PlaylistsModel(name,id);
                    Playlist.add(playlistmodel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return Playlist;
    }

    /**
     * Same as getPlaylist but with two action rows (add to queue, create playlist); with two
     * playlists they land at positions 2 and 3, matching addToPlaylistForMultiSelect's branches.
     */
    public ArrayList<PlaylistsModel> getPlaylistForMultiSelect(){
        String AddToQueue = context.getString(R.string.Add_to_queue);
        String CreatePlaylist = context.getString(R.string.Create_new_playlist);
        playlistmodel = new PlaylistsModel(AddToQueue);
        Playlist.add(0,playlistmodel);
        playlistmodel = new PlaylistsModel(CreatePlaylist);
        Playlist.add(1,playlistmodel);
        long id = 0;
        String name ;
        Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(playlistUri,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                    playlistmodel = new PlaylistsModel(name,id);
                    Playlist.add(playlistmodel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return Playlist;
    }

    /**
     * Only the create-playlist row is fixed at position 0, so every playlist starts at position 1,
     * matching addToPlaylistForNPS.
     */
    public ArrayList<PlaylistsModel> getPlaylistForNPS(){
        String CreatePlaylist = context.getString(R.string.Create_new_playlist);
        playlistmodel = new PlaylistsModel(CreatePlaylist);
        Playlist.add(0,playlistmodel);
        long id = 0;
        String name ;
        Uri playlistUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(playlistUri,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                    playlistmodel = new PlaylistsModel(name,id);
                    Playlist.add(playlistmodel);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return Playlist;
    }

    /** set song to ringtone **/

    public void setRingtone(SongInfoModel model) {
        // Makes the song's file the default ringtone; a null model does nothing. Writing the
        // default ringtone is a system settings change, so the app needs permission to write
        // system settings for that last call.
        if(model != null) {
            File file = new File(model.getData());
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, model.getSongName());
            // The MIME type is fixed to audio/mp3 for every file; these values are used only when
            // a new row has to be inserted.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, model.getArtistName());
            values.put(MediaStore.Audio.Media.ALBUM, model.getAlbum());
            values.put(MediaStore.Audio.Media.DURATION, model.getDuration());
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // The content Uri is chosen from the file path, selecting the audio table of the
            // storage volume that holds the file.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // An existing media row for this path is only flagged as a ringtone, so the song keeps
            // its id, stays music and stays in its playlists; a path without one gets a fresh row.
            Cursor row = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
            Uri newUri;
            if (row != null && row.moveToFirst()) {
                newUri = ContentUris.withAppendedId(uri, row.getLong(0));
                ContentValues ringtone = new ContentValues();
                ringtone.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                context.getContentResolver().update(newUri, ringtone, null, null);
            } else {
                newUri = context.getContentResolver().insert(uri, values);
            }
            if (row != null) {
                row.close();
            }

            // The row's Uri becomes the device's default ringtone.
            RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_RINGTONE,
                    newUri);

        }
    }

    /** share song **/

    public void shareSong(SongInfoModel model){
        Intent share;
        // A data path starting with "http" is treated as an online song and only shows a toast;
        // any exception, for example FileProvider rejecting a file outside its configured paths,
        // is swallowed.
        try {

            if(!model.getData().startsWith("http")){
                Uri fileUri = Uri.parse("");
                File sFile = new File(model.getData());
                if (context != null) {
                    // The file is exposed through this FileProvider authority, so receiving apps
                    // get a content Uri rather than a file path.
                    fileUri = FileProvider.getUriForFile(context, "com.pelnotra.musicana.provider", sFile);
                }
                share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, fileUri);
                share.setDataAndType(fileUri, "audio/*");
                // The read grant lets the app chosen from the chooser open the content Uri.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (context != null) {
                    // The chooser lets the user pick the target app for the audio file each time.
                    context.startActivity(Intent.createChooser(share, "Share audio File"));
                }
            }else {
                Toast.makeText(context, "Cannot share online songs", Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){}

    }
}
