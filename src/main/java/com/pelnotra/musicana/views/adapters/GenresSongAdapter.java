/*
 * Fills a list of song rows with album name, artist name and album artwork, loading the artwork
 * through Glide with a placeholder image. Tapping a row calls the listener with the song model,
 * its layout position, the row's artwork ImageView and its artist TextView, handing those live
 * views to the receiver.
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
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.SongInfoModel;

import java.util.ArrayList;

public class GenresSongAdapter extends  RecyclerView.Adapter<GenresSongAdapter.ViewHolder>{

    private Context mContext;
    private ArrayList<SongInfoModel> AlbumList = new ArrayList<>();
    private itemClickListener listener;

    public GenresSongAdapter(Context mContext, ArrayList<SongInfoModel> albumlist, itemClickListener listener) {
        this.mContext = mContext;
        AlbumList = albumlist;
        this.listener=listener;
    }
    @Override
    public int getItemCount() {
        return AlbumList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SongInfoModel album = AlbumList.get(position);
        holder.albumNameText.setText(album.getAlbum());
        holder.artistNameText.setText(album.getArtistName());
        // Glide ties the request to mContext's lifecycle, and loading into the same ImageView
        // replaces any earlier request from a recycled row; the placeholder shows until the bitmap
        // arrives.
        Glide.with(mContext).asBitmap().load(album.getAlbumIDArtwork()).apply(new RequestOptions().placeholder(R.drawable.placeholder)).into(holder.albumArt);


      // The click handler is rewired on every bind so a recycled holder reports its current song.
      holder.bind(album,listener);
    }

    public interface itemClickListener {
        void onClick(SongInfoModel songInfoModel, int position, ImageView albumArt, TextView artistName);
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent without attaching it, so RecyclerView adds the
        // view and the parent's layout params apply; this uses the parent's context rather than
        // mContext.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_artistsong, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {
        TextView albumNameText;
        ImageView albumArt;

        TextView artistNameText;

        public ViewHolder(View view) {
            super(view);
            albumNameText = view.findViewById(R.id.tv_albumName);
            albumArt = view.findViewById(R.id.iv_albumArt);
            artistNameText = view.findViewById(R.id.tv_artistName);

        }

        public void bind(final SongInfoModel songInfoModel, final itemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(songInfoModel, ViewHolder.this.getLayoutPosition(), albumArt, artistNameText);

                }
            });
        }

    }


}
