/*
 * Shows albums as rows with art, album name and artist, and filters them by album name. The
 * adapter keeps the full source list and the list currently shown; getFilter builds matches from
 * the full list, and publishResults swaps the shown list and redraws. Taps go out through
 * RecyclerItemClickListener with the album, its image view and the row position. Glide loads each
 * row's art and uses the placeholder drawable when the album's art value is null.
 */
package com.pelnotra.musicana.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.AlbumsModel;
import com.pelnotra.musicana.network.VolleySingleton;

import java.io.File;
import java.util.ArrayList;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumsHolder> implements Filterable {

    private RequestQueue mQueue;
    private ArrayList<AlbumsModel> albums = new ArrayList<>();
    private ArrayList<AlbumsModel> allAlbums = new ArrayList<>();
    private Context context;
    private RecyclerItemClickListener listenerAlbum;
    private String musicanaRoot = Environment.getExternalStorageDirectory() + File.separator + "Musicana";
    private String albumArtFinal;
    private final static String LAST_FM_KEY = "YOUR_LAST_FM_API_KEY";

    /**
     * Both fields start as the same list. allAlbums stays the full source, and albums
     * holds what is displayed.
     */
    public AlbumsAdapter(ArrayList<AlbumsModel> albums, Context context, RecyclerItemClickListener listener) {
        this.albums = albums;
        this.context = context;
        this.listenerAlbum = listener;
        allAlbums = albums;
        mQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Receives the tapped album, the row's art view and the row's layout position at the time of
     * the click.
     */
    public interface RecyclerItemClickListener
    {
        void onClickListener(AlbumsModel albumsModel, ImageView imageView, int position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Built here on the filter's thread; only publishResults changes the shown list.
                ArrayList<AlbumsModel> matches;

                if (charString.isEmpty()) {
                    // The full list itself, not a copy, so after publishing albums and allAlbums
                    // point to the same list again.
                    matches = allAlbums;
                } else {
                    ArrayList<AlbumsModel> filteredList = new ArrayList<>();
                    // Scans allAlbums and never the shown list, so narrowing and then widening the
                    // query still finds every album.
                    for (AlbumsModel row : allAlbums) {

                        //Comparison is always evaluated in lower case
                        if (row.getAlbumName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    matches = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The unchecked cast holds because performFiltering stores an
                // ArrayList<AlbumsModel> in both branches. The whole list is redrawn since rows
                // can appear or vanish anywhere.
                albums = (ArrayList<AlbumsModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class AlbumsHolder extends RecyclerView.ViewHolder{
        private TextView albumName,artistName;
        private ImageView albumImages;

        public AlbumsHolder(View itemView) {
            super(itemView);
            albumImages = itemView.findViewById(R.id.albumImages);
            albumName = itemView.findViewById(R.id.albumName);
            artistName = itemView.findViewById(R.id.artistName);
        }

        /**
         * Attached again on every bind, so a recycled row reports the album it currently shows;
         * the position is read at click time.
         */
        public void bind(final AlbumsModel albumsModel, final RecyclerItemClickListener listener)
        {
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onClickListener(albumsModel, albumImages,getLayoutPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null shown list counts as zero rows.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull final AlbumsHolder holder, final int position) {
        // Positions index the shown, possibly filtered list, not allAlbums.
        final AlbumsModel albumsModel = albums.get(position);

        try {
            holder.albumName.setText(albumsModel.getAlbumName());
            holder.artistName.setText(albumsModel.getArtistname());
        }catch (Exception e){}

        // A null art value loads the placeholder resource instead; the placeholder option also
        // covers the time while real art loads. Casting both branches to Object lets one load call
        // take either the art value or a resource id.
        Glide.with(context)
                .asBitmap()
                .load(albumsModel.getAlbumArt() != null ? (Object) albumsModel.getAlbumArt() : (Object) R.drawable.placeholder)
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(holder.albumImages);

        holder.bind(albumsModel,listenerAlbum);
    }


    @Override
    public AlbumsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row's XML layout params apply
        // while RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_album, parent, false);
        return new AlbumsHolder(view);
    }

}
