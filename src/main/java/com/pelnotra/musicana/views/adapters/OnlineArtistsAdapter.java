/*
 * Shows a list of ArtistsModel entries as rows of circular artwork and name, loading each image
 * with Glide. Each bind strips bracketed parts from the name and sets a row tap that hands the
 * artist and its current layout position to an OnlineTopArtistInterface.
 */
package com.pelnotra.musicana.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.ArtistsModel;
import com.pelnotra.musicana.presenters.OnlineTopArtistInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class OnlineArtistsAdapter extends RecyclerView.Adapter<OnlineArtistsAdapter.ViewHolder> {
    private ArrayList<ArtistsModel> TopArtistsList = new ArrayList<>();
    private OnlineTopArtistInterface listener;
    private Context context;

    public OnlineArtistsAdapter(ArrayList<ArtistsModel> TopArtistsList, Context context, OnlineTopArtistInterface listener) {
        // Keeps the caller's list by reference. getItemCount and every bind read from it.
        this.TopArtistsList = TopArtistsList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder( @NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_artists_online, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return TopArtistsList.size();

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder,  int i) {

        ArtistsModel artistsModel = TopArtistsList.get(i);


        // Glide replaces any earlier request on the same view, so a recycled row does not later
        // receive the previous artist's image.
        Glide.with(context)
                .asBitmap()
                .load(artistsModel.getArtistArtwork())
                .into(viewHolder.onlineArtistsIV);

        // Removes every bracketed group plus one space after it, matching lazily to the first
        // closing bracket. "Name (A) (B)" becomes "Name (B)" after the first match and "Name "
        // after the second.
        viewHolder.onlineArtistsTV.setText(artistsModel.getArtistsName().replaceAll("\\(.*?\\) ?", ""));
        viewHolder.bind(artistsModel, listener);


    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView onlineArtistsIV;
        private TextView onlineArtistsTV;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            onlineArtistsIV = itemView.findViewById(R.id.onlineArtistsIV);
            onlineArtistsTV = itemView.findViewById(R.id.onlineArtistsTV);

        }

        /**
         * Reports getLayoutPosition at tap time, not the index the row was bound with.
         */
        public void bind(final ArtistsModel model, final OnlineTopArtistInterface listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClickListener(model, getLayoutPosition());


                }
            });
        }
    }


}
