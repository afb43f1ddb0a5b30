/*
 * A single callback, invoked when more items should be loaded.
 */
package com.pelnotra.musicana.presenters;

public interface OnLoadMoreListener {

    void onLoadMore();
}
