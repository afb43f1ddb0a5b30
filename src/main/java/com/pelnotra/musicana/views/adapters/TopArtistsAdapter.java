/*
 * Shows top artists in a RecyclerView, each row a round artwork image loaded with Glide and the
 * artist's name with parenthesised parts removed. Clicking a row passes the artist model and its
 * current layout position to OnlineTopArtistInterface.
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
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.ArtistsModel;
import com.pelnotra.musicana.presenters.OnlineTopArtistInterface;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TopArtistsAdapter extends RecyclerView.Adapter<TopArtistsAdapter.ViewHolder> {

    private ArrayList<ArtistsModel> TopArtistsList = new ArrayList<>();
    private Context context;
    private OnlineTopArtistInterface listener;

    public TopArtistsAdapter(ArrayList<ArtistsModel> topArtistsList, Context context, OnlineTopArtistInterface listener) {
        // The list is held by reference, so changes the caller makes show up once the adapter is
        // notified.
        this.TopArtistsList = topArtistsList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The list must not be null; its size is read directly.
        return TopArtistsList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final ArtistsModel artistsModel = TopArtistsList.get(i);

        // asBitmap decodes a still image, and the placeholder shows until loading finishes.
        Glide.with(context).asBitmap().load(artistsModel.getArtistArtwork())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(viewHolder.onlineArtistsIV);

        // The pattern lazily removes each bracketed part plus one following space, so "Artist
        // (feat. X) Live" becomes "Artist Live"; the name must not be null.
        viewHolder.onlineArtistsTV.setText(artistsModel.getArtistsName().replaceAll("\\(.*?\\) ?", ""));

        viewHolder.bind(artistsModel, listener);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with the parent for layout parameters but not attached, as RecyclerView adds
        // the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_artists_online_main, viewGroup, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView onlineArtistsIV;
        private TextView onlineArtistsTV;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            onlineArtistsIV = itemView.findViewById(R.id.onlineArtistsIV);
            onlineArtistsTV = itemView.findViewById(R.id.onlineArtistsTV);
        }

        public void bind(final ArtistsModel artistsModel, final OnlineTopArtistInterface onlineTopArtistInterface) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the reported index matches the
                    // tapped row even after list changes since binding.
                    onlineTopArtistInterface.onClickListener(artistsModel, getLayoutPosition());
                }
            });
        }
    }
}
