/*
 * Shows a read-only list of songs in the row_song layout, one row per entry, with name, artist,
 * formatted duration and artwork loaded through Glide; it sets no click or swipe handling.
 */
package com.pelnotra.musicana.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.utils.Utility;

import java.util.ArrayList;

public class Playlist_Recently_Added_Adapter extends RecyclerView.Adapter<Playlist_Recently_Added_Adapter.ViewHolder> {

    ArrayList<SongInfoModel> songs = new ArrayList<>();
    Context context;


    // Constructor
    public Playlist_Recently_Added_Adapter(ArrayList<SongInfoModel> songs, Context context) {
        this.songs = songs;
        this.context = context;
    }

    // ViewHolder for a song row
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView songName, artistName, duration;
        private ImageView iv_artwork;

        // Constructor
        public ViewHolder(View itemView) {
            super(itemView);
            songName = itemView.findViewById(R.id.SongName);
            artistName = itemView.findViewById(R.id.ArtistName);
            duration = itemView.findViewById(R.id.duration);
            iv_artwork = itemView.findViewById(R.id.iv_artwork);

        }
    }

    // Return the size your list
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return songs == null ? 0 : songs.size();
    }

    // Bind song data
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        SongInfoModel song = songs.get(position);
        holder.songName.setText(song.SongName);
        holder.artistName.setText(song.ArtistName);
        holder.duration.setText(String.valueOf(song.duration));
        String duration = Utility.convertDuration(song.getDuration());
        // Replaces the raw number set above, so only the text from Utility.convertDuration is
        // shown.
        holder.duration.setText(duration);
        // Glide ties the artwork load to the context's lifecycle; there is no placeholder, so a
        // recycled row keeps its old image until the new load finishes.
        Glide.with(context).load(song.getAlbumIDArtwork()).into(holder.iv_artwork);
    }

    // Inflate song row layout when created
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the row's layout params apply.
        View v = LayoutInflater.from(context).inflate(R.layout.row_song, parent, false);
        return new ViewHolder(v);
    }

}
