package com.pelnotra.musicana;

import com.pelnotra.musicana.presenters.ItemTouchHelperAdapter;

/**
 * The play queue's drag callback: rows move by their handle, and the adapter's onDrop stores the
 * new order once the drag ends.
 */
public class EditItemTouchHelperCallbackQueue extends EditItemTouchHelperCallback {

    public EditItemTouchHelperCallbackQueue(ItemTouchHelperAdapter adapter) {
        super(adapter);
    }
}
