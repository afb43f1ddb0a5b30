/*
 * Drives the play queue and the play history screens end to end under Robolectric, with the
 * service start and stop and media button classes replaced by the shadows in the Config. Each test
 * starts from setUp, which opens the album with id 1, taps its first row and waits until the
 * player service plays Morning Tide, so the stored queue holds the album's three songs in order.
 * awaitPlaying, shown and playlist read results back from three places: the player service with
 * StorageUtil's stored queue and index, the rows a RecyclerView's adapter binds, and the playlists
 * in MediaStore.
 */
package com.pelnotra.musicana.views.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotra.musicana.Device;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.Ui;
import com.pelnotra.musicana.host.MediaButtons;
import com.pelnotra.musicana.host.ServiceHost;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.MediaPlayerService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServiceHost.Starts.class, ServiceHost.Stops.class, MediaButtons.Session.class, MediaButtons.Controller.class})
public class PlayQueueAndHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StorageUtil storage;
    private AlbumsSong album;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        storage = new StorageUtil(app);
        // The extras album_id 1 and album_name pick the album whose songs become the queue;
        // setup() takes the activity through create, start and resume before its first row is
        // clicked.
        album = Robolectric.buildActivity(AlbumsSong.class, new Intent().putExtra("album_id", 1L).putExtra("album_name", "Harbour Lights")).setup().get();
        Device.row(album, album.findViewById(R.id.albumsDetails_reyclerView), 0).performClick();
        // Waiting here means each test begins with the service running and the stored index on
        // Morning Tide.
        awaitPlaying(album, "Morning Tide");
    }

    // The condition holds only when the service exists, is playing, and the song at the stored
    // index has the title; the null check comes first so isPlaying is never called on a missing
    // instance.
    private void awaitPlaying(Activity screen, String title) {
        Device.until(screen, () -> MediaPlayerService.serviceInstance != null && MediaPlayerService.serviceInstance.isPlaying()
                && title.equals(storage.loadAudio().get(storage.loadAudioIndex()).getSongName()));
    }


    // Reads the SongName text for every adapter position in order, fetching each row through
    // Device.row.
    private static List<String> shown(Activity screen, RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) Device.row(screen, list, i).findViewById(R.id.SongName)).getText().toString());
        }
        return titles;
    }

    // Looks up the playlist id by name, then reads its member titles sorted by PLAY_ORDER, so the
    // result follows the saved order. The playlist must exist: with no match, getLong on the empty
    // cursor throws. Both cursors are closed by try-with-resources.
    private List<String> playlist(String name) {
        List<String> titles = new ArrayList<>();
        try (Cursor playlists = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?", new String[]{name}, null)) {
            playlists.moveToFirst();
            try (Cursor members = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlists.getLong(0)),
                    new String[]{MediaStore.Audio.Playlists.Members.TITLE}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
                while (members.moveToNext()) {
                    titles.add(members.getString(0));
                }
            }
        }
        return titles;
    }

    @Test
    public void theQueueScreenPlaysATappedSongKeepsADraggedOrderAndSavesItAsAPlaylist() {
        // The panel is expanded, and its state awaited, before the playQueue button on it is
        // clicked.
        album.slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);
        Device.until(album, () -> album.slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED);
        Device.panel(album, R.id.playQueue).performClick();
        // The queue screen is built from the intent the album screen started, so it gets whatever
        // extras that click put there.
        QueuePlaylist queue = Robolectric.buildActivity(QueuePlaylist.class, shadowOf(album).getNextStartedActivity()).setup().get();
        RecyclerView list = queue.findViewById(R.id.recyclerView_queue);
        // The adapter is only checked once set; three rows are the album's three songs.
        Device.until(queue, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Morning Tide", "Salt and Stone", "Lantern Walk"), shown(queue, list));

        // the first row dragged by its handle below the third
        View row = Device.row(queue, list, 0);
        View handle = row.findViewById(R.id.expandArrow);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // Coordinates are relative to the list: the handle's window position minus the list's,
        // plus half the handle's size, gives its centre. A 40×40 handle at window (300, 500) in a
        // list at (0, 200) gives x 320 and y 320.
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        // Each move goes half a row further, so five moves end 2.5 row heights below the start,
        // past the third row, and the first row lands last.
        float step = row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Event times rise by 20 ms per move, and the up event at 200 ms comes after the last
            // move at 100 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
            Device.pass(queue, 32);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y + step * 5, 0));
        List<String> moved = Arrays.asList("Salt and Stone", "Lantern Walk", "Morning Tide");
        // The drop is awaited through the stored queue, which is what the later steps read.
        Device.until(queue, () -> moved.equals(Device.titles(storage.loadAudio())));
        assertEquals(moved, shown(queue, list));
        // Dragging keeps the playing song: Morning Tide, now third, is still at the stored index.
        assertEquals("Morning Tide", storage.loadAudio().get(storage.loadAudioIndex()).getSongName());
        // shuffle on and off again comes back to the dragged order
        Device.panel(queue, R.id.shuffleSong).performClick();
        // loadOriginalList is non-null once shuffle is on; turning it off again must give back the
        // dragged order, not the album's.
        Device.until(queue, () -> storage.loadOriginalList() != null);
        Device.panel(queue, R.id.shuffleSong).performClick();
        Device.pass(queue, 100);
        assertEquals(moved, Device.titles(storage.loadAudio()));

        // In the dragged order, row 1 is Lantern Walk.
        Device.row(queue, list, 1).performClick();
        awaitPlaying(queue, "Lantern Walk");

        queue.findViewById(R.id.savePlaylistIV).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.userInputDialog)).setText("Evening");
        name.findViewById(R.id.okImageButton).performClick();
        // The saved playlist's play order follows the dragged queue.
        assertEquals(moved, playlist("Evening"));

        // a later refresh shows the stored queue
        ArrayList<SongInfoModel> stored = storage.loadAudio();
        // The stored queue is reversed without the screen's involvement; updateQueuePlaylist has
        // to re-read storage for the rows to match.
        Collections.reverse(stored);
        storage.storeAudio(stored);
        queue.updateQueuePlaylist();
        assertEquals(Device.titles(stored), shown(queue, list));

        // back collapses the expanded panel before it leaves the screen
        queue.slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);
        Device.until(queue, () -> queue.slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED);
        // With the panel expanded, the first back press only collapses it; the screen finishes on
        // the second.
        queue.onBackPressed();
        assertFalse(queue.isFinishing());
        Device.until(queue, () -> queue.slidingUpPanelLayout.getPanelState() == PanelState.COLLAPSED);
        queue.onBackPressed();
        assertTrue(queue.isFinishing());
    }

    @Test
    public void recentlyAndMostPlayedListThePlaysInTheirOrderAndPlayFromThem() {
        // From Morning Tide: next plays Salt and Stone, previous returns to Morning Tide, and
        // previous on the first song wraps to the last, Lantern Walk.
        Device.panel(album, R.id.nextImage).performClick();
        awaitPlaying(album, "Salt and Stone");
        Device.panel(album, R.id.previousImage).performClick();
        awaitPlaying(album, "Morning Tide");
        Device.panel(album, R.id.previousImage).performClick();
        awaitPlaying(album, "Lantern Walk");

        Playlist_Recently_Played recent = Robolectric.buildActivity(Playlist_Recently_Played.class).setup().get();
        RecyclerView recentList = recent.findViewById(R.id.recyclerView_recently_played);
        // Each song appears once, latest play first.
        assertEquals(Arrays.asList("Lantern Walk", "Morning Tide", "Salt and Stone"), shown(recent, recentList));
        Device.row(recent, recentList, 1).performClick();
        awaitPlaying(recent, "Morning Tide");

        PlayList_Most_Played most = Robolectric.buildActivity(PlayList_Most_Played.class).setup().get();
        RecyclerView mostList = most.findViewById(R.id.recyclerView_most_played);
        // Morning Tide now has three plays (setup, the first previous press, the tap on the recent
        // screen) and the other two one each, so it heads the list.
        assertEquals(Arrays.asList("Morning Tide", "Lantern Walk", "Salt and Stone"), shown(most, mostList));
        Device.row(most, mostList, 2).performClick();
        awaitPlaying(most, "Salt and Stone");
        // Playing from the most played list makes its order the stored queue.
        assertEquals(Arrays.asList("Morning Tide", "Lantern Walk", "Salt and Stone"), Device.titles(storage.loadAudio()));

        // a long press adds a row to the selection, and one on a selected row takes it out
        Ui.playSelected(most, mostList, 1, 0);
        assertEquals(Arrays.asList("Lantern Walk", "Morning Tide"), Device.titles(storage.loadAudio()));
        awaitPlaying(most, "Lantern Walk");
        // The call with 2 and 2 leaves the stored queue as it was.
        Ui.playSelected(most, mostList, 2, 2);
        assertEquals(Arrays.asList("Lantern Walk", "Morning Tide"), Device.titles(storage.loadAudio()));

        // the rows of a selection begun by a long press are deleted with their songs
        Device.row(recent, recentList, 0).performLongClick();
        Device.row(recent, recentList, 1).performLongClick();
        // With rows 0 and 1 selected, deleting and confirming in the dialog leaves only Salt and
        // Stone.
        recent.findViewById(R.id.deletedSelected).performClick();
        Ui.dialog().findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList("Salt and Stone"), shown(recent, recentList));
    }
}
