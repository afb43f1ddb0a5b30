/*
 * Lists local songs in a RecyclerView whose rows show title, artist, formatted duration and
 * artwork. Each row expands into an action panel for playing, adding to a playlist, editing tags,
 * setting a ringtone, sharing and deleting. Each action goes to SongClickListener and then toggles
 * the panel through onClickButton, which animates the panel and arrow and records the open state
 * per position in expandState. getFilter narrows the shown list, SongList, by song name while
 * allSongs keeps the full list, and marks the adapter as searched. Selected songs get a
 * highlighted background.
 */
package com.pelnotra.musicana.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.swipe.SwipeLayout;
import com.pelnotra.musicana.CardViewAnimation;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.presenters.SongClickListener;
import com.pelnotra.musicana.utils.Utility;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongHolder> implements Filterable {

    private Context context;
    /**
     * Full, unfiltered list that every search starts from; at construction it is the same object
     * as SongList.
     */
    private ArrayList<SongInfoModel> allSongs;

    public ArrayList<SongInfoModel> SongList = new ArrayList<>();
    private SongClickListener listener;
    /**
     * Open or closed panel per adapter position, not per song; a missing key reads as false, so
     * rows start collapsed.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();
    /**
     * Turns true once a filter result is published and is never set back to false in this adapter.
     */
    public boolean isSearch = false;
    private RequestOptions requestOptions;

    public SongAdapter(Context context, ArrayList<SongInfoModel> songList, SongClickListener songClickListener) {
        this.context = context;
        this.SongList = songList;
        this.listener = songClickListener;
        this.allSongs = songList;
        requestOptions = new RequestOptions().placeholder(R.drawable.placeholder_200x200);
    }

    private void onClickButton(RelativeLayout expandableLayout, int position, CardView cardView, ImageView expander) {

        // Toggles based on what is on screen: a visible panel collapses, the arrow turns back from
        // 180 to 0 degrees and the card drops to zero elevation; otherwise the panel expands, the
        // arrow turns to 180 and the card rises to 10.
        if (expandableLayout.getVisibility() == View.VISIBLE) {
            CardViewAnimation animationHelper = new CardViewAnimation(context);
            animationHelper.collapse(expandableLayout);
            animationHelper.createRotateAnimator(expander, 180f, 0f).start();
            cardView.setCardElevation(0);
            expandState.put(position, false);
        } else {
            CardViewAnimation animationHelper = new CardViewAnimation(context);
            animationHelper.expand(expandableLayout);
            animationHelper.createRotateAnimator(expander, 0f, 180f).start();
            cardView.setCardElevation(10f);
            expandState.put(position, true);
            // The top padding of 50 is applied only when opening and stays in place after
            // collapsing.
            expandableLayout.setPadding(0, 50, 0, 0);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Built here on the filter's thread; only publishResults changes the shown list.
                ArrayList<SongInfoModel> matches;
                // An empty query restores the full list object itself rather than a copy.
                if (charString.isEmpty()) {
                    matches = allSongs;
                } else {
                    ArrayList<SongInfoModel> filteredList = new ArrayList<>();
                    for (SongInfoModel song : allSongs) {

                        // Null songs and null names are skipped instead of failing the search.
                        if (song != null && song.getSongName() != null) {
                            // Matches are substrings of the lowercased name, so the query "love"
                            // keeps "Lovely Day" because "lovely day" contains it.
                            if (song.getSongName().toLowerCase().contains(charString)) {
                                filteredList.add(song);
                            }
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
                // Runs on the UI thread; the whole list object is swapped, so positions now refer
                // to the filtered list while expandState entries keep their old indexes.
                SongList = (ArrayList<SongInfoModel>) filterResults.values;
                notifyDataSetChanged();
                isSearch = true;
            }
        };
    }

    @Override
    public int getItemCount() {
        return SongList == null ? 0 : SongList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final SongHolder songHolder, @SuppressLint("RecyclerView") final int position) {
        final SongInfoModel songInfoModel = SongList.get(position);
        boolean viewHolderExpandedState = expandState.get(position);

        // Any exception while filling the text fields is caught and ignored, so binding carries on
        // to the artwork and listeners.
        try {
            songHolder.songName.setText(songInfoModel.getSongName());
            songHolder.artistName.setText(songInfoModel.getArtistName());
            songHolder.duration.setText(String.valueOf(songInfoModel.getDuration()));

            // This replaces the raw number set just above, so the formatted value from
            // Utility.convertDuration is what shows.
            songHolder.duration.setText(Utility.convertDuration(songInfoModel.getDuration()));
        } catch (Exception e) {
        }

        if (songInfoModel != null) {
            // Glide is asked only when there is artwork to load, using the placeholder options
            // built once in the constructor.
            if (songInfoModel.getAlbumIDArtwork() != null) {
                Glide.with(context).load(songInfoModel.getAlbumIDArtwork()).apply(requestOptions).into(songHolder.iv_artwork);
            }
        }

        songHolder.bind(songInfoModel, listener);

        // Visibility is set from expandState on every bind because recycled holders keep whatever
        // state their previous row had.
        if (viewHolderExpandedState) {
            songHolder.expandableLayout.setVisibility(View.VISIBLE);
        } else {
            songHolder.expandableLayout.setVisibility(View.GONE);
        }

        if (songInfoModel.isSelected()) {
            songHolder.topLayout.setBackgroundColor(context.getResources().getColor(R.color.translucent_black2));
        } else {
            songHolder.topLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // Swipe is turned off for every row; actions come only from the expandable panel.
        songHolder.swipeLayout.setSwipeEnabled(false);

        songHolder.expandArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the position fixed at bind time as the expandState key, while the listener
                // calls below get getLayoutPosition at click time.
                onClickButton(songHolder.expandableLayout, position, songHolder.card_view, songHolder.expandArrow);


            }
        });

        songHolder.PlaySongLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action runs first and the panel is then toggled, which closes it when it is
                // open.
                listener.playNow(songInfoModel, songHolder.getLayoutPosition());
                onClickButton(songHolder.expandableLayout, position, songHolder.card_view, songHolder.expandArrow);
            }
        });

        songHolder.AddPlayListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addToPlaylist(songInfoModel);
                onClickButton(songHolder.expandableLayout, position, songHolder.card_view, songHolder.expandArrow);
            }
        });


        songHolder.EditTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.editTags(songInfoModel);
                onClickButton(songHolder.expandableLayout, position, songHolder.card_view, songHolder.expandArrow);
            }
        });

        songHolder.RingtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setRingtone(songInfoModel);
                onClickButton(songHolder.expandableLayout, position, songHolder.card_view, songHolder.expandArrow);
            }
        });

        songHolder.ShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.shareSong(songInfoModel);
                onClickButton(songHolder.expandableLayout, position, songHolder.card_view, songHolder.expandArrow);
            }
        });

        songHolder.DeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.deleteSong(songInfoModel, songHolder.getLayoutPosition());
                // Elevation drops to zero before the toggle, which then sets it to 0 when
                // collapsing or 10 when expanding.
                songHolder.card_view.setCardElevation(0f);
                onClickButton(songHolder.expandableLayout, position, songHolder.card_view, songHolder.expandArrow);
            }
        });
    }

    @NonNull
    @Override
    public SongHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflating against the parent without attaching lets the row's layout parameters be
        // resolved for the RecyclerView, which attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_song, viewGroup, false);
        return new SongHolder(view);
    }

    public class SongHolder extends RecyclerView.ViewHolder {
        private TextView songName, artistName, duration;
        private ImageView iv_artwork, expandArrow;

        private RelativeLayout expandableLayout;
        private LinearLayout topLayout;
        private SwipeLayout swipeLayout;
        private LinearLayout PlaySongLayout, AddPlayListLayout, RingtoneLayout, EditTag, ShareLayout, DeleteLayout;
        private CardView card_view;

        public SongHolder(@NonNull View itemView) {
            super(itemView);

            songName = itemView.findViewById(R.id.SongName);
            artistName = itemView.findViewById(R.id.ArtistName);
            duration = itemView.findViewById(R.id.duration);
            iv_artwork = itemView.findViewById(R.id.iv_artwork);
            expandableLayout = itemView.findViewById(R.id.expandableLayout);
            card_view = itemView.findViewById(R.id.card_view);
            expandArrow = itemView.findViewById(R.id.expandArrow);

            PlaySongLayout = itemView.findViewById(R.id.PlaySongLayout);
            AddPlayListLayout = itemView.findViewById(R.id.AddPlayListLayout);
            EditTag = itemView.findViewById(R.id.EditTag);
            RingtoneLayout = itemView.findViewById(R.id.RingtoneLayout);
            ShareLayout = itemView.findViewById(R.id.ShareLayout);
            DeleteLayout = itemView.findViewById(R.id.DeleteLayout);

            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            topLayout = itemView.findViewById(R.id.topLayout);
        }

        public void bind(final SongInfoModel songInfoModel, final SongClickListener songClickListener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is clicked, and topLayout is handed over
                    // with the song.
                    songClickListener.onClick(songInfoModel, getLayoutPosition(), topLayout);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    songClickListener.OnLongClick(songInfoModel, getLayoutPosition(), topLayout);
                    // Returning true consumes the long press so no click follows it.
                    return true;
                }
            });
        }
    }
}
