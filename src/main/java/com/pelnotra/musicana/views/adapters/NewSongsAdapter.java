/*
 * Shows a list of SongInfoModel rows in a RecyclerView in one of three row styles, chosen once by
 * the viewType given to the constructor and used for every position. onCreateViewHolder inflates
 * the layout and holder for that type, and onBindViewHolder fills the holder according to its
 * class: numbered rows, artwork rows with an expandable action panel, or compact favourite rows.
 * Taps are passed to the SongClickListenerOnline together with the tapped position and the whole
 * list. onClickButton records whether a row's panel is open, keyed by position, so that a recycled
 * holder can be redrawn in the right state.
 */
package com.pelnotra.musicana.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.CardViewAnimation;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.presenters.SongClickListenerOnline;
import com.pelnotra.musicana.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NewSongsAdapter extends RecyclerView.Adapter {

    /**
     * The constructor replaces this with the caller's list by reference, not a copy. The same list
     * goes to every listener call, so the listener receives rows in adapter order.
     */
    private ArrayList<SongInfoModel> NewSongsList = new ArrayList<>();
    private SongClickListenerOnline listener;
    private Context context;
    /**
     * Open flag for each position's expandable panel. get returns false for a position that was
     * never stored, so every row starts collapsed.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();
    /**
     * Read when binding ViewHolder2 rows. A key that is absent reads as false.
     */
    private SparseBooleanArray expandState2 = new SparseBooleanArray();

    /**
     * Row style for the whole list: 1 gives numbered rows, 5 gives favourite rows, and 2 or any
     * other value gives the ViewHolder2 layouts.
     */
    private Integer viewType;

    /**
     * Keeps the list, context, listener and viewType. The viewType fixes the layout for all rows.
     */
    public NewSongsAdapter(ArrayList<SongInfoModel> NewSongsList, Context context, SongClickListenerOnline listener,
                           Integer viewType,RecyclerView mRecyclerView) {
        this.NewSongsList = NewSongsList;
        this.context = context;
        this.listener = listener;
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType(int position) {

        // Returns the same type for every position, so the RecyclerView only ever asks this
        // adapter for one kind of holder.
        return viewType;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is attempted.
        return (null != NewSongsList ? NewSongsList.size() : 0);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v = null;

        // Example: viewType 3 matches none of 1, 5 or 2 and falls to the last branch, which gives
        // row_online_search_result with ViewHolder2, the same holder class as type 2.
        if (viewType == 1) {
            v = LayoutInflater.from(context).inflate(R.layout.row_play_online, viewGroup, false);
            viewHolder = new ViewHolder(v);
        } else if (viewType == 5) {
            v = LayoutInflater.from(context).inflate(R.layout.row_fav_song, viewGroup, false);
            viewHolder = new ViewHolder3(v);
        } else if (viewType == 2) {

            v = LayoutInflater.from(context).inflate(R.layout.activity_fav_songs, viewGroup, false);
            viewHolder = new ViewHolder2(v);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.row_online_search_result, viewGroup, false);
            viewHolder = new ViewHolder2(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Branches on the holder's class rather than on viewType, so type 2 and every unlisted
        // type go through the ViewHolder2 branch.
        if (holder instanceof ViewHolder) {


            final SongInfoModel songModel = NewSongsList.get(position);

            // Read so the panel is drawn in the state recorded for this position, not the state
            // the recycled holder last showed.
            boolean isExpanded = expandState.get(position);

            ((ViewHolder) holder).songName.setText(songModel.SongName);
            ((ViewHolder) holder).artistName.setText(songModel.ArtistName);
            ((ViewHolder) holder).duration.setText(String.valueOf(songModel.duration));

            // The formatted string from Utility.convertDuration overwrites the raw duration text
            // set just above.
            String time = Utility.convertDuration(songModel.getDuration());
            ((ViewHolder) holder).duration.setText(time);
            /**
             * showing numbers in place of image
             */
            ((ViewHolder) holder).rowNumber.setText(String.valueOf(position + 1));

            ((ViewHolder) holder).bind(songModel, listener);


            ((ViewHolder) holder).expandableLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

            ((ViewHolder) holder).expandArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The arrow only toggles the panel. It makes no listener call.
                    onClickButton(((ViewHolder) holder).expandableLayout, position, ((ViewHolder) holder).card_view,
                            ((ViewHolder) holder).expandArrow);

                }

            });


            ((ViewHolder) holder).PlaySongLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reports the holder's layout position at tap time, which can differ from the
                    // position captured at bind time, and then toggles the panel.
                    listener.playNow(songModel, holder.getLayoutPosition(), NewSongsList);
                    onClickButton(((ViewHolder) holder).expandableLayout, position, ((ViewHolder) holder).card_view,
                            ((ViewHolder) holder).expandArrow);
                }
            });

            ((ViewHolder) holder).AddPlayListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same order as play: the listener is called first, then the panel is toggled.
                    listener.addToPlaylist(songModel, holder.getLayoutPosition(), NewSongsList);
                    onClickButton(((ViewHolder) holder).expandableLayout, position, ((ViewHolder) holder).card_view
                            , ((ViewHolder) holder).expandArrow);
                }
            });

        } else if (holder instanceof ViewHolder3) {
            final SongInfoModel songModel = NewSongsList.get(position);

            // A null entry skips the image and title, but the holder is still bound, so tapping
            // that row passes null to the listener.
            if (songModel != null) {

                // A row with no artwork shows the placeholder, so a recycled holder keeps neither
                // the image nor the title of the song it showed before.
                if (songModel.getAlbumIDArtwork() != null) {
                    // Loads the artwork as a bitmap and shows the placeholder until it arrives.
                    Glide.with(context)
                            .asBitmap()
                            .load(songModel.getAlbumIDArtwork())
                            .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                            .into(((ViewHolder3) holder).favSongIV);
                } else {
                    Glide.with(context).load(R.drawable.placeholder).into(((ViewHolder3) holder).favSongIV);
                }
                ((ViewHolder3) holder).favSongTV.setText(songModel.getSongName());

            }
            ((ViewHolder3) holder).bind(songModel, listener);


        } else if (holder instanceof ViewHolder2) {


            final SongInfoModel songModel = NewSongsList.get(position);


            // Initial panel visibility for this branch comes from the second state map, not from
            // the one onClickButton writes.
            boolean isExpanded = expandState2.get(position);

            // Any exception thrown while filling the text or starting the artwork load is caught
            // and dropped, so binding still goes on to set the listeners below.
            try {


                ((ViewHolder2) holder).songName.setText(songModel.SongName);
                ((ViewHolder2) holder).artistName.setText(songModel.ArtistName);
                ((ViewHolder2) holder).duration.setText(String.valueOf(songModel.duration));


                String time = Utility.convertDuration(songModel.getDuration());
                ((ViewHolder2) holder).duration.setText(time);


                Glide.with(context).asBitmap()
                        .load(songModel.getAlbumIDArtwork())
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder)).into(((ViewHolder2) holder).iv_artwork);

            } catch (Exception e) {

            }
            ((ViewHolder2) holder).bind(songModel, listener);

            ((ViewHolder2) holder).expandableLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

            ((ViewHolder2) holder).expandArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    onClickButton(((ViewHolder2) holder).expandableLayout, position, ((ViewHolder2) holder).card_view,
                            ((ViewHolder2) holder).expandArrow);
                }

            });

            ((ViewHolder2) holder).PlaySongLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // As with numbered rows, the listener gets the current layout position and the
                    // full list, and then the panel toggles.
                    listener.playNow(songModel, holder.getLayoutPosition(), NewSongsList);
                    onClickButton(((ViewHolder2) holder).expandableLayout, position, ((ViewHolder2) holder).card_view,
                            ((ViewHolder2) holder).expandArrow);
                }
            });

            ((ViewHolder2) holder).AddPlayListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.addToPlaylist(songModel, holder.getLayoutPosition(), NewSongsList);
                    onClickButton(((ViewHolder2) holder).expandableLayout, position, ((ViewHolder2) holder).card_view
                            , ((ViewHolder2) holder).expandArrow);
                }
            });


        }


    }


    /**
     * Holder for viewType 1: title, artist, duration, a row number, and an expandable panel with
     * play and add-to-playlist areas inside a card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView songName;
        private TextView artistName;
        private TextView duration;
        private TextView rowNumber;


        private RelativeLayout expandableLayout;
        private CardView card_view;
        private ImageView expandArrow;

        private LinearLayout PlaySongLayout, AddPlayListLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            songName = itemView.findViewById(R.id.SongName);
            artistName = itemView.findViewById(R.id.ArtistName);
            duration = itemView.findViewById(R.id.duration);
            // The row number text is written into the view whose id is iv_artwork.
            rowNumber = itemView.findViewById(R.id.iv_artwork);

            expandableLayout = itemView.findViewById(R.id.expandableLayout);
            card_view = itemView.findViewById(R.id.card_view);
            expandArrow = itemView.findViewById(R.id.expandArrow);

            PlaySongLayout = itemView.findViewById(R.id.PlaySongLayout);
            AddPlayListLayout = itemView.findViewById(R.id.AddPlayListLayout);


        }

        /**
         * Makes a tap on the whole row call listener.onClick with the model captured at bind and
         * the holder's current layout position. A rebind replaces this listener.
         */
        public void bind(final SongInfoModel model, final SongClickListenerOnline listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(model, getLayoutPosition(), NewSongsList);


                }
            });
        }
    }


    /**
     * Toggles using the panel's current visibility, not the stored state, and then records the
     * result under position. Open: arrow rotates 0 to 180 degrees, elevation 10, top padding 50 px.
     * Closed: arrow back to 0, elevation 0. The padding is not reset on collapse.
     */
    private void onClickButton(final RelativeLayout expandableLayout, int position, CardView card_view, ImageView expandArrow) {

        if (expandableLayout.getVisibility() == View.VISIBLE) {

            // A new CardViewAnimation is created on every click. It runs the collapse and turns
            // the arrow from 180 back to 0 degrees.
            CardViewAnimation mAnimationsUtil = new CardViewAnimation(context);
            mAnimationsUtil.collapse(expandableLayout);
            mAnimationsUtil.createRotateAnimator(expandArrow, 180f, 0f).start();
            card_view.setCardElevation(0f);
            // Stored under the position captured when the row was bound, so the next bind of that
            // position draws it closed.
            expandState.put(position, false);


        } else {
            CardViewAnimation mAnimationsUtil = new CardViewAnimation(context);
            mAnimationsUtil.expand(expandableLayout);
            //code to rotate the arrow image at 180 degree
            mAnimationsUtil.createRotateAnimator(expandArrow, 0f, 180f).start();
            card_view.setCardElevation(10f);

            // Recorded as open, so a rebind of this position shows the panel straight away without
            // animating.
            expandState.put(position, true);
            //Apply padding when it is expanded
            expandableLayout.setPadding(0, 50, 0, 0);

        }


    }


    /**
     * Holder for viewType 2 and for any type other than 1 or 5. It has the same panel and card as
     * ViewHolder, with circular artwork in place of a row number.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        private TextView songName;
        private TextView artistName;
        private TextView duration;
        private CircleImageView iv_artwork;


        private RelativeLayout expandableLayout;
        private CardView card_view;
        private ImageView expandArrow;

        private LinearLayout PlaySongLayout, AddPlayListLayout;


        public ViewHolder2(View itemView) {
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


        }

        /**
         * Makes a row tap call listener.onClick with the bound model, the current layout position
         * and the full list.
         */
        public void bind(final SongInfoModel model, final SongClickListenerOnline listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(model, getLayoutPosition(), NewSongsList);


                }
            });
        }
    }

    /**
     * Holder for viewType 5: circular artwork and song title only, with no expandable panel.
     */
    private class ViewHolder3 extends RecyclerView.ViewHolder {
        private CircleImageView favSongIV;
        private TextView favSongTV;

        public ViewHolder3(View itemView) {
            super(itemView);

            favSongIV = itemView.findViewById(R.id.favSongIV);
            favSongTV = itemView.findViewById(R.id.favSongTV);


        }

        /**
         * Makes a row tap call listener.onClick with the model, which may be null, and the
         * holder's current layout position.
         */
        public void bind(final SongInfoModel model, final SongClickListenerOnline listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(model, getLayoutPosition(), NewSongsList);
                }
            });
        }
    }


}
