/*
 * Checks how the lyrics screen finds lyrics: a file cached under Musicana/Lyrics on external
 * storage, an online search that caches what it finds, and a manual search dialog that reads a
 * lyrics page. open builds the screen from a SongInfoModel and waits until its text view is not
 * blank; cached reads a stored file back; search fills in and sends the dialog. Cache files are
 * named title, then id, then .lrc, as in Morning Light7.lrc.
 */
package com.pelnotra.musicana.views.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SongLyricsActivityTest {

    private OnlineHost host;
    private Application app;
    private File lyrics;

    @Before
    public void setUp() throws Exception {
        host = new OnlineHost();
        app = RuntimeEnvironment.getApplication();
        lyrics = new File(Environment.getExternalStorageDirectory(), "Musicana/Lyrics");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the lyrics of a song and waits until the screen shows something other than its loading state. */
    private TextView open(long id, String title, String artist, long seconds) throws Exception {
        Bundle details = new Bundle();
        // The length is given in seconds and passed as seconds × 1000, so 212 becomes 212000.
        details.putSerializable("SongInfoModelObj", new SongInfoModel(id, title, "1", artist, seconds * 1000, "", null));
        SongLyricsActivity screen = Robolectric.buildActivity(SongLyricsActivity.class,
                new Intent(app, SongLyricsActivity.class).putExtra("SongDetails", details)).setup().get();
        final TextView shown = screen.findViewById(R.id.songMetaDataTextView);
        OnlineHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Blank text counts as still loading; any other text, an error message included,
                // ends the wait.
                return !shown.getText().toString().trim().isEmpty();
            }
        });
        return shown;
    }

    private String cached(String name) throws Exception {
        return new String(Files.readAllBytes(new File(lyrics, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void cachedLyricsComeBeforeTheNetworkAndOfflineLyricsNeedTheSetting() throws Exception {
        lyrics.mkdirs();
        Files.write(new File(lyrics, "Morning Light7.lrc").toPath(), "[00:01.00]Kept on the card\n".getBytes(StandardCharsets.UTF_8));
        // The cached line loses its [00:01.00] time tag when shown.
        assertEquals("Kept on the card\n", open(7, "Morning Light", "Ed Sheeran", 212).getText().toString());

        // With lyrics support set to 1, a song with no cached file shows the enable message and no
        // file is written.
        new StorageUtil(app).setLyricsSupport(1);
        assertEquals("Lyrics not downloaded\nEnable online lyrics support.", open(8, "Paper Moon", "Taylor Swift", 230).getText().toString());
        assertFalse(new File(lyrics, "Paper Moon8.lrc").exists());
    }

    @Test
    public void lyricsAreFetchedFromKugouAndCached() throws Exception {
        assertEquals("Paper moon above the yard\nWrote your name on every card\n", open(8, "Paper Moon", "Taylor Swift", 230).getText().toString());
        // The cache keeps the time tags and has no trailing newline, while the screen shows the
        // lines without tags, each ending in a newline.
        assertEquals("[00:02.00]Paper moon above the yard\n[00:06.00]Wrote your name on every card", cached("Paper Moon8.lrc"));

        // no match for title and artist: the title alone is searched
        assertEquals("Quiet storm under my skin\nLet the thunder in\n", open(9, "Quiet Storm", "Unknown artist", 201).getText().toString());
        // With no match even for the title alone, the lyrics_not_found resource is shown.
        assertEquals(app.getString(R.string.lyrics_not_found), open(10, "Northbound", "Drake", 240).getText().toString());
    }

    /** Sends the manual search for the song and artist from the lyrics screen. */
    private void search(TextView shown, String song, String artist) {
        ArrayList<View> buttons = new ArrayList<>();
        // The search button is found by its text, and the first match is clicked.
        shown.getRootView().findViewsWithText(buttons, app.getString(R.string.display_lyrics_search), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.searchSongName)).setText(song);
        ((EditText) dialog.findViewById(R.id.searchArtistName)).setText(artist);
        // The search is sent only after both fields are set.
        dialog.findViewById(R.id.saveImageview).performClick();
    }

    @Test
    public void manualSearchReadsTheLyricsPage() throws Exception {
        // The song has an empty artist.
        final TextView text = open(11, "Track 01", "", 60);
        search(text, "Late Again", "Drake");
        OnlineHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.getText().toString().contains("awake");
            }
        });
        // trim drops surrounding whitespace; the space before the line break stays.
        assertEquals("Late again, the city's still awake \nOne more call I didn't take", text.getText().toString().trim());

        // a page of another layout has no lyrics to show
        host.server.page("/www.azlyrics.com/lyrics/drake/northbound.html", "<html><body><div>Drake</div></body></html>");
        search(text, "Northbound", "Drake");
        OnlineHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The literal text is awaited here, not the lyrics_not_found resource.
                return text.getText().toString().equals("No lyrics found");
            }
        });
    }
}
