/*
 * Opens the library detail screens (album, artist, genre, recently added and a user playlist) from
 * seeded media-store data. It checks what each screen lists and what a tap puts in the play queue.
 * Screens are reached as a user reaches them: fromTab and tapped click a row, take the intent that
 * was recorded, and build that activity through open, which settles so background loads finish. No
 * player service can be bound, so playing only stores the queue and index, which the tests read
 * back. The drag and swipe helpers dispatch MotionEvents so the gestures go through the list's own
 * touch handling.
 */
package com.pelnotra.musicana.views.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.pelnotra.musicana.Device;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.host.MediaStoreProvider;
import com.pelnotra.musicana.utils.StorageUtil;
import com.squareup.picasso.PicassoProvider;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.pelnotra.musicana.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    /**
     * Reads the play index that the screens store when a row is played.
     */
    private StorageUtil storage;

    @Before
    public void setUp() {
        MediaStoreProvider.seed(RuntimeEnvironment.getApplication());
        // no player service answers: playing only stores the queue
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BaseActivity.Broadcast_PLAY_NEW_AUDIO);
        storage = new StorageUtil(RuntimeEnvironment.getApplication());
        // the system starts the app's content providers with its process
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pelnotra.musicana.com.squareup.picasso");
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The activity class is looked up from the intent's component name, so any screen started
        // by explicit intent can be built from it.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The screen a tap on the row of the main screen's tab opens. */
    private static Activity fromTab(int tab, int list, int position) throws ClassNotFoundException {
        MainActivity main = (MainActivity) open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
        row((RecyclerView) main.findViewById(list), position).performClick();
        // Robolectric records the started activity but does not run it, so the activity is built
        // from the recorded intent.
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static Activity tapped(Activity screen, int list, int position) throws ClassNotFoundException {
        row((RecyclerView) screen.findViewById(list), position).performClick();
        return open(shadowOf(screen).getNextStartedActivity());
    }

    private static List<String> songs(Activity screen, int list) {
        return texts((RecyclerView) screen.findViewById(list), R.id.SongName);
    }

    @Test
    public void anAlbumListsItsSongsInTrackOrderAndATapPlaysThem() throws Exception {
        // The first album row.
        Activity album = fromTab(3, R.id.albums_reyclerView, 0);
        assertEquals("Harbour Lights", ((TextView) album.findViewById(R.id.parallaxText)).getText().toString());
        assertEquals(Arrays.asList("Morning Tide", "Salt and Stone", "Lantern Walk"), songs(album, R.id.albumsDetails_reyclerView));
        row((RecyclerView) album.findViewById(R.id.albumsDetails_reyclerView), 2).performClick();
        assertEquals(Arrays.asList("Morning Tide", "Salt and Stone", "Lantern Walk"), queue());
        // Tapping the third row queues the whole album in track order and stores index 2.
        assertEquals(2, storage.loadAudioIndex());
    }

    @Test
    public void anArtistShowsAllSongsAndEachAlbum() throws Exception {
        // The third artist row. Its list opens with an All Songs row, followed by one row per
        // album.
        Activity artist = fromTab(2, R.id.recyclerView_artist, 2);
        assertEquals(Arrays.asList("All Songs", "Night Circuits"), texts((RecyclerView) artist.findViewById(R.id.recyclerView_artistSong), R.id.tv_albumName));
        Activity all = tapped(artist, R.id.recyclerView_artistSong, 0);
        assertEquals(Arrays.asList("Neon Rain", "Pulse Line"), songs(all, R.id.recyclerView_artistSongAllSong));
        row((RecyclerView) all.findViewById(R.id.recyclerView_artistSongAllSong), 1).performClick();
        // Tapping row 1 queues all of the artist's songs in list order, not just the tapped song.
        assertEquals(Arrays.asList("Neon Rain", "Pulse Line"), queue());

        Activity album = tapped(artist, R.id.recyclerView_artistSong, 1);
        assertEquals(Arrays.asList("Neon Rain", "Pulse Line"), songs(album, R.id.recyclerView_artistSongAllSong));

        // a long press adds a row to the selection, and one on a selected row takes it out
        for (Activity screen : new Activity[]{all, album}) {
            RecyclerView list = screen.findViewById(R.id.recyclerView_artistSongAllSong);
            // The queue follows the order in which rows were picked: row 1 and then row 0 puts
            // Pulse Line first.
            playSelected(screen, list, 1, 0);
            assertEquals(Arrays.asList("Pulse Line", "Neon Rain"), queue());
            playSelected(screen, list, 0, 0);
            assertEquals(Arrays.asList("Pulse Line", "Neon Rain"), queue());
        }
    }

    @Test
    public void aGenreShowsItsAlbumsAndAnAlbumItsSongs() throws Exception {
        // The second genre row, whose screen lists two albums.
        Activity genre = fromTab(4, R.id.recyclerView_genre, 1);
        assertEquals(Arrays.asList("Harbour Lights", "Open Roads"), texts((RecyclerView) genre.findViewById(R.id.recyclerView_artistSongAllSong), R.id.tv_albumName));
        Activity album = tapped(genre, R.id.recyclerView_artistSongAllSong, 0);
        assertEquals(Arrays.asList("Morning Tide", "Salt and Stone", "Lantern Walk"), songs(album, R.id.recyclerView_artistSongAllSong));
        row((RecyclerView) album.findViewById(R.id.recyclerView_artistSongAllSong), 0).performClick();
        assertEquals(Arrays.asList("Morning Tide", "Salt and Stone", "Lantern Walk"), queue());
    }

    @Test
    public void recentlyAddedListsTheLast30DaysAndRefusesFileActionsOnOnlineSongs() throws Exception {
        ContentValues stream = new ContentValues();
        // A row whose path is a web address counts as an online song. It is inserted before the
        // screen opens, so it is listed too.
        stream.put("_data", "http://127.0.0.1/stream/radio-hour.mp3");
        stream.put("title", "Radio Hour");
        stream.put("artist", "Live");
        stream.put("album", "Live");
        stream.put("duration", 60000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, stream);
        Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), Playlist_Recently_Added.class));
        RecyclerView list = screen.findViewById(R.id.recyclerView_recently_added);
        List<String> shown = texts(list, R.id.SongName);
        // Sets are compared because this test does not fix the screen's order. The other seeded
        // songs must be absent.
        assertEquals(new HashSet<>(Arrays.asList("Radio Hour", "Morning Tide", "Salt and Stone", "Lantern Walk")), new HashSet<>(shown));

        int online = shown.indexOf("Radio Hour");
        int[] actions = {R.id.AddPlayListLayout, R.id.EditTag, R.id.RingtoneLayout, R.id.ShareLayout, R.id.DeleteLayout};
        int[] refusals = {R.string.Cannot_add_online_songs_to_playlist, R.string.Cannot_edit_tags_of_online_songs,
                R.string.Cannot_set_online_songs_ringtone, R.string.Cannot_share_online_songs, R.string.Cannot_delete_online_songs};
        // actions and refusals are paired by index: each file action on the online row must end in
        // its own refusal toast.
        for (int i = 0; i < actions.length; i++) {
            rowAction(list, online, actions[i]);
            assertEquals(screen.getString(refusals[i]), ShadowToast.getTextOfLatestToast());
        }

        int local = shown.indexOf("Lantern Walk");
        // A long press starts the selection. The delete-selected button then asks for confirmation
        // in a dialog before anything is removed.
        row(list, local).performLongClick();
        screen.findViewById(R.id.deletedSelected).performClick();
        dialog().findViewById(R.id.delete).performClick();
        settle();
        // Four rows minus the deleted one leaves three.
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(texts(list, R.id.SongName).contains("Lantern Walk"));

        // two rows picked from the lower one up leave together
        shown = texts(list, R.id.SongName);
        // Positions are found by title because the list order is not fixed here.
        int first = shown.indexOf("Morning Tide"), second = shown.indexOf("Salt and Stone");
        row(list, Math.max(first, second)).performLongClick();
        // Once the selection has started, a plain tap on the upper row adds it too.
        row(list, Math.min(first, second)).performClick();
        screen.findViewById(R.id.deletedSelected).performClick();
        dialog().findViewById(R.id.delete).performClick();
        settle();
        assertEquals(Arrays.asList("Radio Hour"), texts(list, R.id.SongName));
    }

    @Test
    public void aUserPlaylistPlaysReordersByDragAndRemovesBySwipe() throws Exception {
        long id;
        // Looks up the seeded playlist's id by name. The id is needed both for the intent extra
        // and for reading the stored members.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "name = ?", new String[]{"Road Trip"}, null)) {
            c.moveToFirst();
            id = c.getLong(0);
        }
        Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), PlayListUser.class)
                .putExtra("playListID", id).putExtra("playlistName", "Road Trip"));
        RecyclerView list = screen.findViewById(R.id.recyclerView_recently_added);
        assertEquals(Arrays.asList("Open Roads", "Morning Tide", "Neon Rain"), texts(list, R.id.SongName));
        // A tap on the row's top layout plays the playlist from that row: the whole list is queued
        // and index 1 is stored.
        row(list, 1).findViewById(R.id.topLayout).performClick();
        assertEquals(Arrays.asList("Open Roads", "Morning Tide", "Neon Rain"), queue());
        assertEquals(1, storage.loadAudioIndex());

        // Dragging row 0 down by one row swaps the first two. members reads the provider to prove
        // that the new order was stored and not only drawn.
        drag(list, 0, 1);
        assertEquals(Arrays.asList("Morning Tide", "Open Roads", "Neon Rain"), members(id));
        assertEquals(Arrays.asList("Morning Tide", "Open Roads", "Neon Rain"), texts(list, R.id.SongName));

        View row = row(list, 2);
        // The swipe opens the row's swipe layout, which shows its delete button.
        swipeRight(list, row);
        assertEquals(SwipeLayout.Status.Open, ((SwipeLayout) row.findViewById(R.id.swipeLayout)).getOpenStatus());
        row.findViewById(R.id.deleteSongPlaylist).performClick();
        assertEquals(Arrays.asList("Morning Tide", "Open Roads"), members(id));
        assertEquals(2, list.getAdapter().getItemCount());
        // Removing a song from a playlist leaves its file on storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/The Ohm Collective - Neon Rain.mp3").exists());
    }

    @Test
    public void theDownArrowCollapsesThePanelAfterTheScreenIsLeftAndResumed() throws Exception {
        Intent[] screens = {
                new Intent(RuntimeEnvironment.getApplication(), ArtistSongAlbumSong.class).putExtra("album_id", 1L),
                new Intent(RuntimeEnvironment.getApplication(), PlayListUser.class).putExtra("playListID", 1L).putExtra("playlistName", "Road Trip"),
                new Intent(RuntimeEnvironment.getApplication(), Playlist_Recently_Added.class),
                new Intent(RuntimeEnvironment.getApplication(), Playlist_Recently_Played.class),
                new Intent(RuntimeEnvironment.getApplication(), PlayList_Most_Played.class)};
        for (Intent intent : screens) {
            @SuppressWarnings("unchecked")
            BaseActivity screen = Robolectric.buildActivity((Class<? extends BaseActivity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().pause().resume().get();
            screen.slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);
            // Waits for the expansion to take effect before pressing the arrow.
            Device.until(screen, () -> screen.slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED);
            Device.panel(screen, R.id.downArrow).performClick();
            Device.until(screen, () -> screen.slidingUpPanelLayout.getPanelState() == PanelState.COLLAPSED);
        }
    }

    /** Holds the row's drag handle and moves it down by rows rows, as a finger does. */
    private static void drag(RecyclerView list, int position, int rows) {
        // The finger lands on the centre of the handle, converted into the list's coordinates.
        View handle = row(list, position).findViewById(R.id.expandArrow);
        Rect at = new Rect();
        handle.getDrawingRect(at);
        list.offsetDescendantRectToMyCoords(handle, at);
        float x = at.centerX(), y = at.centerY();
        // Going 0.6 of a row past the target carries the finger beyond the target row's middle.
        // For example, rows 1 with a height of 100 px gives 160 px.
        float distance = (rows + 0.6f) * row(list, position).getHeight();
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves, each after 20 ms of main-looper time, spread the travel over 400 ms. At
        // step 10 of the example the finger is at y + 80.
        for (int step = 1; step <= 20; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + distance * step / 20, 0));
        }
        // Lifting at the full distance ends the drag, and settle lets the new order be saved and
        // redrawn.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + distance, 0));
        settle();
    }

    /** Moves a finger right across half the row, from near its left end. */
    private static void swipeRight(RecyclerView list, View row) {
        // Starts one tenth of the way across the row, at its vertical middle. For example, a width
        // of 1000 px starts at x 100.
        float x = row.getWidth() / 10f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of width/20 each reach half the width, 600 px in the example, which is also
        // where the finger lifts.
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + row.getWidth() * step / 20f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + row.getWidth() / 2f, y, 0));
        settle();
    }

    /**
     * The titles of the playlist's members, ordered by play_order so the stored order is checked.
     * The list is empty if the playlist has no members.
     */
    private static List<String> members(long playlist) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlist), new String[]{"title"}, null, null, "play_order")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }
}
