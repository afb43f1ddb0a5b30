/*
 * Shows a list of SongInfoModel rows with title, artist, formatted duration and album artwork in
 * the row_song layout. The adapter holds no listener and sets no click handling, so the rows only
 * display data.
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

public class PlayList_Most_Played_adapter extends RecyclerView.Adapter<PlayList_Most_Played_adapter.Viewholder>
{
    ArrayList<SongInfoModel> songList = new ArrayList<>();
    Context context;

    /**
     * Keeps the caller's list by reference, not a copy.
     */
    public PlayList_Most_Played_adapter(ArrayList<SongInfoModel> songList, Context context) {
        this.songList = songList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
       // A null list counts as empty.
       return (null != songList ? songList.size() : 0);
    }

    @Override
    public void onBindViewHolder( Viewholder holder, int position) {

        final SongInfoModel songInfoModel = songList.get(position);

        holder.songName.setText(songInfoModel.SongName);
        holder.artistName.setText(songInfoModel.ArtistName);
        holder.duration.setText(String.valueOf(songInfoModel.duration));


        // The formatted duration replaces the raw value written on the line above.
        String time=   Utility.convertDuration(songInfoModel.getDuration());
        holder.duration.setText(time);

        // Glide replaces any earlier request on this view, so a recycled holder shows this song's
        // artwork and not the previous song's.
        Glide.with(context).load(songInfoModel.getAlbumIDArtwork()).into(holder.iv_artwork);




    }

    @Override
    public Viewholder onCreateViewHolder( ViewGroup parent, int viewType) {
        // Every row uses this one layout, because getItemViewType is not overridden.
        final View view = LayoutInflater.from(context).inflate(R.layout.row_song,parent,false);
       return new Viewholder(view);
    }

    /**
     * Holds the four views, looked up once when the row is inflated, so binding does no further
     * lookups.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        private TextView songName;
        private TextView artistName;
        private TextView duration;
        private ImageView iv_artwork;



        public Viewholder( View itemView) {
            super(itemView);
            songName = itemView.findViewById(R.id.SongName);
            artistName = itemView.findViewById(R.id.ArtistName);
            duration = itemView.findViewById(R.id.duration);
            iv_artwork = itemView.findViewById(R.id.iv_artwork);

        }


    }
}
