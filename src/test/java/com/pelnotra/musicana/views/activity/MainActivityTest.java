/*
 * Runs the main screen on a fixed 360×640 dp display and checks its flows. These are the first
 * start through the language picker and the storage permission, the seven tabs and their lists,
 * search on each tab, the side menu's targets, the order in which Back undoes things, and the
 * refresh broadcast. Every activity is built through main or launch, which record its controller
 * so that tearDown can pause, stop and destroy it. setUp seeds the media store, starts a local
 * catalog server, passes its url through the musicana.server property and reports no network.
 * Robolectric only records started activities, so next reads the recorded intents and launch
 * builds them.
 */
package com.pelnotra.musicana.views.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.host.MediaStoreProvider;
import com.pelnotra.musicana.host.OnlineServer;
import com.pelnotra.musicana.views.adapters.SectionsPageAdapter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    private static final String APP = "com.pelnotra.musicana.";
    private Application app;
    private OnlineServer server;
    /**
     * The controller of the last screen that main built, so a test can pause and resume it.
     */
    private ActivityController<MainActivity> screen;
    /** Every screen built, closed after each test so none keeps its receivers in the shared broadcast manager. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStoreProvider.seed(app);
        // album-art look-ups reach the online stand-in; the Online tab shows its no-connection page
        server = OnlineServer.start(0, "stubs/host/catalog.json");
        System.setProperty("musicana.server", server.url());
        // With no active network the Online tab cannot load.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> built : screens) {
            built.pause().stop().destroy();
        }
        // The property and the server are cleared after each test, so each test starts its own.
        System.clearProperty("musicana.server");
        server.stop();
    }

    @Test
    public void firstStartPicksLanguageAsksStorageUntilGrantedAndListsSongsInIt() {
        // The launcher intent first opens the language picker.
        Activity picker = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        NumberPicker wheel = picker.findViewById(R.id.languagePicker);
        // One step down on the wheel changes the language. frames lets the scroll finish before
        // the choice is confirmed.
        wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        frames(picker);
        ((ViewGroup) wheel.getParent()).getChildAt(2).performClick();

        Activity splash = launch(next());
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        // a plain denial: the system has the app explain why before it asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // With the rationale flag set, a denial must lead to a new request object.
        answer(splash, false);
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());
        answer(splash, true);
        // After a grant the splash waits: nothing is started after 400 ms of main-looper time, but
        // MainActivity is started after 500 ms.
        idle(400);
        assertNull(next());
        idle(100);
        MainActivity main = (MainActivity) launch(next());
        settle();
        // Songs are listed by title, A to Z.
        assertEquals(Arrays.asList("Lantern Walk", "Morning Tide", "Neon Rain", "Open Roads", "Pulse Line",
                "Salt and Stone"), rows(main, 0));
        // The header is in the language picked on the first screen.
        assertEquals("Canciones", header(main));

        Activity again = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Once the language is set, the launcher screen finishes at once and hands over to the
        // splash screen.
        assertTrue(again.isFinishing());
        assertEquals(splash.class.getName(), next().getComponent().getClassName());

        // denied with "never ask again", the request answers at once: the splash stops asking and closes
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        Activity closing = launch(new Intent(app, splash.class));
        asked = shadowOf(closing).getLastRequestedPermission();
        answer(closing, false);
        // No new request is made, so the same object is still the last request.
        assertSame(asked, shadowOf(closing).getLastRequestedPermission());
        assertTrue(closing.isFinishing());
    }

    @Test
    public void sevenTabsShowTheMediaStoreUnderTheirIconsAndHeader() {
        MainActivity main = main();
        // The first child of the tab strip holds one icon per tab.
        ViewGroup icons = (ViewGroup) ((ViewGroup) main.findViewById(R.id.viewpagertab)).getChildAt(0);
        assertEquals(7, icons.getChildCount());
        String[] headers = {"Songs", "Online", "Artists", "Albums", "Genres", "Playlists", "Folders"};
        List<List<String>> lists = Arrays.asList(rows(main, 0), null,
                Arrays.asList("Ida Fenn", "Mara Vell", "The Ohm Collective"),
                Arrays.asList("Harbour Lights", "Night Circuits", "Open Roads"),
                Arrays.asList("Electronic", "Pop"),
                Arrays.asList("Recently added", "Recently played", "Most played", "Road Trip"),
                Arrays.asList("Download", "Music"));
        // Tab 0 is compared with its own rows, so this size check is what pins its six songs.
        assertEquals(6, lists.get(0).size());
        for (int tab = 0; tab < 7; tab++) {
            icons.getChildAt(tab).performClick();
            settle();
            assertEquals(headers[tab], header(main));
            if (tab == 1) {
                // The Online tab shows its no-connection page, found by its retry view, instead of
                // a list.
                assertNotNull(page(main, 1).findViewById(R.id.recreateOnClick));
            } else {
                assertEquals(lists.get(tab), rows(main, tab));
            }
        }
    }

    @Test
    public void searchFiltersTheCurrentTabAsTheUserTypes() {
        MainActivity main = main();
        // Matching ignores case and finds the text anywhere in a name: NE keeps Neon Rain, Pulse
        // Line and Salt and Stone.
        String[] typed = {"NE", "Ma", "night", "elec", "road", "mus"};
        int[] tabs = {0, 2, 3, 4, 5, 6};
        List<List<String>> found = Arrays.asList(Arrays.asList("Neon Rain", "Pulse Line", "Salt and Stone"),
                Arrays.asList("Mara Vell"), Arrays.asList("Night Circuits"), Arrays.asList("Electronic"),
                Arrays.asList("Road Trip"), Arrays.asList("Music"));
        for (int i = 0; i < tabs.length; i++) {
            main.viewPager.setCurrentItem(tabs[i]);
            settle();
            // search taps the icon again on each tab, so the box is open before typing.
            EditText box = search(main).findViewById(R.id.search_src_text);
            box.setText(typed[i]);
            settle();
            assertEquals(typed[i], found.get(i), rows(main, tabs[i]));
        }
        EditText box = search(main).findViewById(R.id.search_src_text);
        box.setText("qqz");
        settle();
        // Text that matches nothing empties the Folders list. Clearing the box brings back both
        // folders.
        assertEquals(0, rows(main, 6).size());
        box.setText("");
        settle();
        assertEquals(2, rows(main, 6).size());
    }

    @Test
    public void sideMenuOpensIdentifySettingsAndRateUs() {
        // its Equalizer entry: EqualizerEntryTest
        MainActivity main = main();
        main.findViewById(R.id.openResideMenuImageView).performClick();
        settle();
        tap(main, "Identify song");
        assertEquals(SongIdentificationActivity.class.getName(), next().getComponent().getClassName());
        tap(main, "Settings");
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        tap(main, "Rate us");
        // Rate us first targets the store app's page.
        assertEquals("market://details?id=com.pelnotra.musicana", next().getDataString());
        // without a store app the same page opens in the browser
        shadowOf(app).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=com.pelnotra.musicana";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), resolver());
        tap(main, "Rate us");
        assertEquals(web, next().getDataString());
    }

    @Test
    public void backCollapsesPanelThenClosesSearchThenShowsFirstTabThenLeaves() {
        MainActivity main = main();
        main.viewPager.setCurrentItem(3);
        settle();
        SearchView search = search(main);
        send("ACTION_SLIDE_UP");
        frames(main);
        main.slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);
        frames(main);
        // The first Back only collapses the expanded panel, and the open search box stays.
        main.onBackPressed();
        frames(main);
        assertEquals(PanelState.COLLAPSED, main.slidingUpPanelLayout.getPanelState());
        assertFalse(search.isIconified());
        // The second Back closes search but keeps tab 3. The third returns to the first tab. Only
        // the fourth moves the task to the back.
        main.onBackPressed();
        assertTrue(search.isIconified());
        assertEquals(3, main.viewPager.getCurrentItem());
        main.onBackPressed();
        assertEquals(0, main.viewPager.getCurrentItem());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void viewPagerUpdateRefreshesSongsOnlyWhileBehind() {
        MainActivity main = main();
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.TITLE, "Quiet Harbour");
        song.put(MediaStore.Audio.Media.DATA, new File(app.getExternalFilesDir(null), "q.mp3").getPath());
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        // While the screen is resumed, the update broadcast does not requery, so there are still
        // six songs.
        send("UPDATE_MAINACTIVITY_VIEWPAGER");
        assertEquals(6, rows(main, 0).size());
        screen.pause();
        send("UPDATE_MAINACTIVITY_VIEWPAGER");
        screen.resume();
        // Received while paused, the broadcast refreshes the list on resume. The new title sorts
        // between Pulse Line and Salt and Stone, at index 5.
        assertEquals("Quiet Harbour", rows(main, 0).get(5));
    }

    /** Taps the toolbar's search icon; the box opens. */
    private static SearchView search(MainActivity main) {
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.findViewById(R.id.search_button).performClick();
        return search;
    }

    private MainActivity main() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(screen);
        settle();
        return screen.get();
    }

    private Activity launch(Intent intent) {
        try {
            // Builds any activity named by the intent's component and records it for tearDown. An
            // unknown class name fails the test.
            ActivityController<?> built = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            screens.add(built);
            return built.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity started, past the system's permission dialog. */
    private Intent next() {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() == null && next.getData() == null);
        return next;
    }

    /** The system's permission dialog answers for every permission the activity asked. */
    private void answer(Activity activity, boolean allow) {
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // results start at 0, which is PERMISSION_GRANTED. A grant also marks the permissions
        // granted on the app so that later checks agree. A denial fills the array with
        // PERMISSION_DENIED.
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(app).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The answer is delivered as an activity result using the platform's extra keys.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    private void send(String action) {
        // The action is the package prefix plus the short name. It is sent through the app's local
        // broadcast manager, then the test settles so the receivers run.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(APP + action));
        settle();
    }

    private static ResolveInfo resolver() {
        // A minimal activity entry, so the package manager resolves the web intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "system";
        info.activityInfo.name = "system.Panel";
        return info;
    }

    private static void tap(MainActivity main, String text) {
        Screen.tap(main.getWindow().getDecorView(), text);
        settle();
    }

    private static String header(MainActivity main) {
        return ((TextView) main.findViewById(R.id.headerTextView)).getText().toString();
    }

    private static View page(MainActivity main, int tab) {
        return ((SectionsPageAdapter) main.viewPager.getAdapter()).getFragment(tab).getView();
    }

    /** The first text of each row the tab's list shows. */
    private static List<String> rows(MainActivity main, int tab) {
        RecyclerView list = first(page(main, tab), RecyclerView.class);
        List<String> rows = new ArrayList<>();
        // getChildCount counts only the rows laid out on screen, so a long list shows just its
        // visible part.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(first(list.getChildAt(i), TextView.class).getText().toString());
        }
        return rows;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        // Searches depth-first: the view itself, then each child subtree in order. It returns null
        // if nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws the window frame by frame for a second, as the screen does while views slide. */
    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Sixty frames drawn 16 ms apart cover
        // about 960 ms.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            idle(16);
            root.draw(canvas);
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread while background queries and loads finish. */
    private static void settle() {
        // Twenty rounds of 100 ms main-looper time and 20 ms real sleep give 2 s of looper time in
        // about 0.4 s of wall time. The real sleep gives background threads time to post their
        // results.
        for (int i = 0; i < 20; i++) {
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
