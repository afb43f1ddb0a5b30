/*
 * Lists playlists by their type text and reports taps to a listener, with one row layout chosen
 * for the whole adapter by the viewType given at construction. getItemViewType returns that fixed
 * value for every position, so RecyclerView asks onCreateViewHolder for the same kind of row each
 * time. onBindViewHolder fills the text and wires the click on whatever holder it receives.
 */
package com.pelnotra.musicana.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.PlaylistsModel;

import java.util.ArrayList;

public class ListPlayListAdapter extends RecyclerView.Adapter {

    ArrayList<PlaylistsModel> playlists= new ArrayList<>();
    Context context;
    private ItemClickListener listener;
    /**
     * This value is the same for every row; 1 picks the playlist_dialog layout and any other value
     * picks the online layout.
     */
    int viewType;

    public ListPlayListAdapter(ArrayList<PlaylistsModel> playlists, Context context ,ItemClickListener listener,int viewType) {
        this.playlists = playlists;
        this.context = context;
        this.listener=listener;
        this.viewType = viewType;
    }

    @Override
    public int getItemCount() {
        return playlists==null? 0 : playlists.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof ListPlayListAdapter.ViewHolder){
            // Each row shows getPlaylistTypes, and the click handler is rebound here because
            // holders are recycled.
            final PlaylistsModel playlistsModel = playlists.get(position);
            ((ViewHolder)holder).playlistTypeText.setText(playlistsModel.getPlaylistTypes());
            ((ViewHolder)holder).bind(playlistsModel,listener);

        }
        else{
            final PlaylistsModel playlistsModel = playlists.get(position);
            ((ViewHolderOnline)holder).playlistTypeText.setText(playlistsModel.getPlaylistTypes());
            ((ViewHolderOnline)holder).bind(playlistsModel,listener);

        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if(viewType==1){
            // Inflating with a null root drops the layout root's own size params, leaving
            // RecyclerView's layout manager to supply defaults.
            View view= LayoutInflater.from(context).inflate(R.layout.playlist_dialog,null,false);
            viewHolder =new ViewHolder(view);
        }
        else {
            // Both layouts go into ViewHolder, so each needs a TextView with id textView for the
            // text to be set.
            View view= LayoutInflater.from(context).inflate(R.layout.playlist_dialog_online,null,false);
            viewHolder =new ViewHolder(view);
        }
        return viewHolder;
    }
    public interface ItemClickListener {
        void onClickListener(PlaylistsModel playlistsModel, int position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder{


        TextView playlistTypeText;
        public ViewHolder( View itemView) {
            super(itemView);

            playlistTypeText = itemView.findViewById(R.id.textView);
        }

        public void bind(final PlaylistsModel playlistsModel, final ListPlayListAdapter.ItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                      // getLayoutPosition is read when the row is tapped, so it reflects the row's
                      // current place rather than its position at bind time.
                      listener.onClickListener(playlistsModel,getLayoutPosition());       }
            });
        }

    }

    public class ViewHolderOnline extends RecyclerView.ViewHolder{

        TextView playlistTypeText;
        public ViewHolderOnline( View itemView) {
            super(itemView);

            // This looks up the same id as ViewHolder; onBindViewHolder casts to this class
            // whenever the holder is not a ViewHolder.
            playlistTypeText = itemView.findViewById(R.id.textView);
        }

        public void bind(final PlaylistsModel playlistsModel, final ListPlayListAdapter.ItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                     listener.onClickListener(playlistsModel,getLayoutPosition());

                }
            });
        }

    }
}
