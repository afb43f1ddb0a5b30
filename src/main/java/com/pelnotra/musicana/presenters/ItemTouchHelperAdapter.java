/*
 * Callbacks for moving an item between positions, dismissing it, and finishing a drop.
 */
package com.pelnotra.musicana.presenters;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void onDrop();
}
