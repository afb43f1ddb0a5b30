/*
 * Lists saved folder paths, one text row each, and lets a long press delete a path. A deletion
 * edits the list passed in, saves the whole list through StorageUtil and sends a local broadcast
 * so song lists can reapply the folder filter. The adapter holds the caller's list object itself,
 * so removals show up in the caller's list too.
 */
package com.pelnotra.musicana.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;

import java.util.ArrayList;

import me.samthompson.bubbleactions.BubbleActions;
import me.samthompson.bubbleactions.Callback;

/*
* Adapter for populating the recycler view in the Folder Filter dialog
*/

public class AddFolderFilterAdapter extends RecyclerView.Adapter<AddFolderFilterAdapter.ViewHolder> {

    private Context context;
    /**
     * Replaced by the constructor argument; a null list shows zero rows.
     */
    private ArrayList<String> folderPath  = new ArrayList<>();

    public AddFolderFilterAdapter(Context context, ArrayList<String> folderPath) {
        this.context = context;
        this.folderPath = folderPath;
    }

    @Override
    public int getItemCount() {
        return folderPath == null ? 0 : folderPath.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Created on every bind and captured by the delete callback below.
        final StorageUtil storage = new StorageUtil(context);
            // The path text goes into the view with id ArtistText.
            holder.folderPathText.setText(folderPath.get(position));
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens a bubble menu with one Delete action; returning true
                    // consumes the press so no normal click follows.
                    BubbleActions.on(holder.itemView)
                            .addAction("Delete", R.drawable.delete, new Callback() {
                                @Override
                                public void doAction() {
                                    // The position is read when Delete is tapped, not when the row
                                    // was bound, so earlier deletions that shifted the rows do not
                                    // hit the wrong path. The list is changed before it is saved,
                                    // so the stored paths match what is shown.
                                    folderPath.remove(holder.getLayoutPosition());
                                    notifyItemRemoved(holder.getAdapterPosition());
                                    storage.storeFolderPaths(folderPath); //Save to sharedPrefs
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.pelnotra.musicana.ACTION_UPDATE_SONG_FOLDER_FILTER")); //send broadcast to update songs
                                }
                            })
                            .show();
                    return true;
                }
            });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_addedfolders, null, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView folderPathText;

        public ViewHolder(View itemView) {
            super(itemView);
            folderPathText = itemView.findViewById(R.id.ArtistText);
        }
    }
}
