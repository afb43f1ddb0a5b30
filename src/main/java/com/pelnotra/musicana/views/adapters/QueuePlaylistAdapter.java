/*
 * Shows the play queue as a RecyclerView list whose rows can be reordered by dragging and removed
 * through item-touch callbacks. Each row is bound from a shared list of SongInfoModel entries:
 * song name, artist and formatted duration as text, artwork loaded through Glide, and a drag
 * handle image loaded through Picasso. Touching the handle starts a drag through
 * OnStartDragListener. The touch callbacks then reorder the list in onItemMove, remove entries in
 * onItemDismiss, and hand the final order to QueuePlaylist in onDrop. Row clicks and long clicks
 * go to SongClickListener with the row's current layout position.
 */
package com.pelnotra.musicana.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.swipe.SwipeLayout;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.presenters.ItemTouchHelperAdapter;
import com.pelnotra.musicana.presenters.ItemTouchHelperViewHolder;
import com.pelnotra.musicana.presenters.OnStartDragListener;
import com.pelnotra.musicana.presenters.SongClickListener;
import com.pelnotra.musicana.utils.Utility;
import com.pelnotra.musicana.views.activity.QueuePlaylist;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

public class QueuePlaylistAdapter extends RecyclerView.Adapter<QueuePlaylistAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private Context context;
    private ArrayList<SongInfoModel> songList = new ArrayList<>();
    private SongClickListener listener;
    private OnStartDragListener onStartDragListener;
    private QueuePlaylist queuePlaylist;


    public QueuePlaylistAdapter(Context context, ArrayList<SongInfoModel> songList, OnStartDragListener dragListener, SongClickListener listener, QueuePlaylist queuePlaylist) {
        // The list is kept by reference, so the moves and removals below change the caller's list
        // too, and trackMoved receives that same object.
        this.songList = songList;
        this.context = context;
        this.listener = listener;
        this.onStartDragListener = dragListener;
        this.queuePlaylist = queuePlaylist;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return songList == null ? 0 : songList.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final SongInfoModel songInfoModel = songList.get(position);

        holder.songName.setText(songInfoModel.SongName);
        holder.artistName.setText(songInfoModel.ArtistName);
        holder.duration.setText(String.valueOf(songInfoModel.duration));

        holder.duration.setText(Utility.convertDuration(songInfoModel.getDuration()));

        Glide.with(context)
                .asBitmap()
                .load(songInfoModel.getAlbumIDArtwork())
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(holder.iv_artwork);

        Picasso.get()
                .load(R.mipmap.drag)
                .into(holder.expandArrow);

        // Queue rows never swipe open or show the expandable panel; both are reset on each bind
        // because holders are recycled from other rows.
        holder.swipeLayout.setSwipeEnabled(false);

        holder.expandableLayout.setVisibility(View.GONE);

        holder.bind(songInfoModel, listener);


        holder.expandArrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press that starts a touch begins a drag; returning false leaves the
                // event unconsumed so other handlers still receive it.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    onStartDragListener.onStartDrag(holder, songInfoModel);
                }
                return false;
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_song, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onDrop() {
        // The queue screen gets the whole list in its already reordered state, not the individual
        // moves made along the way.
        queuePlaylist.trackMoved(songList);

    }

    @Override
    public void onItemDismiss(int position) {

        // The entry is removed from the backing list first, then the RecyclerView is told so it
        // animates that one row away.
        songList.remove(position);
        notifyItemRemoved(position);

    }


    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // A move reaching past the end of the list is ignored, though true is still returned.
        if (Math.max(fromPosition, toPosition) < songList.size()) {
            // Adjacent swaps shift every item between the two positions by one; for example,
            // moving index 1 to 3 in [A,B,C,D] swaps 1-2 and then 2-3, giving [A,C,D,B].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(songList, i, i + 1);
                }
            } else {
                // Moving upward mirrors this: moving index 3 to 1 in [A,B,C,D] gives [A,D,B,C].
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(songList, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        private TextView songName, artistName, duration;
        private ImageView iv_artwork, expandArrow;
        private RelativeLayout expandableLayout;
        private SwipeLayout swipeLayout;
        private LinearLayout topLayout;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            songName = itemView.findViewById(R.id.SongName);
            artistName = itemView.findViewById(R.id.ArtistName);
            duration = itemView.findViewById(R.id.duration);
            iv_artwork = itemView.findViewById(R.id.iv_artwork);
            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            expandableLayout = itemView.findViewById(R.id.expandableLayout);
            expandArrow = itemView.findViewById(R.id.expandArrow);
            topLayout = itemView.findViewById(R.id.topLayout);

        }

        public void bind(final SongInfoModel song, final SongClickListener clickListener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the position matches the row as
                    // currently laid out even after moves since binding; topLayout is passed along
                    // with the song.
                    clickListener.onClick(song, getLayoutPosition(), topLayout);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    clickListener.OnLongClick(song, getLayoutPosition(), topLayout);
                    // Returning true consumes the long press so a plain click does not also fire.
                    return true;
                }
            });
        }

        @Override
        public void onItemSelected() {
            // The black background marks the row while it is selected; onItemClear puts back the
            // transparent one.
            itemView.setBackgroundColor(Color.BLACK);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
