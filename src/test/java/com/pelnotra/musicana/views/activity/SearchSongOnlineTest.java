/*
 * Checks the online search screen against a local host started for each test and stopped after it.
 * A search submitted from the main screen's online tab opens the results screen, whose pager holds
 * one results list per source, and scrolling to the end of a list loads its next page. results and
 * scrollForMore switch tabs and wait on row counts. Binding with the play-new-audio action is
 * declared unbindable, so a tapped result is checked through the queue StorageUtil stores.
 */
package com.pelnotra.musicana.views.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.musicana.OnlineHost;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.host.MediaStoreProvider;
import com.pelnotra.musicana.utils.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.concurrent.Callable;

import static com.pelnotra.musicana.Ui.row;
import static com.pelnotra.musicana.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchSongOnlineTest {

    private OnlineHost host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        host = new OnlineHost();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable(BaseActivity.Broadcast_PLAY_NEW_AUDIO);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Selects the tab and idles the main looper so its page exists before the list is looked up;
     * the page is taken as pager child number tab. Waits until exactly rows rows are bound.
     */
    private static RecyclerView results(ViewPager pager, int tab, final int rows) throws Exception {
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = pager.getChildAt(tab).findViewById(R.id.searchResultRecyclerview);
        OnlineHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows;
            }
        });
        return list;
    }

    /** Scrolls to the end of the list and waits until its rows are no longer that many. */
    private static void scrollForMore(final RecyclerView list, final int rows) throws Exception {
        // Scrolling 5000 pixels reaches the end of a short result list, which is what asks for the
        // next page.
        list.scrollBy(0, 5000);
        OnlineHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() != rows;
            }
        });
    }

    @Test
    public void mainSearchOnTheOnlineTabListsBothSourcesAndPagesOnScroll() throws Exception {
        MediaStoreProvider.seed(app);
        // Seeding and both storage permissions come before the main screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("drake", true);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals("drake", search.getStringExtra("Resultquery"));

        SearchSongOnline screen = Robolectric.buildActivity(SearchSongOnline.class, search).setup().get();
        ViewPager pager = screen.findViewById(R.id.search_viewpager);
        // Tab 0 shows five rows; one scroll brings a sixth.
        RecyclerView fanburst = results(pager, 0, 5);
        scrollForMore(fanburst, 5);
        assertEquals("[Northbound, Late Again, Quiet Hours, Backseat Sermon, Ten Toes, Overtime]", texts(fanburst, R.id.SongName).toString());

        // SoundCloud's offset counts from 0: the first match is listed too
        RecyclerView soundcloud = results(pager, 1, 6);
        // The first SoundCloud row shows its length as minutes:seconds.
        assertEquals("4:00", ((TextView) row(soundcloud, 0).findViewById(R.id.duration)).getText().toString());
        row(soundcloud, 0).performClick();
        // Tapping it stores a queue whose first song plays from the host's copy of the SoundCloud
        // stream URL for track 103, with the client id appended.
        assertEquals(host.server.url() + "/api.soundcloud.com/tracks/103/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID",
                new StorageUtil(app).loadAudio().get(0).getData());
    }

    @Test
    public void soundcloudTabsNextPageFollowsTheFirstWithoutRepeats() throws Exception {
        // all 21 tracks of the catalog hold an "e": a first page of 20, then one more
        SearchSongOnline screen = Robolectric.buildActivity(SearchSongOnline.class,
                new Intent(app, SearchSongOnline.class).putExtra("Resultquery", "e")).setup().get();
        // A first page of 20 rows; scrolling fetches the 21st.
        RecyclerView soundcloud = results((ViewPager) screen.findViewById(R.id.search_viewpager), 1, 20);
        scrollForMore(soundcloud, 20);
        assertEquals(21, soundcloud.getAdapter().getItemCount());

        // the empty page after the last ends the loading; the results stay in sight
        soundcloud.scrollBy(0, 5000);
        // The list's grandparent is the page view that holds the progress bar and the no-result
        // layout.
        final View page = (View) soundcloud.getParent().getParent();
        // The progress bar shows right after the scroll; once it is gone, the no-result layout
        // must stay hidden and all 21 titles must still be distinct.
        assertEquals(View.VISIBLE, page.findViewById(R.id.loadMoreProgress).getVisibility());
        OnlineHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.loadMoreProgress).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.GONE, page.findViewById(R.id.noResultLayout).getVisibility());
        assertEquals(21, new HashSet<>(texts(soundcloud, R.id.SongName)).size());
    }
}
