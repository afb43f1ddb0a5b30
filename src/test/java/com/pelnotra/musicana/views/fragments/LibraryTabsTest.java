/*
 * Robolectric tests that drive MainActivity's library tabs over a media store seeded by
 * MediaStoreProvider, checking what each list shows, what StorageUtil holds as the play queue, and
 * what the content resolver holds for playlists, ringtones and files. setUp seeds the store and
 * starts the activity before every test. Tests that need stored settings, new rows or a held-back
 * executor to take effect call start() again, and list(), menuChoice() and members() always read
 * whatever activity main holds at that moment. Rows, menus and dialogs are reached through
 * statically imported helpers such as rowAction, pick, choose, dialog, texts and settle.
 */
package com.pelnotra.musicana.views.fragments;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.host.MediaStoreProvider;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.activity.BaseActivity;
import com.pelnotra.musicana.views.activity.MainActivity;
import com.pelnotra.musicana.views.activity.PlayListUser;
import com.pelnotra.musicana.views.activity.PlayList_Most_Played;
import com.pelnotra.musicana.views.activity.Playlist_Recently_Added;
import com.pelnotra.musicana.views.activity.Playlist_Recently_Played;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelnotra.musicana.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives each test method a fresh application, so setUp seeds the store again and no
 * test sees another test's queue, playlists or deleted files.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {

    /**
     * Tests that restart the app reassign this field, and every helper goes through it, so a
     * restart redirects all later lookups.
     */
    private MainActivity main;
    /**
     * Kept so the delete test can call scanRequested() on the same seeded store.
     */
    private MediaStoreProvider store;
    /**
     * Reads back the queue, current index and shuffle flag that the app stores when songs are
     * played.
     */
    private StorageUtil storage;

    @Before
    public void setUp() {
        // Must run before start(), so the activity's first load already finds the six seeded
        // songs.
        store = MediaStoreProvider.seed(RuntimeEnvironment.getApplication());
        // no player service answers: playing only stores the queue
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BaseActivity.Broadcast_PLAY_NEW_AUDIO);
        // Built on the same application as the activity, so it sees whatever the app stores.
        storage = new StorageUtil(RuntimeEnvironment.getApplication());
        main = start();
    }

    /**
     * Builds the activity through setup() and settles before returning, so callers read the tabs
     * only after that.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Looks the id up in the current main, so after a restart it finds the new activity's view.
     */
    private RecyclerView list(int id) {
        return main.findViewById(id);
    }

    /** Goes to the tab and picks the choice of its menu item's dialog. */
    private void menuChoice(int tab, int item, int choice) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Settles after the page change so the chosen tab is in place before its menu item is
        // clicked.
        settle();
        shadowOf(main).clickMenuItem(item);
        // choice is an index into the dialog that the menu item opens.
        choose(choice);
    }

    /**
     * Each tab keeps only the last choice made for it, and that choice must still hold after a
     * fresh start() in the same application.
     */
    @Test
    public void sortAndGridChoicesOrderTheTabsAndLastAcrossStarts() {
        // With no choice made yet, songs list A–Z by title.
        assertEquals(Arrays.asList("Lantern Walk", "Morning Tide", "Neon Rain", "Open Roads", "Pulse Line", "Salt and Stone"),
                texts(list(R.id.recyclerView), R.id.SongName));
        // Sort choice 5 brings "Open Roads" to the top at once, without a restart.
        menuChoice(0, R.id.sortOrderOption, 5);
        assertEquals("Open Roads", texts(list(R.id.recyclerView), R.id.SongName).get(0));
        // Choice 2 replaces choice 5, and only choice 2 is expected to survive the restart.
        menuChoice(0, R.id.sortOrderOption, 2);
        menuChoice(2, R.id.sortOrderOption, 1);
        menuChoice(3, R.id.sortOrderOption, 2);
        // Grid choice 2 on the Albums tab shows up after the restart as a span count of 3.
        menuChoice(3, R.id.gridSizeOption, 2);
        menuChoice(4, R.id.sortOrderOption, 1);

        // A new activity in the same application: only what the app saved can reproduce these
        // orders.
        main = start();
        assertEquals(Arrays.asList("Open Roads", "Morning Tide", "Salt and Stone", "Lantern Walk", "Neon Rain", "Pulse Line"),
                texts(list(R.id.recyclerView), R.id.SongName));
        // Artist sort choice 1 gives descending names here: The Ohm Collective, Mara Vell, Ida
        // Fenn.
        assertEquals(Arrays.asList("The Ohm Collective", "Mara Vell", "Ida Fenn"), texts(list(R.id.recyclerView_artist), R.id.ArtistText));
        assertEquals(3, ((GridLayoutManager) list(R.id.albums_reyclerView).getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Open Roads", "Harbour Lights", "Night Circuits"), texts(list(R.id.albums_reyclerView), R.id.albumName));
        assertEquals(Arrays.asList("Pop", "Electronic"), texts(list(R.id.recyclerView_genre), R.id.genreText));
    }

    /**
     * Holds every background load back until the menu choices and a playlist refresh have been
     * made, then checks that late results still follow those choices.
     */
    @Test
    public void choicesMadeBeforeTheListsLoadApplyWhenTheyCome() {
        List<Runnable> loads = new ArrayList<>();
        // The tasks are collected rather than run, so each tab's list is still empty when its menu
        // choice is made.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        main = start();
        menuChoice(0, R.id.sortOrderOption, 1);
        menuChoice(2, R.id.sortOrderOption, 1);
        menuChoice(3, R.id.sortOrderOption, 1);
        // Grid choice 0 later appears as a span count of 1.
        menuChoice(3, R.id.gridSizeOption, 0);
        menuChoice(4, R.id.sortOrderOption, 1);
        // meanwhile a song is added to a playlist, which has the Playlists tab load again
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("com.pelnotra.musicana.ACTION_UPDATE_PLAYLIST_NAME"));
        // The loop indexes by position and rereads size() on each pass because running a load can
        // queue more tasks. Those are appended to loads and run in the same loop, where a for-each
        // would throw ConcurrentModificationException.
        for (int i = 0; i < loads.size(); i++) {
            loads.get(i).run();
        }
        settle();
        // Sort choice 1 on Songs exactly reverses the default A–Z order.
        assertEquals(Arrays.asList("Salt and Stone", "Pulse Line", "Open Roads", "Neon Rain", "Morning Tide", "Lantern Walk"),
                texts(list(R.id.recyclerView), R.id.SongName));
        assertEquals(Arrays.asList("The Ohm Collective", "Mara Vell", "Ida Fenn"), texts(list(R.id.recyclerView_artist), R.id.ArtistText));
        assertEquals(1, ((GridLayoutManager) list(R.id.albums_reyclerView).getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Open Roads", "Night Circuits", "Harbour Lights"), texts(list(R.id.albums_reyclerView), R.id.albumName));
        assertEquals(Arrays.asList("Pop", "Electronic"), texts(list(R.id.recyclerView_genre), R.id.genreText));
        // Three fixed playlists plus the seeded "Road Trip". The extra load from the broadcast
        // must not add a second copy of any row.
        assertEquals(4, list(R.id.recyclerView_playlist).getAdapter().getItemCount());
    }

    /**
     * Makes every tab load again, with no change to the library, and then checks that no rows are
     * doubled.
     */
    @Test
    public void tabsLoadedAgainListEachRowOnce() {
        // the Songs tab refreshes as the user scrolls it
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("com.pelnotra.musicana.ACTION_UPDATE_SONG_TAGS"));
        // A 400-pixel scroll triggers the refresh that the song-tags broadcast set up.
        list(R.id.recyclerView).scrollBy(0, 400);
        settle();
        FragmentManager fragments = main.getSupportFragmentManager();
        for (Fragment tab : fragments.getFragments()) {
            if (tab instanceof Songs || tab instanceof Artists || tab instanceof Albums || tab instanceof Genres || tab instanceof Playlists) {
                // Each commitNow runs at once: detach destroys the tab's view and attach builds it
                // again, which runs its load a second time.
                fragments.beginTransaction().detach(tab).commitNow();
                fragments.beginTransaction().attach(tab).commitNow();
            }
        }
        settle();
        int[] lists = {R.id.recyclerView, R.id.recyclerView_artist, R.id.albums_reyclerView, R.id.recyclerView_genre, R.id.recyclerView_playlist};
        // The seeded counts per tab: 6 songs, 3 artists, 3 albums, 2 genres and 4 playlists. A
        // reload that appended to the old rows would give twice these.
        int[] rows = {6, 3, 3, 2, 4};
        for (int i = 0; i < lists.length; i++) {
            assertEquals(rows[i], list(lists[i]).getAdapter().getItemCount());
        }
    }

    /**
     * Worked example: shuffle all stores all 6 songs. Playing row 2 then replaces the queue with
     * the list in its shown order, at index 2 ("Neon Rain"). "Play next" on row 0 inserts "Lantern
     * Walk" at index 3, and "Add to queue" on row 1 appends "Morning Tide", giving 8 entries.
     */
    @Test
    public void shuffleAllAndTheRowMenuFillThePlayQueue() {
        main.findViewById(R.id.shuffleAllButton).performClick();
        settle();
        assertEquals(6, storage.loadAudio().size());
        assertTrue(storage.getShuffleStatus());

        RecyclerView songs = list(R.id.recyclerView);
        rowAction(songs, 2, R.id.PlaySongLayout);
        assertEquals(2, storage.loadAudioIndex());
        rowAction(songs, 0, R.id.AddPlayListLayout);
        pick(main.getString(R.string.Play_next));
        rowAction(songs, 1, R.id.AddPlayListLayout);
        pick(main.getString(R.string.Add_to_queue));
        assertEquals(Arrays.asList("Lantern Walk", "Morning Tide", "Neon Rain", "Lantern Walk", "Open Roads", "Pulse Line",
                "Salt and Stone", "Morning Tide"), queue());
    }

    /**
     * "Road Trip" starts with Open Roads, Morning Tide and Neon Rain. Picking it for row 4 appends
     * Pulse Line as the 4th member.
     */
    @Test
    public void addToPlaylistAppendsOrCreatesAndAsksBeforeReplacingAName() {
        RecyclerView songs = list(R.id.recyclerView);
        rowAction(songs, 4, R.id.AddPlayListLayout);
        pick("Road Trip");
        assertEquals(Arrays.asList("Open Roads", "Morning Tide", "Neon Rain", "Pulse Line"), members("Road Trip"));
        createPlaylist(songs, 0, "Evening");
        assertEquals(Arrays.asList("Lantern Walk"), members("Evening"));
        assertTrue(texts(list(R.id.recyclerView_playlist), R.id.playlistText).contains("Evening"));

        // Reusing an existing name opens a question. Cancel keeps the 4 members, while delete
        // replaces the playlist with only the new song, row 1 ("Morning Tide").
        createPlaylist(songs, 1, "Road Trip");
        dialog().findViewById(R.id.cancel).performClick();
        assertEquals(4, members("Road Trip").size());
        createPlaylist(songs, 1, "Road Trip");
        dialog().findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList("Morning Tide"), members("Road Trip"));
    }

    /**
     * Creates a playlist from a song row's menu. When the name already exists, the dialog left
     * open after OK is the question that the caller answers.
     */
    private void createPlaylist(RecyclerView songs, int row, String name) {
        rowAction(songs, row, R.id.AddPlayListLayout);
        pick(main.getString(R.string.Create_new_playlist));
        ((EditText) dialog().findViewById(R.id.userInputDialog)).setText(name);
        dialog().findViewById(R.id.okImageButton).performClick();
        settle();
    }

    @Test
    public void editTagsWritesTheFileAndTheListShowsThemAfterTheRefresh() throws Exception {
        RecyclerView songs = list(R.id.recyclerView);
        rowAction(songs, 0, R.id.EditTag);
        // The editor opens pre-filled with the song's current title.
        assertEquals("Lantern Walk", ((EditText) dialog().findViewById(R.id.SongTitle)).getText().toString());
        String[] typed = {"Lantern Walk (Live)", "Ida Fenn", "Live at Sea", "Folk", "2024", "7"};
        int[] fields = {R.id.SongTitle, R.id.Artist, R.id.Album, R.id.Genre, R.id.Year, R.id.TrackNo};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog().findViewById(fields[i])).setText(typed[i]);
        }
        dialog().findViewById(R.id.Save).performClick();
        settle();
        settle();

        // jaudiotagger reads the tags straight from the file, which keeps its old name even though
        // the artist typed is Ida Fenn.
        Tag tag = AudioFileIO.read(file("Music/Mara Vell - Lantern Walk.mp3")).getTag();
        FieldKey[] keys = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.GENRE, FieldKey.YEAR, FieldKey.TRACK};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(typed[i], tag.getFirst(keys[i]));
        }
        // "Lantern Walk (Live)" still sorts first, so row 0 shows the edited song.
        View row = row(list(R.id.recyclerView), 0);
        assertEquals("Ida Fenn", ((TextView) row.findViewById(R.id.ArtistName)).getText().toString());
        assertEquals("Lantern Walk (Live)", ((TextView) row.findViewById(R.id.SongName)).getText().toString());
    }

    /**
     * MODE_ERRORED denies WRITE_SETTINGS, so the first tap must start the system settings screen
     * for a result instead of setting anything.
     */
    @Test
    public void setRingtoneAsksForTheSettingsPermissionFirst() {
        AppOpsManager appOps = (AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE);
        int uid = Process.myUid();
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, uid, main.getPackageName(), AppOpsManager.MODE_ERRORED);
        RecyclerView songs = list(R.id.recyclerView);
        rowAction(songs, 1, R.id.RingtoneLayout);
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());

        // the user allows it on the system screen and comes back
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, uid, main.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The result arrives with the op now allowed, which the app reports with the "Done" toast.
        // Setting the ringtone still takes a second tap.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.Done), ShadowToast.getTextOfLatestToast());
        rowAction(songs, 1, R.id.RingtoneLayout);
        assertEquals(main.getString(R.string.Ringtone_set), ShadowToast.getTextOfLatestToast());
        // The default ringtone URI points at the media row, which must now be flagged as a
        // ringtone while keeping its music flag.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        try (Cursor c = main.getContentResolver().query(ringtone, new String[]{"title", "is_ringtone", "is_music"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Morning Tide", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals(1, c.getInt(2));
        }
        // the song stays in the library's playlists
        assertEquals(Arrays.asList("Open Roads", "Morning Tide", "Neon Rain"), members("Road Trip"));
    }

    /**
     * The chooser wraps the ACTION_SEND intent in EXTRA_INTENT. Its stream must be a content URI
     * of the app's FileProvider authority, and it must read back byte for byte as long as the
     * file.
     */
    @Test
    public void shareSendsTheFileThroughTheFileProvider() throws Exception {
        rowAction(list(R.id.recyclerView), 1, R.id.ShareLayout);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pelnotra.musicana.provider", shared.getAuthority());
        long size = 0;
        try (InputStream in = main.getContentResolver().openInputStream(shared)) {
            // read() returns -1 at the end of the stream, so size counts every byte.
            while (in.read() >= 0) {
                size++;
            }
        }
        assertEquals(file("Music/Mara Vell - Morning Tide.mp3").length(), size);
    }

    /**
     * Playing row 0 first fills the queue, so the delete must also drop "Lantern Walk" from the
     * stored queue, not just the file and the row.
     */
    @Test
    public void deleteRemovesTheFileTheRowAndTheQueuedSong() {
        RecyclerView songs = list(R.id.recyclerView);
        rowAction(songs, 0, R.id.PlaySongLayout);
        rowAction(songs, 0, R.id.DeleteLayout);
        assertEquals(main.getString(R.string.Delete, "Lantern Walk"),
                ((TextView) dialog().findViewById(R.id.deleteQuestion)).getText().toString());
        dialog().findViewById(R.id.delete).performClick();
        settle();

        assertFalse(file("Music/Mara Vell - Lantern Walk.mp3").exists());
        assertEquals(Arrays.asList("Morning Tide", "Neon Rain", "Open Roads", "Pulse Line", "Salt and Stone"), texts(songs, R.id.SongName));
        assertEquals(Arrays.asList("Morning Tide", "Neon Rain", "Open Roads", "Pulse Line", "Salt and Stone"), queue());
        // After the store handles the scan request, the external audio table holds 5 of the 6
        // seeded rows.
        store.scanRequested();
        try (Cursor c = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(5, c.getCount());
        }
    }

    @Test
    public void longPressSelectsSongsForTheArcMenu() {
        RecyclerView songs = list(R.id.recyclerView);
        View tab = null;
        // Keeps the last Songs fragment's view. tab stays null if there is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            tab = fragment instanceof Songs ? fragment.getView() : tab;
        }
        // A long press starts selection with row 0 and a tap adds row 2. The two long presses on
        // row 4 toggle it on and off, so only Lantern Walk and Neon Rain get played.
        row(songs, 0).performLongClick();
        row(songs, 2).performClick();
        // while selecting, a long press toggles a song as a tap does
        row(songs, 4).performLongClick();
        row(songs, 4).performLongClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.arcMenu).getVisibility());
        tab.findViewById(R.id.playSelected).performClick();
        settle();
        assertEquals(Arrays.asList("Lantern Walk", "Neon Rain"), queue());
        assertEquals(View.GONE, tab.findViewById(R.id.arcMenu).getVisibility());

        // Morning Tide is appended to "Road Trip" even though it is already a member, so
        // duplicates are kept.
        row(songs, 1).performLongClick();
        tab.findViewById(R.id.addSelectedToPlaylist).performClick();
        pick("Road Trip");
        assertEquals(Arrays.asList("Open Roads", "Morning Tide", "Neon Rain", "Morning Tide"), members("Road Trip"));

        // Rows 0 and 1 (Lantern Walk, Morning Tide) are deleted together, leaving 4 rows.
        row(songs, 0).performLongClick();
        row(songs, 1).performClick();
        tab.findViewById(R.id.deletedSelected).performClick();
        dialog().findViewById(R.id.delete).performClick();
        settle();
        assertEquals(Arrays.asList("Neon Rain", "Open Roads", "Pulse Line", "Salt and Stone"), texts(songs, R.id.SongName));
        assertFalse(file("Music/Mara Vell - Morning Tide.mp3").exists());

        // After closing the selection, a tap plays again: the queue becomes the 4 shown songs.
        row(songs, 0).performLongClick();
        tab.findViewById(R.id.closeMultiSelImage).performClick();
        settle();
        assertEquals(View.GONE, tab.findViewById(R.id.arcMenu).getVisibility());
        row(songs, 0).performClick();
        assertEquals(Arrays.asList("Neon Rain", "Open Roads", "Pulse Line", "Salt and Stone"), queue());
    }

    /**
     * Rows 0–3 open the recently added, recently played, most played and user playlist screens.
     * Only the user playlist at row 3 gets a rename/delete popup on a long press.
     */
    @Test
    public void playlistRowsOpenTheirScreensAndALongPressRenamesOrDeletes() {
        RecyclerView playlists = list(R.id.recyclerView_playlist);
        Class<?>[] screens = {Playlist_Recently_Added.class, Playlist_Recently_Played.class, PlayList_Most_Played.class, PlayListUser.class};
        for (int i = 0; i < screens.length; i++) {
            row(playlists, i).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        row(playlists, 0).performLongClick();
        // No popup has been shown at all, so a long press on a fixed playlist offers nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        row(playlists, 3).performLongClick();
        bubble("Rename");
        ((EditText) dialog().findViewById(R.id.userInputDialog)).setText("Long Drive");
        dialog().findViewById(R.id.okImageButton).performClick();
        settle();
        assertEquals("Long Drive", texts(playlists, R.id.playlistText).get(3));
        // The renamed playlist keeps its 3 members under the new name.
        assertEquals(3, members("Long Drive").size());

        row(playlists, 3).performLongClick();
        bubble("Delete");
        dialog().findViewById(R.id.delete).performClick();
        assertEquals(3, playlists.getAdapter().getItemCount());
        // The name no longer matches any playlist, so members() falls back to id 0 and finds no
        // titles.
        assertEquals(0, members("Long Drive").size());
    }

    /** Taps the action in the popup a long press showed over a playlist. */
    private static void bubble(String action) {
        // Every child of the popup's content view is cast to TextView, and each one whose text
        // equals action is clicked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup bar = (ViewGroup) popup.getContentView();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (action.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
            }
        }
        settle();
    }

    /**
     * The language is stored before start(), so the new activity shows the fixed playlists in
     * Spanish, and the same three screens must still open from their rows.
     */
    @Test
    public void theFixedPlaylistsOpenInSpanish() {
        new StorageUtil(RuntimeEnvironment.getApplication()).setLanguage(1);
        main = start();
        RecyclerView playlists = list(R.id.recyclerView_playlist);
        assertEquals("Añadidas recientemente", texts(playlists, R.id.playlistText).get(0));
        Class<?>[] screens = {Playlist_Recently_Added.class, Playlist_Recently_Played.class, PlayList_Most_Played.class};
        for (int i = 0; i < screens.length; i++) {
            row(playlists, i).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * A song under Podcasts/Music adds a second folder named "Music". Folders are listed by name,
     * so the two show up as separate rows.
     */
    @Test
    public void aFolderListsItsSongsAndBackReturnsToTheFolders() {
        // another folder of the same name
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.TITLE, "Green Street");
        song.put(MediaStore.Audio.Media.DATA, file("Podcasts/Music/Wren Hale - Green Street.mp3").getPath());
        main.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        // Restarted so the folder tab reads the newly inserted row.
        main = start();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(6);
        RecyclerView folders = list(R.id.recyclerView_files);
        assertEquals(Arrays.asList("Download", "Music", "Music"), texts(folders, R.id.rowtext));
        row(folders, 1).performClick();
        settle();
        Fragment folder = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The songs of the opened folder live in the first child fragment of My_Files.
            folder = fragment instanceof My_Files ? fragment.getChildFragmentManager().getFragments().get(0) : folder;
        }
        RecyclerView songs = folder.getView().findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Lantern Walk", "Morning Tide", "Salt and Stone"), texts(songs, R.id.SongName));
        // A tap queues the folder's three songs and stores the tapped position, 1, as the index.
        row(songs, 1).performClick();
        assertEquals(Arrays.asList("Lantern Walk", "Morning Tide", "Salt and Stone"), queue());
        assertEquals(1, storage.loadAudioIndex());
        // while selecting, a long press toggles a song as a tap does
        row(songs, 0).performLongClick();
        row(songs, 2).performLongClick();
        folder.getView().findViewById(R.id.playSelected).performClick();
        assertEquals(Arrays.asList("Lantern Walk", "Salt and Stone"), queue());

        // Back removes the folder fragment and shows the folder list again.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(folder.isAdded());
        assertEquals(View.VISIBLE, folders.getVisibility());
    }

    /**
     * Paths are relative to the external storage directory, where the seeded music files live.
     */
    private static File file(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** The titles of a playlist's songs, in play order. */
    private List<String> members(String playlist) {
        ContentResolver resolver = main.getContentResolver();
        List<String> titles = new ArrayList<>();
        try (Cursor p = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "name = ?", new String[]{playlist}, null);
             Cursor c = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", p.moveToFirst() ? p.getLong(0) : 0),
                     new String[]{"title"}, null, null, "play_order")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }
}
