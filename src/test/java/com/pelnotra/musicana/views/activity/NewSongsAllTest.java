/*
 * Robolectric tests of the NewSongsAll list screen, fed by OnlineHost, which the test creates
 * before and stops after each test. The intent's extra picks the list: none for new songs,
 * ChartsName for a chart, ArtistsName for an artist's songs with paging, FavouriteSongs for stored
 * favourites. open() builds the screen and waits for an exact row count, since rows arrive
 * asynchronously. Further tests cover failed requests hiding the progress views, removal from
 * favourites, and TopArtists and TopCharts opening the screen and unregistering their local
 * receivers when destroyed.
 */
package com.pelnotra.musicana.views.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.musicana.OnlineHost;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.utils.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.pelnotra.musicana.Ui.row;
import static com.pelnotra.musicana.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewSongsAllTest {

    private OnlineHost host;
    private Application app;
    private NewSongsAll screen;
    /**
     * Holds the screen from the latest open(), so the last test can destroy it with the others.
     */
    private ActivityController<NewSongsAll> built;

    @Before
    public void setUp() throws Exception {
        host = new OnlineHost();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private RecyclerView open(Intent intent, final int rows) throws Exception {
        // setup() runs the screen through create, start, resume and visible.
        built = Robolectric.buildActivity(NewSongsAll.class, intent).setup();
        screen = built.get();
        final RecyclerView list = screen.findViewById(R.id.recyclerView_newSongs);
        // The expected count also tells which response is shown, since each list has a different
        // size.
        OnlineHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows;
            }
        });
        return list;
    }

    @Test
    public void newSongsAndChartsListTheirPlaylists() throws Exception {
        RecyclerView list = open(new Intent(app, NewSongsAll.class), 6);
        // No extra: the new-songs list of six.
        assertEquals("[Morning Light, City of Glass, Northbound, Late Again, Paper Moon, Salt and Stone (Live)]", texts(list, R.id.SongName).toString());

        list = open(new Intent(app, NewSongsAll.class).putExtra("ChartsName", "Spotify"), 4);
        assertEquals("[Morning Light, Late Again, Quiet Storm, Echo Park]", texts(list, R.id.SongName).toString());

        list = open(new Intent(app, NewSongsAll.class).putExtra("ChartsName", "Mnet K-pop"), 3);
        assertEquals("[Blue Hour, Salt and Stone , City of Glass]", texts(list, R.id.SongName).toString());
        // Row 1 is City of Glass; its duration shows as minutes and seconds.
        assertEquals("4:20", ((TextView) row(list, 1).findViewById(R.id.duration)).getText().toString());
    }

    @Test
    public void artistSongsLoadTheNextPageOnScroll() throws Exception {
        final RecyclerView list = open(new Intent(app, NewSongsAll.class).putExtra("ArtistsName", "Drake"), 5);
        assertEquals("Drake Single", ((TextView) screen.findViewById(R.id.parallaxText)).getText().toString());
        // A 5000 px scroll goes past the last of the five rows, which asks for the next page; the
        // wait ends once the count changes, here to six.
        list.scrollBy(0, 5000);
        OnlineHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() != 5;
            }
        });
        assertEquals("[Northbound, Late Again, Quiet Hours, Backseat Sermon, Ten Toes, Overtime]", texts(list, R.id.SongName).toString());
    }

    @Test
    public void failedRequestsEndTheLoading() throws Exception {
        RecyclerView list = open(new Intent(app, NewSongsAll.class).putExtra("ArtistsName", "Drake"), 5);
        // With the server down, the next-page request fails.
        host.server.stop();
        list.scrollBy(0, 5000);
        View more = screen.findViewById(R.id.loadMoreProgress);
        // The load-more spinner shows as soon as the scroll asks for more, and must then be hidden
        // once the failure comes back.
        assertEquals(View.VISIBLE, more.getVisibility());
        gone(more);
        // New songs and a chart, opened while the server is down: their first load fails and each
        // screen's progress view must end gone.
        for (Intent intent : new Intent[]{new Intent(app, NewSongsAll.class), new Intent(app, NewSongsAll.class).putExtra("ChartsName", "Spotify")}) {
            gone(Robolectric.buildActivity(NewSongsAll.class, intent).setup().get().findViewById(R.id.onlineProgressLoad));
        }
    }

    private static void gone(final View view) throws Exception {
        OnlineHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void favouritesListTheStoredSongsAndPlusRemovesOne() throws Exception {
        StorageUtil storage = new StorageUtil(app);
        for (String title : new String[]{"Blue Hour", "Echo Park", "Paper Moon"})
            storage.storeOnlineFavSongs(new SongInfoModel(123, title, "23", "", 200000, "", ""));
        RecyclerView list = open(new Intent(app, NewSongsAll.class).putExtra("FavouriteSongs", "favsong"), 3);
        assertEquals("[Blue Hour, Echo Park, Paper Moon]", texts(list, R.id.SongName).toString());

        // Plus on row 1 removes Echo Park from the list and from storage, leaving Blue Hour then
        // Paper Moon, so Paper Moon is now at index 1.
        row(list, 1).findViewById(R.id.AddPlayListLayout).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, storage.loadOnlineFavSongs().size());
        assertEquals("Paper Moon", storage.loadOnlineFavSongs().get(1).getSongName());
    }

    /** Whether the receiver still gets the app's local broadcasts. */
    private boolean listening(BroadcastReceiver receiver) {
        // LocalBroadcastManager keeps its registrations in the private map mReceivers, keyed by
        // receiver, read here by reflection.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mReceivers");
        return receivers.containsKey(receiver);
    }

    @Test
    public void topArtistsAndTopChartsOpenItAndLetGoOfTheirReceiversWhenClosed() throws Exception {
        ActivityController<TopArtists> artists = Robolectric.buildActivity(TopArtists.class).setup();
        // Row 7 of top artists is Drake, whose row starts NewSongsAll with the artist's name as
        // extra.
        row((RecyclerView) artists.get().findViewById(R.id.recyclerView_topArtists), 7).performClick();
        Intent artist = shadowOf(app).getNextStartedActivity();
        assertEquals(NewSongsAll.class.getName(), artist.getComponent().getClassName());
        assertEquals("Drake", artist.getStringExtra("ArtistsName"));

        ActivityController<TopCharts> charts = Robolectric.buildActivity(TopCharts.class).setup();
        row((RecyclerView) charts.get().findViewById(R.id.recyclerView_topCharts), 5).performClick();
        // The intent TopCharts started for row 5 is opened directly; that chart has two songs.
        RecyclerView list = open(shadowOf(app).getNextStartedActivity(), 2);
        assertEquals("[Lantern Song, Paper Moon]", texts(list, R.id.SongName).toString());

        // Destroying all three screens must unregister each of their local receivers.
        for (ActivityController<?> closed : Arrays.asList(artists, charts, built)) {
            closed.pause().stop().destroy();
        }
        assertFalse(listening(artists.get().slideReceiver));
        assertFalse(listening(charts.get().slideReceiver));
        assertFalse(listening(screen.panelSlideReceiver));
    }
}
