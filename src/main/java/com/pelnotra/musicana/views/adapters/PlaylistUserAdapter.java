/*
 * Shows the songs of a user playlist as rows that can be swiped, expanded and dragged. A tap on a
 * row goes to SongClickListener, and a long press toggles an options panel whose open state is
 * kept per position in expandState, so rebinding restores it. Touching the drag handle asks
 * OnStartDragListener to start a drag. Each move then arrives in onItemMove, which reorders
 * SongList and passes the move to PlayListUser.trackMoved with a ContentResolver. The swipe view
 * and the delete icon report to swipeToDelete, while each panel option calls SongClickListener and
 * then collapses the panel.
 */
package com.pelnotra.musicana.views.adapters;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pelnotra.musicana.CardViewAnimation;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.presenters.ItemTouchHelperAdapter;
import com.pelnotra.musicana.presenters.ItemTouchHelperViewHolder;
import com.pelnotra.musicana.presenters.OnStartDragListener;
import com.pelnotra.musicana.presenters.SongClickListener;
import com.pelnotra.musicana.utils.Utility;
import com.pelnotra.musicana.views.activity.PlayListUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class PlaylistUserAdapter extends RecyclerView.Adapter<PlaylistUserAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * The constructor stores the caller's list reference itself, so moves in onItemMove and
     * removals in onItemDismiss change the list the caller passed in.
     */
    private ArrayList<SongInfoModel> SongList = new ArrayList<>();
    /**
     * Open or closed state of each row's options panel, keyed by adapter position;
     * SparseBooleanArray.get returns false for a position never stored, so rows start collapsed.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();
    private Context context;
    private SongClickListener listener;
    private final OnStartDragListener mDragStartListener;
    private swipeToDelete deleteListener;

    // Interface to delete a song from playlists
    public interface swipeToDelete {
        /**
         * Called when a row's delete icon is tapped, with the bound song, the row's SwipeLayout
         * and its current layout position.
         */
        void deleteSong(SongInfoModel songInfoModel, SwipeLayout swipeLayout, int pos);

        /**
         * Called when a row's SwipeLayout itself is clicked, with the row's top layout, its
         * current position and the SwipeLayout.
         */
        void swipeTodelete(LinearLayout frontLayout, int pos, SwipeLayout swipeLayout);
    }


    // Constructor
    public PlaylistUserAdapter(Context context, ArrayList<SongInfoModel> SongList, OnStartDragListener dragStartListener, SongClickListener listener, swipeToDelete deleteListener) {
        this.context = context;
        this.SongList = SongList;
        this.listener = listener;
        mDragStartListener = dragStartListener;
        this.deleteListener = deleteListener;

    }

    // Toggles the expanded options of a row
    private void onClickButton(final RelativeLayout expandableLayout, int position, CardView cardView) {
        // The panel's current visibility sets the direction, so one call collapses an open row and
        // expands a closed one; expandState is updated in both branches so onBindViewHolder can
        // restore the state after recycling.
        if (expandableLayout.getVisibility() == View.VISIBLE) {
            // Collapse the expanded options
            cardView.setCardElevation(0);
            expandState.put(position, false);
            new CardViewAnimation(context).collapse(expandableLayout);
        } else {
            // Raised elevation marks the open row, and the collapse branch resets it to 0.
            cardView.setCardElevation(10);
            expandState.put(position, true);
            new CardViewAnimation(context).expand(expandableLayout);
            // Top padding of 50 pixels is applied only when expanding, after the expand animation
            // has started.
            expandableLayout.setPadding(0, 50, 0, 0);
        }
    }

    // ViewHolder for a song row
    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private TextView songName, artistName, duration;
        private LinearLayout PlaySongLayout, AddPlayListLayout, EditTag, RingtoneLayout, ShareLayout, DeleteLayout, topLayout;
        private ImageView expandArrow, iv_artwork, deleteSongPlaylist;
        private RelativeLayout expandableLayout;
        private CardView card_view;
        private SwipeLayout swipeLayout;

        // Constructor
        public ViewHolder(View itemView) {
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
            deleteSongPlaylist = itemView.findViewById(R.id.deleteSongPlaylist);
            topLayout = itemView.findViewById(R.id.topLayout);

        }

        // Method to bind song data and click listeners for highlighted options and main options
        public void bind(SongInfoModel song, SongClickListener songClickListener) {
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the position passed reflects
                    // where the row is now, even after drags.
                    songClickListener.onClick(song, getLayoutPosition(), topLayout);

                }
            });

            topLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true below consumes the long press, so the click listener above
                    // does not also fire after it.
                    onClickButton(expandableLayout, getLayoutPosition(), card_view);

                    return true;
                }
            });
        }

        @Override
        public void onItemSelected() {
            // Highlights the row while it is being dragged. onItemClear restores a transparent
            // background.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    // Return the size your list
    @Override
    public int getItemCount() {
        return SongList.size();
    }

    // Bind song data
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SongInfoModel song = SongList.get(position);
        // Restores the panel state saved by onClickButton for this position, because a recycled
        // holder may still show another row's panel.
        final boolean isExpanded = expandState.get(position);

        holder.expandableLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        holder.songName.setText(song.SongName);
        holder.artistName.setText(song.ArtistName);
        holder.duration.setText(String.valueOf(song.duration));
        String duration = Utility.convertDuration(song.getDuration());
        // The raw number set just above is replaced here, so the text shown is the value formatted
        // by Utility.convertDuration.
        holder.duration.setText(duration);
        // The placeholder drawable shows until the artwork loads, and it stays if the load fails.
        Picasso.get().load(song.getAlbumIDArtwork()).placeholder(R.drawable.placeholder).into(holder.iv_artwork);
        Picasso.get().load(R.mipmap.drag).into(holder.expandArrow);

        holder.bind(song, listener);

        holder.expandArrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A drag starts on the first touch of the handle, without a long press; returning
                // false leaves the event unconsumed for other handlers.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder, song);
                }
                return false;
            }
        });


        // Add drag to the bottom of the main row
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // bottom_wrapper is the view revealed from the left edge, and with PullOut it slides in
        // beside the top view.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.itemView.findViewById(R.id.bottom_wrapper));

        // Enable only the left edge, which a right swipe pulls out, so the delete icon appears on
        // the left
        holder.swipeLayout.setRightSwipeEnabled(false);
        holder.swipeLayout.setLeftSwipeEnabled(true);


        holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Position is read when clicked, not when bound, so it matches the row's place
                // after any reordering.
                deleteListener.swipeTodelete(holder.topLayout, holder.getLayoutPosition(), holder.swipeLayout);
            }
        });


        holder.deleteSongPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                deleteListener.deleteSong(song, holder.swipeLayout, holder.getLayoutPosition());
            }
        });



        holder.PlaySongLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.playNow(song, holder.getLayoutPosition());
                // Uses the position captured at bind time; the panel is open when an option is
                // tapped, so this toggle collapses it after the action.
                onClickButton(holder.expandableLayout, position, holder.card_view);

            }
        });
        holder.AddPlayListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.addToPlaylist(song);
                onClickButton(holder.expandableLayout, position, holder.card_view);
            }
        });
        holder.EditTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.editTags(song);
                onClickButton(holder.expandableLayout, position, holder.card_view);
            }
        });

        holder.RingtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setRingtone(song);
                onClickButton(holder.expandableLayout, position, holder.card_view);

            }
        });
        holder.ShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.shareSong(song);
                onClickButton(holder.expandableLayout, position, holder.card_view);

            }
        });
        holder.DeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.deleteSong(song, holder.getLayoutPosition());
                // Elevation is dropped before the toggle, and onClickButton also sets it to 0 when
                // it collapses the panel.
                holder.card_view.setCardElevation(0);
                onClickButton(holder.expandableLayout, position, holder.card_view);
            }
        });
    }

    // Inflate song row layout when created
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_song, parent, false);
        return new ViewHolder(v);
    }

    // Delete song from list
    @Override
    public void onItemDismiss(int position) {

        // Only the in-memory list and the view change here; neither the ContentResolver nor
        // expandState is touched.
        SongList.remove(position);
        notifyItemRemoved(position);

    }

    /**
     * Nothing is done when a drag ends, since trackMoved already received each step of the move in
     * onItemMove.
     */
    @Override
    public void onDrop() {

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        ContentResolver resolver = context.getContentResolver();
        // Swap current position with new position
        if (fromPosition < SongList.size() && toPosition < SongList.size()) {
            // Adjacent swaps shift the dragged item one slot at a time; moving 1 to 3 swaps (1,2)
            // then (2,3), so the item lands at 3 and the old items 2 and 3 move up to 1 and 2.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    java.util.Collections.swap(SongList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    java.util.Collections.swap(SongList, i, i - 1);
                }
            }
            // A single notifyItemMoved covers the whole shift, matching the list after the loop.
            notifyItemMoved(fromPosition, toPosition);
        }

        // Runs whether or not the range check passed, with the list as it now stands; the method
        // always returns true.
        PlayListUser.trackMoved(fromPosition, toPosition, resolver, SongList);
        return true;
    }

}
