/*
 * Shows an album's songs as a plain list of song names, one text row for each AlbumsSongModel in
 * the list given to the constructor; rows have no click handling.
 */
package com.pelnotra.musicana.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.AlbumsSongModel;

import java.util.ArrayList;

public class AlbumsSongAdapter extends RecyclerView.Adapter<AlbumsSongAdapter.AlbumsSongHolder>{

    ArrayList<AlbumsSongModel> songs = new ArrayList<>();
    Context context;

    public AlbumsSongAdapter(Context context, ArrayList<AlbumsSongModel> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public int getItemCount() {
        // Uses the list as given, so the constructor needs a non-null list.
        return songs.size();
    }

    @Override
    public void onBindViewHolder(AlbumsSongHolder holder, int position) {

        // Only the song name is bound; the row has no other fields.
        AlbumsSongModel albumsSongModel = songs.get(position);
        holder.songName.setText(albumsSongModel.getSongName());

    }

    @Override
    public AlbumsSongHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent without attaching, so its layout params apply and
        // RecyclerView attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.row_albumdetails,parent,false);
        AlbumsSongHolder holder = new AlbumsSongHolder(view);
        return holder;
    }

    public class AlbumsSongHolder extends RecyclerView.ViewHolder{
        TextView songName;

        public AlbumsSongHolder(View itemView) {
            super(itemView);
            songName = itemView.findViewById(R.id.AlbumSongName);
        }
    }
}
