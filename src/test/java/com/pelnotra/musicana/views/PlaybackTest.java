/*
 * End-to-end playback tests built with Robolectric activities. The tests tap songs, panel buttons
 * and notification actions, press headset keys and send sensor events. They then check what
 * MediaPlayerService leaves behind: its MediaPlayer through Device.player and ShadowMediaPlayer,
 * the queue and index stored through StorageUtil, the play counts in MyDBHandler, and the
 * notification posted with id 102. Device.setUp resets the process and seeds the media store
 * before each test. Most waits go through Device.until, which draws frames until a condition holds
 * or fails after 8 s of device time.
 */
package com.pelnotra.musicana.views;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.musicana.Device;
import com.pelnotra.musicana.MyDBHandler;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.OnlineHost;
import com.pelnotra.musicana.host.MediaButtons;
import com.pelnotra.musicana.host.PlayerMedia;
import com.pelnotra.musicana.host.ServiceHost;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.utils.Utility;
import com.pelnotra.musicana.views.activity.AlbumsSong;
import com.pelnotra.musicana.views.activity.MainActivity;
import com.pelnotra.musicana.views.activity.NewSongsAll;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import static com.pelnotra.musicana.Device.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ServiceHost and MediaButtons shadows are registered here, as Device requires of each test
 * class that plays music; MediaButtons.press below depends on them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServiceHost.Starts.class, ServiceHost.Stops.class, MediaButtons.Session.class, MediaButtons.Controller.class})
public class PlaybackTest {

    // The album's titles in track order, which is also the queue order after one of its songs is
    // tapped; row positions and wrap-around checks index into it.
    private static final List<String> ALBUM = Arrays.asList("Morning Tide", "Salt and Stone", "Lantern Walk");

    private final Application app = RuntimeEnvironment.getApplication();
    private StorageUtil storage;
    // Kept so a test can pause, stop and destroy the album screen itself.
    private ActivityController<AlbumsSong> controller;
    private AlbumsSong album;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        storage = new StorageUtil(app);
    }

    /** Opens the album Harbour Lights and taps the song at row. */
    private void playAlbum(int row) {
        // The album screen reads its id and name from the intent extras, and setup takes it
        // through create, start and resume before the row is tapped.
        controller = Robolectric.buildActivity(AlbumsSong.class, new Intent().putExtra("album_id", 1L).putExtra("album_name", "Harbour Lights")).setup();
        album = controller.get();
        Device.row(album, album.findViewById(R.id.albumsDetails_reyclerView), row).performClick();
        assertPlays(ALBUM.get(row));
    }

    /** Waits until the service plays the stored song of that title from its file. */
    private void assertPlays(String title) {
        // Waits for the player to exist, play, and have the stored current title. It then checks
        // the shadow player was given that song's data path, so the right file plays and not just
        // the right title.
        Device.until(album, () -> player() != null && player().isPlaying() && title.equals(current().getSongName()));
        assertEquals(DataSource.toDataSource(current().getData()), shadowOf(player()).getDataSource());
    }

    private SongInfoModel current() {
        // The song the service plays, found as the stored queue at the stored index.
        return storage.loadAudio().get(storage.loadAudioIndex());
    }


    /** How often the database has that song (or, with null, any song) as played. */
    private int plays(String title) {
        // Sums counts over the most-played rows; with null every row counts, giving the total that
        // shake and repeat checks compare before and after.
        int plays = 0;
        for (SongInfoModel song : new MyDBHandler(app).getMostPlayed()) {
            if (title == null || song.getSongName().equals(title)) {
                plays += song.getCount();
            }
        }
        return plays;
    }

    private int plays() {
        return plays(null);
    }

    /** The panel's timer has moved on and shows the player's time at its last tick, a second ago at most. */
    private static boolean ticks(TextView timer) {
        // The timer shows the position at its last tick, so the current second and the one before
        // are both accepted; at 65400 ms it may read 1:05 or 1:04. The text 0:00 is refused, so a
        // timer that never started does not pass.
        String shown = timer.getText().toString();
        int at = player().getCurrentPosition();
        return !shown.equals("0:00") && (shown.equals(Utility.convertDuration(at)) || shown.equals(Utility.convertDuration(at - 1000)));
    }

    private void click(int panelView) {
        Device.panel(album, panelView).performClick();
    }

    private void awaitPaused(boolean paused) {
        // Waits until the player's playing state is the opposite of paused; callers use it after a
        // tap or event that toggles playback.
        Device.until(album, () -> player().isPlaying() != paused);
    }

    @Test
    public void aSongTappedInTheSongsTabPlaysIsRecordedAndSlidesThePanelUp() {
        // A fresh main screen keeps the panel hidden until something plays; the song list loads in
        // the background, so the test waits for all six media-store songs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PanelState.HIDDEN, main.slidingUpPanelLayout.getPanelState());
        RecyclerView songs = main.findViewById(R.id.recyclerView);
        Device.until(main, () -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 6);
        View row = Device.row(main, songs, 1);
        String title = ((TextView) row.findViewById(R.id.SongName)).getText().toString();
        String artist = ((TextView) row.findViewById(R.id.ArtistName)).getText().toString();
        // Title and artist are read from the row before the tap, so the panel and database checks
        // compare with what the list showed.
        row.performClick();

        Device.until(main, () -> player() != null && player().isPlaying());
        assertEquals(title, current().getSongName());
        // The tap must also record the play, so the newest recently played row is this song.
        assertEquals(title, new MyDBHandler(app).getRecentlyPlayed().get(0).getSongName());
        TextView name = Device.panel(main, R.id.SongNameSlide);
        TextView by = Device.panel(main, R.id.ArtistNameSlide);
        TextView time = Device.panel(main, R.id.durationTimer);
        Device.until(main, () -> title.equals(name.getText().toString()) && ticks(time));
        assertEquals(artist, by.getText().toString());
        // The panel reaches collapsed only after playback starts, so this wait comes last.
        Device.until(main, () -> main.slidingUpPanelLayout.getPanelState() == PanelState.COLLAPSED);
    }

    @Test
    public void anOnlineSongTappedPlaysItsStreamAndEveryNowPlayingScreenAddsItToTheFavourites() throws Exception {
        // OnlineHost serves the catalog locally and points the app and Glide at it; it is stopped
        // in finally so a failing pass does not leave the server running or the system property
        // set.
        OnlineHost online = new OnlineHost();
        try {
            // Each of the four now-playing layouts is selected in storage before the new-songs
            // screen opens, so every pass plays under a different panel.
            for (int screen = 0; screen < 4; screen++) {
                storage.setSelectScreen(screen);
                // Each pass expects its own track stream, rewritten by Utility.online and added to
                // PlayerMedia so the shadow player can open it; the player's data source must then
                // equal it exactly.
                String stream = Utility.online("https://api.fanburst.com/tracks/10" + (screen + 1) + "/stream?client_id=YOUR_FANBURST_CLIENT_ID");
                PlayerMedia.addStream(stream);
                NewSongsAll songs = Robolectric.buildActivity(NewSongsAll.class).setup().get();
                RecyclerView list = songs.findViewById(R.id.recyclerView_newSongs);
                Device.until(songs, () -> list.getAdapter().getItemCount() == 6);
                Device.row(songs, list, screen).performClick();
                Device.until(songs, () -> player() != null && player().isPlaying()
                        && DataSource.toDataSource(stream).equals(shadowOf(player()).getDataSource()));

                // the overflow menu's Add to playlist offers the favourites for the song playing
                songs.slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);
                Device.until(songs, () -> songs.slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED);
                Device.panel(songs, R.id.overflow_menu).performClick();
                PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
                // The menu's listener is called directly with item 3, Add to playlist, as the
                // comment above names it.
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(3));
                RecyclerView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView_list_playlist);
                // The dialog's list is measured and laid out by hand, so its first holder, the
                // favourites, exists to be tapped.
                playlists.measure(0, 0);
                playlists.layout(0, 0, 1000, 1000);
                playlists.findViewHolderForAdapterPosition(0).itemView.performClick();
                // Favourites grow by one per pass, so the song added under screen n sits at
                // position n.
                assertEquals(current().getSongName(), storage.loadOnlineFavSongs().get(screen).getSongName());
            }
        } finally {
            online.stop();
        }
    }

    private Notification notification() {
        // The player's notification, posted with id 102; null until the service shows it.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102);
    }

    /** Waits for the notification's play-pause action to be the given one, then taps its action. */
    private void tapNotification(int action, String playPause) throws Exception {
        // Waiting first makes sure the notification reflects the previous step; the taps treat
        // action 0 as previous, 1 as play-pause and 2 as next.
        awaitNotification(playPause);
        notification().actions[action].actionIntent.send();
    }

    private void awaitNotification(String playPause) {
        // The play-pause action's intent ends in PAUSE_FROM_NOTI while playing and PLAY_FROM_NOTI
        // while paused.
        Device.until(album, () -> shadowOf(notification().actions[1].actionIntent).getSavedIntent().getAction().endsWith(playPause));
    }

    @Test
    public void theNotificationShowsTheSongControlsPlaybackAndDismissedEndsTheService() throws Exception {
        playAlbum(0);
        Device.until(album, () -> notification() != null);
        assertEquals("Morning Tide", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Mara Vell", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification body opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());

        tapNotification(1, "PAUSE_FROM_NOTI");
        awaitPaused(true);
        tapNotification(1, "PLAY_FROM_NOTI");
        awaitPaused(false);
        // Next is tapped while playing, so the play-pause action still offers pause when the wait
        // checks it.
        tapNotification(2, "PAUSE_FROM_NOTI");
        assertPlays("Salt and Stone");
        tapNotification(0, "PAUSE_FROM_NOTI");
        assertPlays("Morning Tide");

        // paused, the app swiped away, then the notification swiped away
        tapNotification(1, "PAUSE_FROM_NOTI");
        awaitPaused(true);
        MediaPlayerService service = MediaPlayerService.serviceInstance;
        // Calling onTaskRemoved plays the part of the app being swiped from recents; the paused
        // service must keep its notification, which now offers play.
        service.onTaskRemoved(new Intent());
        awaitNotification("PLAY_FROM_NOTI");
        // Swiping the notification sends its delete intent; a few frames later the service must
        // have stopped itself and cleared its static instance.
        notification().deleteIntent.send();
        Device.pass(album, 100);
        assertNull(MediaPlayerService.serviceInstance);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void everyNowPlayingScreenShowsTheSongAndItsControlsWork() {
        // The same checks run for each of the four now-playing layouts; playAlbum builds a new
        // album screen each pass, and the previous one is destroyed at the end of the loop.
        for (int screen = 0; screen < 4; screen++) {
            storage.setSelectScreen(screen);
            playAlbum(0);
            TextView name = Device.panel(album, R.id.SongNameSlide);
            TextView by = Device.panel(album, R.id.ArtistNameSlide);
            TextView time = Device.panel(album, R.id.durationTimer);
            ProgressBar progress = Device.panel(album, R.id.song_progress_bar);
            Device.until(album, () -> "Morning Tide".equals(name.getText().toString()) && "Mara Vell".equals(by.getText().toString())
                    && ticks(time) && progress.getMax() == 33);
            album.slidingUpPanelLayout.setPanelState(PanelState.EXPANDED);
            Device.until(album, () -> album.slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED);

            // Share is checked on two songs, so the offered file must follow the song change.
            assertShares("Mara Vell - Morning Tide.mp3");
            click(R.id.nextImage);
            assertPlays("Salt and Stone");
            Device.until(album, () -> "Salt and Stone".equals(name.getText().toString()));
            assertShares("Mara Vell - Salt and Stone.mp3");
            click(R.id.previousImage);
            assertPlays("Morning Tide");
            click(R.id.playpauseImage);
            awaitPaused(true);
            click(R.id.playpauseImage);
            awaitPaused(false);

            seekToTheMiddle(Device.panel(album, R.id.circularSeekBar));

            // Shuffle on saves the album in its old order as the original list and keeps the
            // current song. Shuffle off restores album order with the index back at 0.
            click(R.id.shuffleSong);
            Device.until(album, () -> storage.loadOriginalList() != null);
            assertEquals(ALBUM, Device.titles(storage.loadOriginalList()));
            assertEquals("Morning Tide", current().getSongName());
            assertTrue(Device.titles(storage.loadAudio()).containsAll(ALBUM));
            click(R.id.shuffleSong);
            Device.until(album, () -> ALBUM.equals(Device.titles(storage.loadAudio())));
            assertEquals(0, storage.loadAudioIndex());

            // With repeat on, next replays the current song: its play count rises by one and the
            // same title plays again.
            int plays = plays("Morning Tide");
            click(R.id.repeatSong);
            click(R.id.nextImage);
            Device.until(album, () -> plays("Morning Tide") == plays + 1);
            assertPlays("Morning Tide");
            click(R.id.repeatSong);
            // A second tap turns repeat off in storage.
            assertFalse(storage.getRepeatStatus());

            click(R.id.downArrow);
            Device.until(album, () -> album.slidingUpPanelLayout.getPanelState() == PanelState.COLLAPSED);
            // Destroying the screen must stop the panel's timer updates; after two seconds of
            // main-looper time the text is unchanged.
            controller.pause().stop().destroy();
            // no progress tick outlives the screen
            String shown = time.getText().toString();
            Device.pass(null, 2000);
            assertEquals(shown, time.getText().toString());
        }
    }

    /** Picks Share in the panel's overflow menu: the chooser offers that file. */
    private void assertShares(String file) {
        click(R.id.overflow_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        // The share goes through a chooser, so the real intent is its EXTRA_INTENT; the stream's
        // last path segment is the shared file's name.
        Intent share = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(file, ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    /** Drags the panel's seek bar from its start to its middle, as a finger does. */
    private void seekToTheMiddle(View bar) {
        Device.until(album, () -> bar.isEnabled());
        // For a plain SeekBar the finger starts one pixel inside the left padding at mid-height
        // and ends at the centre, about half way along the track.
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f, fromX = bar.getPaddingLeft() + 1, toY = y;
        if (bar instanceof CircularSeekBar) {
            // from three o'clock round to six on the ring
            float radius = ((CircularSeekBar) bar).getPathCircle().width() / 2;
            fromX = x + radius;
            toY = y + radius;
        }
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, toY, 0));
        // Progress is read in seconds; more than 5 shows the drag moved well past the start. One
        // frame later the player's position, floored to whole seconds, must equal it.
        int second = bar instanceof SeekBar ? ((SeekBar) bar).getProgress() : (int) ((CircularSeekBar) bar).getProgress();
        assertTrue(second > 5);
        Device.pass(album, 16);
        assertEquals(second, player().getCurrentPosition() / 1000);
    }

    @Test
    public void nextAndPreviousWrapAroundRepeatReplaysAndAFinishedSongAdvancesWithAutoplay() {
        // Starting from the last of the three songs, next wraps to the first and previous wraps
        // back to the last.
        playAlbum(2);
        click(R.id.nextImage);
        assertPlays("Morning Tide");
        click(R.id.previousImage);
        assertPlays("Lantern Walk");
        int plays = plays("Lantern Walk");
        click(R.id.repeatSong);
        click(R.id.nextImage);
        Device.until(album, () -> plays("Lantern Walk") == plays + 1);
        assertPlays("Lantern Walk");
        // with repeat on, a song that cannot be opened is not opened again and again
        ShadowMediaPlayer.addException(DataSource.toDataSource(storage.loadAudio().get(1).getData()), new IOException());
        click(R.id.previousImage);
        Device.until(album, () -> (app.getString(R.string.Cannot_play_service) + "Salt and Stone").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(player().isPlaying());
        click(R.id.repeatSong);
        click(R.id.nextImage);
        assertPlays("Lantern Walk");

        // Main-looper time alone, with no frames, runs the song to its end; with autoplay on the
        // service moves to the next song, wrapping to the first.
        Device.pass(null, 27500);
        assertPlays("Morning Tide");
        storage.setAutoplaySwitch(false);
        // With autoplay off, the song runs out and the player stays completed on it instead of
        // advancing.
        Device.pass(null, 35000);
        assertEquals("Morning Tide", current().getSongName());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player()).getState());
    }

    @Test
    public void unpluggedHeadphonesCallsFocusLossAndTheSleepTimerInterruptPlayback() {
        // All three interruption settings are switched on before playback starts, so each event
        // below should pause and the phone call should also resume.
        storage.setPauseHeadphone(true);
        storage.setPauseOnPCSwitch(true);
        storage.setResumeAfterPCSwitch(true);
        playAlbum(0);

        // The noisy broadcast is the one the system sends when headphones are unplugged.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        awaitPaused(true);
        click(R.id.playpauseImage);
        awaitPaused(false);

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses, and returning to idle resumes because resume after a call is on.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        awaitPaused(true);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        awaitPaused(false);

        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // A duckable loss lowers the volume to 0.1 without pausing, regaining focus restores full
        // volume, and a permanent loss pauses.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(player()).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(player()).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        awaitPaused(true);
        click(R.id.playpauseImage);
        awaitPaused(false);

        // The sleep timer arrives as a local broadcast; it pauses playback, and the notification
        // switches to offering play.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.pelnotra.musicana.SLEEPTIME"));
        awaitPaused(true);
        awaitNotification("PLAY_FROM_NOTI");
        click(R.id.playpauseImage);
        awaitPaused(false);
    }

    // Each click is a down then an up of the hook key; 800 ms of frames afterwards let the service
    // finish counting the clicks and act.
    private void hook(int clicks) {
        for (int i = 0; i < clicks; i++) {
            MediaButtons.press(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            MediaButtons.press(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        }
        Device.pass(album, 800);
    }

    @Test
    public void headsetClicksAndKeysFollowTheHeadsetSettings() {
        // With these values, as the steps below assert, a double click or a long press plays the
        // next song and a triple click plays the previous one.
        storage.setDoubleClickAction(2);
        storage.setTripleClickAction(1);
        storage.setLongClickAction(2);
        playAlbum(0);

        hook(1);
        awaitPaused(true);
        hook(1);
        awaitPaused(false);
        hook(2);
        assertPlays("Salt and Stone");
        hook(3);
        assertPlays("Morning Tide");
        // A single click after these four clicks pauses, so the four must leave the player
        // playing.
        hook(4);
        hook(1);
        awaitPaused(true);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        MediaButtons.press(down);
        // A held key arrives as a repeat of the down event 600 ms later with the long-press flag;
        // the up that follows ends it, and the long press then plays the next song.
        MediaButtons.press(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 600, 1, KeyEvent.FLAG_LONG_PRESS));
        MediaButtons.press(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        Device.pass(album, 800);
        assertPlays("Salt and Stone");

        // The next and previous media keys move through the queue apart from the click settings.
        MediaButtons.press(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertPlays("Lantern Walk");
        MediaButtons.press(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        assertPlays("Salt and Stone");

        // With headset controls switched off, a double click changes nothing.
        storage.setHeadsetEnableSwitch(false);
        hook(2);
        assertPlays("Salt and Stone");
    }

    @Test
    public void shakeShufflesAndHoverPlaysNextOnlyWhenSwitchedOn() {
        // Both sensors are added before the album opens, so the app can register for them and the
        // events sent later reach its listeners.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, the proximity reading of 0 below is as near as it gets.
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensors).addSensor(motion);
        shadowOf(sensors).addSensor(proximity);
        playAlbum(0);

        // Off first, then on: the same motion and proximity events must first do nothing, then
        // shuffle and play next.
        for (boolean on : new boolean[]{false, true}) {
            storage.setShakeToShuffleSwitch(on);
            storage.setHoverToPlayNextSwitch(on);
            int plays = plays();
            // A strong sideways reading on x counts as a shake; with the switch on, the shuffle
            // shows as one more recorded play.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(motion)
                    .setValues(new float[]{30, 0, 0}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            Device.pass(album, 500);
            assertEquals(plays + (on ? 1 : 0), plays());
            String before = current().getSongName();
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity)
                    .setValues(new float[]{0}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            Device.pass(album, 500);
            // When switched on, the next title must be the one after before in album order,
            // wrapping from the third to the first; when off, it must be unchanged.
            assertEquals(on ? ALBUM.get((ALBUM.indexOf(before) + 1) % 3) : before, current().getSongName());
        }
    }
}
