/*
 * Drives RecyclerViewScrollListener with a layout manager whose item count and last visible
 * position come from fields the test sets, and counts how often the listener asks for more items.
 */
package com.pelnotra.musicana;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewScrollListenerTest {

    private int items = 20, lastVisible, loads;

    @Test
    public void loadsMoreOncePerPageWhenScrollingDownNearTheEnd() {
        RecyclerViewScrollListener listener = new RecyclerViewScrollListener();
        // The overridden methods read the fields at call time, so changing items or lastVisible
        // between onScrolled calls changes what the listener sees.
        listener.setLinearLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int getItemCount() {
                return items;
            }

            @Override
            public int findLastVisibleItemPosition() {
                return lastVisible;
            }
        });
        listener.setLoadMoreListener(() -> loads++);

        lastVisible = 10;
        listener.onScrolled(null, 0, 30);   // far from the end
        lastVisible = 18;
        listener.onScrolled(null, 0, -30);  // scrolling up
        assertEquals(0, loads);
        // Near the end while scrolling down, the listener loads once; the next scroll at the same
        // count does not load again, and only after items grows to 40 does a scroll near the new
        // end load a second time.
        listener.onScrolled(null, 0, 30);
        listener.onScrolled(null, 0, 30);   // page still loading
        assertEquals(1, loads);
        items = 40;
        lastVisible = 38;
        listener.onScrolled(null, 0, 30);
        assertEquals(2, loads);
    }
}
