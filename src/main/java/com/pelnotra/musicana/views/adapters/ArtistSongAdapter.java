/*
 * Shows an artist's albums, with row 0 reserved as an All Songs entry that ignores its model's
 * fields and shows placeholder art. Every row, row 0 included, reports taps through
 * itemClickListener with its model, layout position and art view, so the receiver tells the
 * all-songs row apart by position 0. Other rows show the album name, artist and art, loaded with
 * Glide.
 */
package com.pelnotra.musicana.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.ArtistSongModel;

import java.util.ArrayList;

public class ArtistSongAdapter extends RecyclerView.Adapter<ArtistSongAdapter.ViewHolder> {

    private ArrayList<ArtistSongModel> ArtistSongList = new ArrayList<>();
    private Context context;
    private itemClickListener itemClickListener;

    public ArtistSongAdapter(ArrayList<ArtistSongModel> artistSongModels, Context context, itemClickListener itemClickListener)
    {
        this.ArtistSongList = artistSongModels;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    public interface itemClickListener
    {
        /**
         * ivAlbum is the tapped row's art view; position is the layout position read at click
         * time.
         */
        void onClick(ArtistSongModel artistSongModel, int position, ImageView ivAlbum);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView albumName, artistName;
        ImageView albumArt;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            albumArt = itemView.findViewById(R.id.iv_albumArt);
            albumName = itemView.findViewById(R.id.tv_albumName);
            artistName = itemView.findViewById(R.id.tv_artistName);
        }

        /**
         * Attached again on every bind, so a recycled row reports the model it currently shows.
         */
        public void bind(final ArtistSongModel artistSongModel, final itemClickListener listener)
        {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(artistSongModel,getLayoutPosition(), albumArt);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Row 0 takes the list's first element, so the list needs an entry there for All Songs
        // even though its name, artist and art are not displayed.
        return ArtistSongList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        ArtistSongModel artistSongModel= ArtistSongList.get(position);

        // Row 0 sets all three views, clearing the artist text, because a recycled holder may
        // still show another album's values.
        if (position == 0)
        {
            holder.albumName.setText("All Songs");
            holder.artistName.setText("");
            Glide.with(context)
                    .load(R.drawable.placeholder)
                    .into(holder.albumArt);
        }
        else {
            holder.artistName.setText(artistSongModel.getArtistName());
            // The placeholder shows while the album art loads.
            Glide.with(context)
                    .load(artistSongModel.getAlbumArt())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                    .into(holder.albumArt);
            holder.albumName.setText(artistSongModel.getAlbumName());
        }

        holder.bind(artistSongModel,itemClickListener);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated from the parent's context without attaching; RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_artistsong, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }
}
