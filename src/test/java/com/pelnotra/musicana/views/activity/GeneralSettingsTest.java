/*
 * Drives the general settings screen under Robolectric and checks each setting by its effect
 * elsewhere: a rescan adds a row to the songs tab, the duration and folder filters narrow it, the
 * sleep timer stops a playing song, and the switches and equalizer choice come back in a new
 * screen instance. The filter and rescan checks read song titles from a MainActivity built by
 * songsTab, either after the change or held from before it. The sleep timer test uses the Device
 * helpers to start real playback first. Tests that read songs seed the media store themselves.
 */
package com.pelnotra.musicana.views.activity;

import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotra.musicana.Device;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.host.MediaButtons;
import com.pelnotra.musicana.host.MediaStoreProvider;
import com.pelnotra.musicana.host.ServiceHost;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.pelnotra.musicana.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    /**
     * Builds and sets up a MainActivity, then settles so its song list has loaded before a caller
     * reads it. The rescan test calls this only after the scan has finished, so the query sees the
     * new song.
     */
    private static MainActivity songsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /**
     * Presses OK on the dialog that is showing, then settles. When the input is refused the dialog
     * stays the latest one, so a test can type again into the same field and call this a second
     * time.
     */
    private static void ok() {
        dialog().findViewById(R.id.okImageButton).performClick();
        settle();
    }

    @Test
    public void rescanAddsASongNewToTheStorage() throws Exception {
        MediaStoreProvider.seed(RuntimeEnvironment.getApplication());
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        File copy = new File(music, "Ida Fenn - Late Ferry.mp3");
        // Copies a seeded song under a new name and rewrites its title tag with jaudiotagger. The
        // rescan then has a file on storage that the media store does not list yet.
        Files.copy(new File(music, "Mara Vell - Morning Tide.mp3").toPath(), copy.toPath());
        AudioFile audio = AudioFileIO.read(copy);
        audio.getTag().setField(FieldKey.TITLE, "Late Ferry");
        audio.commit();

        GeneralSettings screen = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        Screen.tap(screen, R.string.general_settings_rescan);
        // Starting the scan shows a toast at once; the progress text keeps updating while the scan
        // runs.
        dialog().findViewById(R.id.mediaScanButton).performClick();
        assertEquals(screen.getString(R.string.Scan_started), ShadowToast.getTextOfLatestToast());
        TextView progress = dialog().findViewById(R.id.scannedFiles);
        String complete = screen.getString(R.string.Scan_complete);
        // The scan runs off the main thread, so the test waits for the progress text to read the
        // complete string before it asserts.
        Screen.until(() -> complete.contentEquals(progress.getText()));
        assertEquals(complete, progress.getText().toString());

        RecyclerView songs = songsTab().findViewById(R.id.recyclerView);
        // The six seeded songs plus the copied one make seven rows.
        assertEquals(7, songs.getAdapter().getItemCount());
        assertTrue(texts(songs, R.id.SongName).contains("Late Ferry"));
    }

    @Test
    public void durationAndFolderFiltersNarrowTheSongsTab() {
        MediaStoreProvider.seed(RuntimeEnvironment.getApplication());
        RecyclerView songs = songsTab().findViewById(R.id.recyclerView);
        GeneralSettings screen = Robolectric.buildActivity(GeneralSettings.class).setup().get();

        Screen.tap(screen, R.string.general_settings_duration_filter);
        EditText seconds = dialog().findViewById(R.id.userInputDialog);
        // The field starts at 0, so the seeded list is not limited by duration.
        assertEquals("0", seconds.getText().toString());
        seconds.setText("2.5");
        ok();
        // A fraction is refused with a whole-number toast and the dialog stays open, so the same
        // field is reused for the next value.
        assertEquals(screen.getString(R.string.Enter_whole_no), ShadowToast.getTextOfLatestToast());
        seconds.setText("35");
        ok();
        // 35 seconds is accepted: the dialog closes, and the songs tab built earlier keeps only
        // the three songs that pass.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Neon Rain", "Pulse Line", "Salt and Stone"), texts(songs, R.id.SongName));

        Screen.tap(screen, R.string.general_settings_folder_filter);
        // The row starts AddFolderFilter by intent. Robolectric only records the intent, so the
        // test builds that screen itself.
        assertEquals(AddFolderFilter.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        AddFolderFilter folders = Robolectric.buildActivity(AddFolderFilter.class).setup().get();
        folders.findViewById(R.id.addFolderButton).performClick();
        choose(0);
        Switch filter = folders.findViewById(R.id.folderFilterSwitch);
        // Turning the switch on applies the chosen folder together with the 35-second limit, which
        // leaves two of the three songs.
        filter.performClick();
        settle();
        assertEquals(Arrays.asList("Neon Rain", "Pulse Line"), texts(songs, R.id.SongName));
        // with its last folder removed, only the duration narrows the list; the folder is added again
        row(folders.findViewById(R.id.addedFoldersRecyclerView), 0).performLongClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        settle();
        assertEquals(Arrays.asList("Neon Rain", "Pulse Line", "Salt and Stone"), texts(songs, R.id.SongName));
        folders.findViewById(R.id.addFolderButton).performClick();
        choose(0);
        // switched off, the stored folder no longer narrows the list: with a duration, nor without
        filter.performClick();
        settle();
        assertEquals(Arrays.asList("Neon Rain", "Pulse Line", "Salt and Stone"), texts(songs, R.id.SongName));
        // a song on the memory card, whose path has no 0 in it
        ContentValues card = new ContentValues();
        card.put(MediaStore.Audio.Media.TITLE, "Green Street");
        card.put(MediaStore.Audio.Media.DATA, "/storage/6133-3731/Music/Wren Hale - Green Street.mp3");
        screen.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, card);
        // The duration goes back to 0 while the folder filter is off.
        Screen.tap(screen, R.string.general_settings_duration_filter);
        ((EditText) dialog().findViewById(R.id.userInputDialog)).setText("0");
        ok();
        // Seven rows: the six seeded songs plus the memory-card row, so a path without that folder
        // still counts.
        assertEquals(7, songs.getAdapter().getItemCount());
    }

    @Test
    @Config(shadows = {ServiceHost.Starts.class, ServiceHost.Stops.class, MediaButtons.Session.class, MediaButtons.Controller.class})
    public void sleepTimerStopsPlaybackAtTheChosenTimeAndRefusesAPastOne() throws Exception {
        // Sets up the Device helpers before MainActivity is built, since the test needs real
        // playback.
        Device.setUp();
        TimeZone zone = TimeZone.getDefault();
        // the phone's clock shows midday, so the minutes before and after are on the same day
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Example: if the UTC hour is 15, the offset is (12 - 15) × 3600000 ms = -3 h, so local
        // time reads 12:xx. The old default zone is restored in finally so later tests keep it.
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "Midday"));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView songs = main.findViewById(R.id.recyclerView);
            // Waits for the six seeded songs, taps the first and waits until the player reports it
            // is playing, so the timer has something to stop.
            Device.until(main, () -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 6);
            Device.row(main, songs, 0).performClick();
            Device.until(main, () -> Device.player() != null && Device.player().isPlaying());

            GeneralSettings screen = Robolectric.buildActivity(GeneralSettings.class).setup().get();
            TextView shown = screen.findViewById(R.id.sleepTimerTextVIew);
            // The label's text before any time is set; it is used to prove that a refused time
            // leaves the label unchanged.
            String off = shown.getText().toString();
            // One minute in the past is refused with a toast.
            pickTime(screen, -1);
            assertEquals(screen.getString(R.string.Select_time_in_future), ShadowToast.getTextOfLatestToast());
            assertEquals(off, shown.getText().toString());

            int minutes = pickTime(screen, 1);
            // The label shows the chosen time as HH:MM; for example, 751 minutes reads 12:31.
            assertEquals(String.format("%02d:%02d", minutes / 60, minutes % 60), shown.getText().toString());
            // After one second playback goes on. After another 60 seconds, past the chosen minute,
            // it has stopped.
            Device.pass(null, 1000);
            assertTrue(Device.player().isPlaying());
            Device.pass(null, 60000);
            assertFalse(Device.player().isPlaying());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Opens the sleep timer and sets it minutes from the time it shows; returns the time set, in minutes of the day. */
    private static int pickTime(GeneralSettings screen, int minutes) {
        Screen.tap(screen, R.string.general_settings_sleep_timer);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ShadowTimePickerDialog shown = shadowOf(picker);
        // Starts from the time the picker shows when it opens. For example, 12:30 with minutes 1
        // gives at = 751, which is set as 12:31. Because the zone reads midday, at stays within
        // the day and at / 60 is a valid hour.
        int at = shown.getHourOfDay() * 60 + shown.getMinute() + minutes;
        picker.updateTime(at / 60, at % 60);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return at;
    }

    @Test
    public void equalizerChoiceAndSwitchesAreKeptAndBackLeaves() {
        GeneralSettings screen = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        Switch shake = screen.findViewById(R.id.shakeToShuffleSwitch);
        Switch hover = screen.findViewById(R.id.hoverToPlayNextSwitch);
        // The starting states are recorded so the check works whatever was stored before; each
        // switch must come back inverted.
        boolean shook = shake.isChecked(), hovered = hover.isChecked();
        shake.performClick();
        hover.performClick();
        Screen.tap(screen, R.string.general_settings_default_equalizer);
        choose(1);
        Screen.tap(screen, R.string.general_settings_back);
        // The back row finishes the screen.
        assertTrue(screen.isFinishing());

        // A new instance must read the stored values: both switches flipped, and item 1 checked in
        // the equalizer list.
        GeneralSettings again = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        assertEquals(!shook, ((Switch) again.findViewById(R.id.shakeToShuffleSwitch)).isChecked());
        assertEquals(!hovered, ((Switch) again.findViewById(R.id.hoverToPlayNextSwitch)).isChecked());
        Screen.tap(again, R.string.general_settings_default_equalizer);
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }
}
