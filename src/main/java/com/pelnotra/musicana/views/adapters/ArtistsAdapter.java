/*
 * Shows artist names in a scrolling list, narrows them by a case-insensitive substring search, and
 * reports taps to a listener supplied by the caller. The constructor points both the displayed
 * list and the master list at the same list it receives. The filter reads the master list in both
 * branches, and publishResults replaces only the displayed reference before asking the view to
 * rebind. Each bind wires the row's click handler, so a reported position refers to whichever list
 * is displayed at click time.
 */
package com.pelnotra.musicana.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.ArtistsModel;

import java.util.ArrayList;

public class ArtistsAdapter extends RecyclerView.Adapter<ArtistsAdapter.ArtistsHolder> implements Filterable {

    Context context;
    /**
     * These initial empty lists are replaced in the constructor; from then on artists is the list
     * bound to rows and allArtists is the unfiltered source.
     */
    ArrayList<ArtistsModel> artists= new ArrayList<>();
    ArrayList<ArtistsModel> allArtists = new ArrayList<>();
    private RecyclerItemClickListener listener;

    public ArtistsAdapter(Context context, ArrayList<ArtistsModel> artists, RecyclerItemClickListener listener) {
        this.context = context;
        this.artists = artists;
        this.listener=listener;
        this.allArtists= artists;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // Built here on the filter's thread; only publishResults changes the shown rows.
                ArrayList<ArtistsModel> matches;
                if (charString.isEmpty()) {
                    // An empty query hands back the master list object itself rather than a copy,
                    // so the display shares it again.
                    matches = allArtists;
                } else {
                    ArrayList<ArtistsModel> filteredList = new ArrayList<>();
                    // For example, the query "BEA" keeps an artist named "The Beatles" because
                    // contains runs on the lowered forms of both strings.
                    for (ArtistsModel row : allArtists) {
                        // Comparison is always evaluated in lower case
                        if (row.getArtistsName().toLowerCase().contains(charString.toLowerCase())) {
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
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // After this swap, getItemCount and onBindViewHolder index the filtered list.
                artists = (ArrayList<ArtistsModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return artists==null? 0 :artists.size();
    }

    @Override
    public void onBindViewHolder(ArtistsHolder holder, int position) {
        final ArtistsModel artistsModel = artists.get(position);
        holder.ArtistText.setText(artistsModel.getArtistsName());

        holder.bind(artistsModel,listener);
    }

    @Override
    public ArtistsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.row_artists,parent,false);
        return new ArtistsHolder(view);
    }

    public interface RecyclerItemClickListener{
        void onClickListener(ArtistsModel artistsModel,int position);
    }
    public class ArtistsHolder extends RecyclerView.ViewHolder {
        private TextView ArtistText;
        private LinearLayout artistLayout;
        public ArtistsHolder(View itemView) {
            super(itemView);
            ArtistText = itemView.findViewById(R.id.ArtistText);
            artistLayout = itemView.findViewById(R.id.artistLayout);

        }

        public void bind(final ArtistsModel artistsModel, final RecyclerItemClickListener listener) {
            artistLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout position is read at tap time, so after a filter it indexes the
                    // filtered list, not allArtists.
                    listener.onClickListener(artistsModel,getLayoutPosition());
                }
            });
        }
    }
}
