/*
 * Records plays through MyDBHandler and reads back the most-played and recently played lists,
 * checking counts, order, and that the stored song fields come back intact.
 */
package com.pelnotra.musicana;

import static org.junit.Assert.assertEquals;

import com.pelnotra.musicana.models.SongInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyDBHandlerTest {

    /**
     * Title, data path and art all carry the id, so rows read back can be told apart; the genre is
     * set after the constructor.
     */
    private static SongInfoModel song(long id) {
        SongInfoModel song = new SongInfoModel(id, "Song " + id, "7", "Artist", 1000L, "http://localhost/" + id, "art" + id);
        song.setGenre("Pop");
        return song;
    }

    @Test
    public void mostPlayedCountsRepeatsAndRecentlyPlayedIsNewestFirst() {
        MyDBHandler db = new MyDBHandler(RuntimeEnvironment.getApplication());
        // Song 1 is added twice and song 2 once. Most played must put song 1 first with a count of
        // 2 and song 2 next with 1. Recently played holds each song once, with song 2, added last,
        // first.
        db.addSong(song(1));
        db.addSong(song(1));
        db.addSong(song(2));

        ArrayList<SongInfoModel> mostPlayed = db.getMostPlayed();
        assertEquals(1L, mostPlayed.get(0).getSongID());
        assertEquals(2, mostPlayed.get(0).getCount());
        assertEquals(1, mostPlayed.get(1).getCount());
        assertEquals("http://localhost/1", mostPlayed.get(0).getData());
        assertEquals("7", mostPlayed.get(0).getArtistID());
        assertEquals("Pop", mostPlayed.get(0).getGenre());

        ArrayList<SongInfoModel> recent = db.getRecentlyPlayed();
        assertEquals(2, recent.size());
        assertEquals(2L, recent.get(0).getSongID());
        assertEquals(1L, recent.get(1).getSongID());
    }
}
