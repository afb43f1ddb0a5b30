/*
 * Checks song identification against a local server loaded with the catalog. identify taps the
 * identify button, writes bytes to the file the screen reads as its recording, and waits for the
 * shown text to change. A match fills title and artist and the search button opens the online
 * search with both; unmatched audio shows the not found message.
 */
package com.pelnotra.musicana.views.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.host.OnlineServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongIdentificationActivityTest {

    private OnlineServer server;
    private SongIdentificationActivity activity;

    @Before
    public void setUp() throws Exception {
        server = OnlineServer.start(0, "stubs/host/catalog.json");
        // The server URL goes into the musicana.server property before the activity is built, and
        // tearDown clears it so later tests do not see it.
        System.setProperty("musicana.server", server.url());
        activity = Robolectric.buildActivity(SongIdentificationActivity.class).setup().get();
        // The permission is granted after setup and before any tap.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        System.clearProperty("musicana.server");
        server.stop();
    }

    /** Taps identify; the microphone (the host) records the given bytes; waits for the answer. */
    private String identify(byte[] heard, TextView shows) throws Exception {
        activity.findViewById(R.id.identifyImage).performClick();
        // The bytes are written after the tap and before the main looper clock moves on.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "identify_sample.m4a"))) {
            out.write(heard);
        }
        // Advances the main looper 5 seconds, takes the text shown then as the searching state,
        // and polls up to 200 × 25 ms = 5 s for it to change; if it never changes, the searching
        // text is returned.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        String searching = shows.getText().toString();
        for (int i = 0; i < 200 && shows.getText().toString().equals(searching); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shows.getText().toString();
    }

    @Test
    public void namesTheSongHeardAndSearchesForIt() throws Exception {
        byte[] chime = Files.readAllBytes(new File("stubs/host/chime.wav").toPath());
        // Bytes 2000 to 3999 of the chime file are heard.
        assertEquals("Morning Light", identify(Arrays.copyOfRange(chime, 2000, 4000), (TextView) activity.findViewById(R.id.identifiedSongTitle)));
        assertEquals("Ed Sheeran", ((TextView) activity.findViewById(R.id.identifiedSongArtist)).getText().toString());

        activity.findViewById(R.id.searchOnlineButton).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchSongOnline.class.getName(), search.getComponent().getClassName());
        assertEquals("Morning Light Ed Sheeran", search.getStringExtra("Resultquery"));
    }

    @Test
    public void saysSoWhenNoSongIsFound() throws Exception {
        assertEquals(activity.getString(R.string.song_identification_not_found),
                identify("street noise".getBytes(), (TextView) activity.findViewById(R.id.identifyStatus)));
    }
}
