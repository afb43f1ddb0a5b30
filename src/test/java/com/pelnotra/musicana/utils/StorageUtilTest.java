/*
 * Exercises StorageUtil on the Robolectric application: where play next and add to queue insert
 * songs, that queue edits throw when no queue is stored, that every field of a song survives
 * storing and loading, and that favourites are removed by position.
 */
package com.pelnotra.musicana.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.pelnotra.musicana.models.SongInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageUtilTest {

    /**
     * Robolectric resets application state between tests, so each test starts without a stored
     * queue, which queueEditsFailWithoutAQueue relies on.
     */
    private final StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());

    /**
     * assertEquals compares loaded songs with freshly built ones, so these tests count on
     * SongInfoModel equality matching on content.
     */
    private static SongInfoModel song(long id) {
        return new SongInfoModel(id, "Song " + id, "Artist", "1500000000", "Album", 2018, 1000L, "/music/" + id + ".mp3", 7L, "art");
    }

    private static ArrayList<SongInfoModel> songs(long... ids) {
        ArrayList<SongInfoModel> list = new ArrayList<>();
        for (long id : ids) {
            list.add(song(id));
        }
        return list;
    }

    @Test
    public void playNextGoesAfterTheCurrentSongAndAddToQueueGoesLast() {
        // With queue 1, 2, 3 and index 1 (song 2 current), play next puts 9 right after song 2 and
        // add to queue puts 8 at the end, giving 1, 2, 9, 3, 8.
        storage.storeAudio(songs(1, 2, 3));
        storage.storeAudioIndex(1);
        storage.storePlaylistNext(song(9));
        storage.storePlaylistQueue(song(8));
        assertEquals(songs(1, 2, 9, 3, 8), storage.loadAudio());
    }

    @Test
    public void queueEditsFailWithoutAQueue() {
        assertThrows(IllegalStateException.class, () -> storage.storePlaylistNext(song(1)));
        assertThrows(IllegalStateException.class, () -> storage.storePlaylistQueue(song(1)));
    }

    @Test
    public void aStoredSongComesBackWithEveryField() {
        // Every setter beyond the constructor is used, so the stored form must carry each field;
        // the expected values line up one for one with the getters read below.
        SongInfoModel song = song(5);
        song.setArtistID("42");
        song.setGenre("Jazz");
        song.setGenreID(3);
        song.setCount(4);
        song.setSongUrl("http://localhost/5");
        song.setSelected(true);
        storage.storeAudio(new ArrayList<>(Arrays.asList(song)));

        SongInfoModel back = storage.loadAudio().get(0);
        assertEquals(Arrays.asList(5L, "Song 5", "Artist", "42", "1500000000", "Album", 2018, 1000L,
                        "/music/5.mp3", 7L, "art", "Jazz", 3L, 4, "http://localhost/5", true),
                Arrays.<Object>asList(back.getSongID(), back.getSongName(), back.getArtistName(), back.getArtistID(),
                        back.getDate_added(), back.getAlbum(), back.getYear(), back.getDuration(), back.getData(),
                        back.getAlbumID(), back.getAlbumIDArtwork(), back.getGenre(), back.getGenreID(),
                        back.getCount(), back.getSongUrl(), back.isSelected()));
    }

    @Test
    public void favouriteIsRemovedByPosition() {
        // After three favourites are stored in turn, removing position 1 drops the second one,
        // song 2, and leaves 1 and 3.
        storage.storeOnlineFavSongs(song(1));
        storage.storeOnlineFavSongs(song(2));
        storage.storeOnlineFavSongs(song(3));
        storage.removeOnlineFavSongs(1);
        assertEquals(songs(1, 3), storage.loadOnlineFavSongs());
    }
}
