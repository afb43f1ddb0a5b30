package com.pelnotra.musicana.presenters;

import android.support.v7.widget.RecyclerView;

import com.pelnotra.musicana.models.SongInfoModel;

/**
 * Hands over the row's model with its holder, so no position lookup is needed.
 */
public interface OnStartDragListener {

    //Called when a view is requesting a start of a drag.
    void onStartDrag(RecyclerView.ViewHolder viewHolder,SongInfoModel currentItem);
}
