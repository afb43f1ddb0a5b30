/*
 * Drives an EditItemTouchHelperCallbackQueue by hand through one drag of a three-row list. Every
 * call it makes on the row holder and the adapter is recorded in one shared list, so the test can
 * check the order of selection, move, clear and drop. The inner Holder and Rows only write to that
 * log. The RecyclerView is measured and laid out at 100 by 100 without a window, so holders exist
 * for the positions the callback is handed.
 */
package com.pelnotra.musicana;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotra.musicana.presenters.ItemTouchHelperAdapter;
import com.pelnotra.musicana.presenters.ItemTouchHelperViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditItemTouchHelperCallbackTest {

    /**
     * Shared log of callbacks from both the holder and the adapter, kept in arrival order; the
     * test compares it whole.
     */
    private final List<String> calls = new ArrayList<>();

    private class Holder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        Holder(View view) {
            super(view);
        }

        @Override
        public void onItemSelected() {
            calls.add("selected");
        }

        @Override
        public void onItemClear() {
            calls.add("clear");
        }
    }

    private class Rows extends RecyclerView.Adapter<Holder> implements ItemTouchHelperAdapter {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(new View(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // A 10-pixel minimum height gives each bare row a size, so all three fit in the
            // 100-pixel list and holders exist for positions 0 and 2 after layout.
            holder.itemView.setMinimumHeight(10);
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            calls.add("move " + fromPosition + ">" + toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
            calls.add("dismiss");
        }

        @Override
        public void onDrop() {
            calls.add("drop");
        }
    }

    @Test
    public void aDragMovesRowsThenDropsOnceWhenReleased() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new Rows());
        // Measuring and laying out directly, with no window attached, makes the RecyclerView
        // create and bind its holders at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);

        // The callback is built on the list's own adapter, cast back to Rows, so its moves and
        // drops reach the logging adapter.
        EditItemTouchHelperCallback callback = new EditItemTouchHelperCallbackQueue((Rows) list.getAdapter());
        callback.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(2));
        // Releasing the dragged row logs clear and then, because a move happened, drop; the
        // expected list pins that order.
        callback.clearView(list, first);
        callback.clearView(list, first); // nothing moved since the drop
        // The second clearView adds only clear, so drop follows a move since the last drop, not
        // each release.
        assertEquals(Arrays.asList("selected", "move 0>2", "clear", "drop", "clear"), calls);
    }
}
