/*
 * Lists playlists by name and turns taps and long presses into navigation or MediaStore changes. A
 * tap compares the name, ignoring case, with three built-in playlist strings and opens the
 * matching screen; any other name opens PlayListUser with the playlist's ID and name. A long press
 * on a non-built-in playlist shows bubble actions for Rename and Delete. Rename writes the new
 * name to MediaStore and sends a local broadcast, and Delete removes the playlist from MediaStore
 * and from this adapter's list. The two dialog fields hold the dialog currently open, so its
 * button listeners can dismiss it.
 */
package com.pelnotra.musicana.views.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.PlaylistsModel;
import com.pelnotra.musicana.views.activity.PlayListUser;
import com.pelnotra.musicana.views.activity.PlayList_Most_Played;
import com.pelnotra.musicana.views.activity.Playlist_Recently_Added;
import com.pelnotra.musicana.views.activity.Playlist_Recently_Played;

import java.util.ArrayList;

import me.samthompson.bubbleactions.BubbleActions;
import me.samthompson.bubbleactions.Callback;

public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.PlaylistsHolder> {

    private Context pContext;
    private ArrayList<PlaylistsModel> playlistsArray = new ArrayList<>();
    /**
     * Set when each dialog is created; the button listeners read these fields to dismiss the
     * dialog, and they can only fire after the dialog is shown.
     */
    private AlertDialog renameDialog, deleteDialog;

    public class PlaylistsHolder extends RecyclerView.ViewHolder {

        TextView playlistText;
        LinearLayout playlistRow;


        public PlaylistsHolder(View view) {
            super(view);

            playlistText = view.findViewById(R.id.playlistText);
            playlistRow = view.findViewById(R.id.playlist_row);
        }
    }

    // Returns size of array list
    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return playlistsArray == null ? 0 : playlistsArray.size();
    }

    // Binds adapter with playlist data
    @Override
    public void onBindViewHolder(final PlaylistsHolder holder, final int position) {
        final PlaylistsModel playlist = playlistsArray.get(position);
        holder.playlistText.setText(playlist.getPlaylistTypes());
        holder.playlistRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The built-in playlists are recognised only by their display text matching the
                // string resources, compared without regard to case.
                if (playlist.getPlaylistTypes().equalsIgnoreCase(pContext.getString(R.string.Recently_added))) {
                    pContext.startActivity(new Intent(pContext, Playlist_Recently_Added.class));
                    ((Activity) pContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (playlist.getPlaylistTypes().equalsIgnoreCase(pContext.getString(R.string.Recently_played))) {
                    pContext.startActivity(new Intent(pContext, Playlist_Recently_Played.class));
                    ((Activity) pContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (playlist.getPlaylistTypes().equalsIgnoreCase(pContext.getString(R.string.Most_played))) {
                    pContext.startActivity(new Intent(pContext, PlayList_Most_Played.class));
                    ((Activity) pContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    Intent intent = new Intent(pContext, PlayListUser.class);
                    // The receiving screen reads the ID and name under these extra keys; they must
                    // match there.
                    intent.putExtra("playListID", playlist.getPlaylistID());
                    intent.putExtra("playlistName", playlist.getPlaylistTypes());
                    pContext.startActivity(intent);
                    ((Activity) pContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }


            }
        });

        holder.playlistRow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Returning true consumes the long press with no menu, so built-in playlists
                // cannot be renamed or deleted from here.
                if (playlist.getPlaylistTypes().equalsIgnoreCase(pContext.getString(R.string.Recently_added)) ||
                        playlist.getPlaylistTypes().equalsIgnoreCase(pContext.getString(R.string.Recently_played)) ||
                        playlist.getPlaylistTypes().equalsIgnoreCase(pContext.getString(R.string.Most_played))) {
                    return true;
                }
                BubbleActions
                        .on(v)
                        .addAction("Rename", R.drawable.edit_tags, new Callback() {
                            @Override
                            public void doAction() {
                                LayoutInflater inflater = LayoutInflater.from(pContext);
                                // Inflated with a null parent because the AlertDialog supplies the
                                // container once setView is called.
                                View dialogView = inflater.inflate(R.layout.playlist_name_input_dialogbox, null);
                                AlertDialog.Builder alert = new AlertDialog.Builder(pContext);
                                alert.setView(dialogView);
                                final EditText text = dialogView.findViewById(R.id.userInputDialog);
                                ImageView okButton = dialogView.findViewById(R.id.okImageButton);
                                final ImageView cancelButton = dialogView.findViewById(R.id.cancelImageButton);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The entered text is written as the new name exactly as
                                        // typed.
                                        String newName = text.getText().toString();
                                        ContentValues values = new ContentValues();
                                        values.put(MediaStore.Audio.Playlists.NAME, newName);

                                        ContentResolver resolver = pContext.getContentResolver();
                                        // The selection is built by joining the numeric playlist
                                        // ID onto the column name, so no selection arguments are
                                        // passed.
                                        String where = MediaStore.Audio.Playlists._ID + "=" + playlist.getPlaylistID();
                                        resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values, where, null);
                                        // This adapter's list is not changed here; the broadcast
                                        // action is the only signal of the new name to receivers
                                        // registered for it.
                                        LocalBroadcastManager.getInstance(pContext)
                                                .sendBroadcast(new Intent("com.pelnotra.musicana.ACTION_UPDATE_PLAYLIST_NAME"));
                                        renameDialog.dismiss();

                                    }
                                });
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        renameDialog.dismiss();
                                    }
                                });

                                renameDialog = alert.create();
                                // Gravity is set on the window's attributes before show, so the
                                // dialog opens centred.
                                renameDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                                renameDialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
                                renameDialog.show();
                                // Set after show so the keyboard opens straight away and the
                                // window pans instead of resizing.
                                renameDialog.getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                                );

                            }
                        })
                        .addAction("Delete", R.drawable.delete, new Callback() {
                            @Override
                            public void doAction() {
                                AlertDialog.Builder alert = new AlertDialog.Builder(pContext);
                                LayoutInflater inflater = LayoutInflater.from(pContext);
                                View dialogView = inflater.inflate(R.layout.deletedialog, null);
                                ImageView deleteHeaderImage = dialogView.findViewById(R.id.delete);
                                ImageView cancel = dialogView.findViewById(R.id.cancel);
                                TextView text = dialogView.findViewById(R.id.deleteQuestion);
                                // The Delete string resource is formatted with the playlist name
                                // to build the question shown.
                                text.setText(pContext.getResources().getString(R.string.Delete, playlist.getPlaylistTypes()));
                                alert.setView(dialogView);
                                deleteDialog = alert.create();
                                deleteDialog.getWindow()
                                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                deleteDialog.show();
                                deleteHeaderImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        ContentResolver resolver = pContext.getContentResolver();
                                        // The ID goes through a ? placeholder and selectionArgs,
                                        // unlike the rename path.
                                        String where = MediaStore.Audio.Playlists._ID + "=?";
                                        String[] selectionArgs = {String.valueOf(playlist.getPlaylistID())};
                                        resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, selectionArgs);
                                        // Uses the position this row had when it was bound.
                                        playlistsArray.remove(position);
                                        notifyItemRemoved(position);
                                        // After the removal notice, a full rebind runs every
                                        // onBindViewHolder again, so each row's listeners capture
                                        // its current position.
                                        notifyDataSetChanged();
                                        deleteDialog.dismiss();
                                    }
                                });
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .show();
                return true;
            }
        });

    }

    // Constructor
    public PlaylistsAdapter(Context context, ArrayList<PlaylistsModel> playlistsList) {
        // Stores the caller's list reference, so removals on delete change the caller's list too.
        pContext = context;
        playlistsArray = playlistsList;

    }

    // Binds and inflates xml layout file for recycler view
    @NonNull
    @Override
    public PlaylistsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent gives it
        // layout params.
        View v = LayoutInflater.from(pContext).inflate(R.layout.row_playlist, parent, false);
        return new PlaylistsHolder(v);
    }

}
