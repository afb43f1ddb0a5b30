package com.pelnotra.musicana;

import com.pelnotra.musicana.views.adapters.QueuePlaylistAdapter;

/**
 * The play queue's drag callback: rows move by their handle, and the adapter's onDrop stores the
 * new order once the drag ends.
 */
public class EditItemTouchHelperCallbackQueue extends EditItemTouchHelperCallback {

    public EditItemTouchHelperCallbackQueue(QueuePlaylistAdapter adapter) {
        super(adapter);
    }
}
