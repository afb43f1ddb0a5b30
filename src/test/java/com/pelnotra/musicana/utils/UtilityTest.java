/*
 * Checks Utility's duration text and that the six-artist list matches the start of the full artist
 * list.
 */
package com.pelnotra.musicana.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilityTest {

    @Test
    public void durationIsMinutesAndZeroPaddedSecondsWithoutHours() {
        // 185000 ms is 3 min 5 s, shown as 3:05; 3723000 ms is 1 h 2 min 3 s, shown as 62:03
        // because minutes are not rolled into hours.
        assertEquals("3:05", Utility.convertDuration(185000));
        assertEquals("62:03", Utility.convertDuration(3723000));
    }

    @Test
    public void topArtistStripIsTheHeadOfTheFullList() {
        String sixth = Utility.getArtists().get(5).getArtistsName();
        assertEquals(6, Utility.getFirstSixArtists().size());
        assertEquals(sixth, Utility.getFirstSixArtists().get(5).getArtistsName());
    }
}
