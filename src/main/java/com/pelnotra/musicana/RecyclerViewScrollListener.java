package com.pelnotra.musicana;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelnotra.musicana.presenters.OnLoadMoreListener;

/**
 * Asks for more items when a downward scroll shows one of the last rows. It asks once per list
 * size: the next request waits until the list has grown (or shrunk), so a page in flight is not
 * requested again and an empty page ends the paging.
 */
public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /** Rows from the end at which the next page is requested. */
    private static final int VISIBLE_THRESHOLD = 2;

    private LinearLayoutManager linearLayoutManager;
    private OnLoadMoreListener loadMoreListener;
    private int itemCountAtLastRequest = -1;

    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || loadMoreListener == null) {
            return;
        }
        int itemCount = linearLayoutManager.getItemCount();
        if (itemCount != itemCountAtLastRequest
                && linearLayoutManager.findLastVisibleItemPosition() >= itemCount - 1 - VISIBLE_THRESHOLD) {
            itemCountAtLastRequest = itemCount;
            loadMoreListener.onLoadMore();
        }
    }
}
