/*
 * Robolectric tests of MainActivity's online page against an OnlineHost, whose server URL prefixes
 * the stream and artwork addresses. They cover the new songs, top artists, top charts and
 * favourites strips, the screens the strips open, and how a tap or the plus menu fills the stored
 * queue and favourites. They also check the no-connection page and its retry. A host is created
 * before each test and stopped after it. Each test stores any state it needs before calling
 * openOnlineTab(), which builds the activity.
 */
package com.pelnotra.musicana.views.fragments;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.musicana.OnlineHost;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.host.MediaStoreProvider;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.MediaPlayerService;
import com.pelnotra.musicana.views.activity.BaseActivity;
import com.pelnotra.musicana.views.activity.MainActivity;
import com.pelnotra.musicana.views.activity.NewSongsAll;
import com.pelnotra.musicana.views.activity.TopArtists;
import com.pelnotra.musicana.views.activity.TopCharts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.pelnotra.musicana.Ui.row;
import static com.pelnotra.musicana.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlinePlaySupportTest {

    /**
     * A new host for every test, stopped in tearDown so the next test starts clean.
     */
    private OnlineHost host;
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new OnlineHost();
        app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.seed(app);
        // Storage permissions are granted before any activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the player service is another part's; here it only receives the start
        shadowOf(app).declareActionUnbindable(BaseActivity.Broadcast_PLAY_NEW_AUDIO);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void openOnlineTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 1 of the pager is the online page. Its lists fill in later, which is why newSongs()
        // waits.
        main.viewPager.setCurrentItem(1);
    }

    private RecyclerView newSongs() throws Exception {
        final RecyclerView list = main.findViewById(R.id.newSongsRecyclerView);
        // The catalog arrives asynchronously, so this polls until the adapter is set and at least
        // one row has been laid out.
        OnlineHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        });
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and returns the next activity the application was asked to start.
     */
    private Intent started(View clicked) {
        clicked.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void stripsShowTheCatalogAndOpenTheirScreens() throws Exception {
        openOnlineTab();
        RecyclerView songs = newSongs();
        assertEquals(5, songs.getAdapter().getItemCount());
        assertEquals("Morning Light", text(row(songs, 0), R.id.SongName));
        // The duration is shown as minutes:seconds.
        assertEquals("3:32", text(row(songs, 0), R.id.duration));
        assertEquals("Paper Moon", text(row(songs, 4), R.id.SongName));

        RecyclerView artists = main.findViewById(R.id.topArtistsRecyclerView);
        RecyclerView charts = main.findViewById(R.id.topChartsRecyclerView);
        assertEquals(6, artists.getAdapter().getItemCount());
        assertEquals(6, charts.getAdapter().getItemCount());

        Intent artist = started(row(artists, 1));
        assertEquals(NewSongsAll.class.getName(), artist.getComponent().getClassName());
        assertEquals("Ariana Grande", artist.getStringExtra("ArtistsName"));
        assertEquals("iTunes", started(row(charts, 1)).getStringExtra("ChartsName"));
        assertEquals("favsong", started(main.findViewById(R.id.favSongsOnClick)).getStringExtra("FavouriteSongs"));
        Intent all = started(main.findViewById(R.id.newSongsOnClick));
        assertEquals(NewSongsAll.class.getName(), all.getComponent().getClassName());
        // The same NewSongsAll screen opened from an artist row carries ArtistsName, but from "new
        // songs" it carries no extras at all.
        assertEquals(null, all.getExtras());
        assertEquals(TopArtists.class.getName(), started(main.findViewById(R.id.topArtistsOnCick)).getComponent().getClassName());
        assertEquals(TopCharts.class.getName(), started(main.findViewById(R.id.topChartsOnClick)).getComponent().getClassName());
    }

    @Test
    public void tapPlaysTheStreamAndPlusMenuQueuesAndFavours() throws Exception {
        openOnlineTab();
        RecyclerView songs = newSongs();
        // Tapping row 1 stores the whole 5-song strip as the queue with index 1, stores the stream
        // URL built on the host's address, and starts MediaPlayerService.
        row(songs, 1).performClick();
        StorageUtil storage = new StorageUtil(app);
        assertEquals(1, storage.loadAudioIndex());
        assertEquals(5, storage.loadAudio().size());
        assertEquals(host.server.url() + "/api.fanburst.com/tracks/102/stream?client_id=YOUR_FANBURST_CLIENT_ID",
                storage.loadAudio().get(1).getData());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), service.getComponent().getClassName());

        // Worked example: "play next" on row 3 inserts "Late Again" at index 2, right after the
        // playing index 1. "Add to queue" on row 4 appends "Paper Moon" at index 6, so the queue
        // grows from 5 to 7.
        plusMenu(row(songs, 3), 0);   // play next
        plusMenu(row(songs, 4), 1);   // add to queue
        assertEquals(7, storage.loadAudio().size());
        assertEquals("Late Again", storage.loadAudio().get(2).getSongName());
        assertEquals("Paper Moon", storage.loadAudio().get(6).getSongName());

        plusMenu(row(songs, 2), 2);   // add to favourites
        assertEquals("Northbound", storage.loadOnlineFavSongs().get(0).getSongName());
        final RecyclerView favourites = main.findViewById(R.id.favSongsRecyclerView);
        // The favourites strip updates on the page without reopening the tab.
        OnlineHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return favourites.getChildCount() == 1;
            }
        });
    }

    @Test
    public void favouritesStripTitlesSongsWithAndWithoutArtwork() throws Exception {
        StorageUtil storage = new StorageUtil(app);
        // One favourite has an artwork URL and the other has null art. Both must still be listed,
        // in the order they were stored.
        storage.storeOnlineFavSongs(new SongInfoModel(123, "Blue Hour", "23", "", 205000, "", host.server.url() + "/art/110-large.png"));
        storage.storeOnlineFavSongs(new SongInfoModel(123, "Lantern Song", "23", "", 215000, "", null));
        openOnlineTab();
        assertEquals(Arrays.asList("Blue Hour", "Lantern Song"), texts((RecyclerView) main.findViewById(R.id.favSongsRecyclerView), R.id.favSongTV));
    }

    private void plusMenu(View row, int item) {
        row.findViewById(R.id.AddPlayListLayout).performClick();
        // The menu list sits inside a dialog and is never laid out. It is measured and laid out by
        // hand at 1000×1000 so findViewHolderForAdapterPosition has holders to return.
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_list_playlist);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 1000);
        menu.findViewHolderForAdapterPosition(item).itemView.performClick();
    }

    @Test
    public void noConnectionPageUntilRetryFindsANetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network is saved so it can be restored before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        openOnlineTab();
        View retry = main.findViewById(R.id.recreateOnClick);
        // With no active network, only the retry page is built and the new songs list does not
        // exist.
        assertEquals(null, main.findViewById(R.id.newSongsRecyclerView));

        shadowOf(cm).setActiveNetworkInfo(network);
        retry.performClick();
        // Retry must rebuild the page once a network is back and load all 5 songs.
        assertEquals(5, newSongs().getAdapter().getItemCount());
    }
}
