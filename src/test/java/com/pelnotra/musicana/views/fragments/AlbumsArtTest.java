/*
 * Checks that art for albums in the seeded MediaStore is downloaded through the local host and
 * cached on external storage as Musicana/Album_Art/ followed by album name, artist and .jpg, and
 * that a later load of the Albums tab points the album at that file. openAlbums builds
 * MainActivity and returns its Albums fragment; waitForArt waits until the cached file has
 * content.
 */
package com.pelnotra.musicana.views.fragments;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.pelnotra.musicana.OnlineHost;
import com.pelnotra.musicana.host.MediaStoreProvider;
import com.pelnotra.musicana.models.AlbumsModel;
import com.pelnotra.musicana.views.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumsArtTest {

    private OnlineHost host;
    private File musicana;
    private File art;

    @Before
    public void setUp() throws Exception {
        host = new OnlineHost();
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.seed(app);
        musicana = new File(Environment.getExternalStorageDirectory(), "Musicana");
        // The name joins album and artist with nothing between them: Night Circuits and The Ohm
        // Collective.
        art = new File(musicana, "Album_Art/Night CircuitsThe Ohm Collective.jpg");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Albums openAlbums() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Searches the attached fragments; without an Albums fragment the test fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof Albums) return (Albums) f;
        throw new AssertionError("no Albums tab");
    }

    private void waitForArt() throws Exception {
        OnlineHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // length() is 0 for a missing file as well as an empty one, so this waits for
                // written content.
                return art.length() > 0;
            }
        });
    }

    @Test
    public void missingAlbumArtIsDownloadedFromLastFmAndCached() throws Exception {
        openAlbums();
        waitForArt();
        // No file appears for Open Roads by Ida Fenn.
        assertFalse(new File(musicana, "Album_Art/Open RoadsIda Fenn.jpg").exists());

        final Albums albums = openAlbums();
        OnlineHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return albums.albumsAdapter != null;
            }
        });
        // On the second open, Night Circuits points at the cached file's absolute path.
        for (AlbumsModel album : albums.AlbumsList)
            if (album.getAlbumName().equals("Night Circuits")) assertEquals(art.getAbsolutePath(), album.getAlbumArt());
    }

    @Test
    public void artIsCachedWhenTheMusicanaFolderAlreadyExists() throws Exception {
        // Creating Lyrics first means the Musicana folder already exists when the art is saved.
        new File(musicana, "Lyrics").mkdirs();
        openAlbums();
        waitForArt();
    }
}
