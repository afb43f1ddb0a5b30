/*
 * A single Robolectric test plays a song from the AlbumsSong screen and drives MediaPlayerService
 * through the small and medium home-screen widgets. Both widgets must show the current song. Their
 * next, previous and play/pause broadcasts must move the service, and a button must restart the
 * service after it has ended. Each button press calls a provider's onReceive directly.
 * Device.until polls conditions against the album activity until the service, the stored queue and
 * both widgets agree.
 */
package com.pelnotra.musicana.views.widgets;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.pelnotra.musicana.Device;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.host.MediaButtons;
import com.pelnotra.musicana.host.ServiceHost;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.MediaPlayerService;
import com.pelnotra.musicana.views.activity.AlbumsSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServiceHost.Starts.class, ServiceHost.Stops.class, MediaButtons.Session.class, MediaButtons.Controller.class})
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AlbumsSong album;
    // Widget ids from createWidget, used to read each widget's views.
    private int small, medium;

    private AppWidgetManager widgets() {
        return AppWidgetManager.getInstance(app);
    }

    /**
     * A widget button's broadcast as the system delivers it: to the named provider only (the
     * host's part; Robolectric hands an explicit broadcast to every receiver of its action).
     */
    private void press(AppWidgetProvider widget, String button) {
        widget.onReceive(app, new Intent(button).setClass(app, widget.getClass()));
    }

    /** Waits until the service plays that song and both widgets show it. */
    private void awaitPlaying(String title, String artist) {
        StorageUtil storage = new StorageUtil(app);
        // Waits on three things at once: the service instance is playing, the stored queue's
        // current entry has this title, and both widgets show the title and artist.
        Device.until(album, () -> MediaPlayerService.serviceInstance != null && MediaPlayerService.serviceInstance.isPlaying()
                && title.equals(storage.loadAudio().get(storage.loadAudioIndex()).getSongName())
                && shows(small, title, artist) && shows(medium, title, artist));
    }

    private boolean shows(int widget, String title, String artist) {
        TextView name = shadowOf(widgets()).getViewFor(widget).findViewById(R.id.widgetSongName);
        TextView by = shadowOf(widgets()).getViewFor(widget).findViewById(R.id.widgetArtistName);
        return title.contentEquals(name.getText()) && artist.contentEquals(by.getText());
    }

    private Notification notification() {
        // The service's notification, looked up by its id 102.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102);
    }

    @Test
    public void bothWidgetsShowTheSongAndTheirButtonsDriveTheServiceWhetherItRunsOrNot() throws Exception {
        // Device.setUp() runs before any widget or activity is created.
        Device.setUp();
        small = shadowOf(widgets()).createWidget(MusicanaWidgetSmall.class, R.layout.musicana_widget_small);
        medium = shadowOf(widgets()).createWidget(MusicanaWidgetMedium.class, R.layout.musicana_widget);
        // placed on the home screen, each provider hears that its first widget is there
        press(new MusicanaWidgetSmall(), AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        press(new MusicanaWidgetMedium(), AppWidgetManager.ACTION_APPWIDGET_ENABLED);

        // Album 1, "Harbour Lights": row 0 is "Morning Tide" and the next song is "Salt and
        // Stone".
        album = Robolectric.buildActivity(AlbumsSong.class, new Intent().putExtra("album_id", 1L).putExtra("album_name", "Harbour Lights")).setup().get();
        Device.row(album, album.findViewById(R.id.albumsDetails_reyclerView), 0).performClick();
        awaitPlaying("Morning Tide", "Mara Vell");
        press(new MusicanaWidgetSmall(), "nextSongOnClick");
        awaitPlaying("Salt and Stone", "Mara Vell");
        press(new MusicanaWidgetMedium(), "previousSongOnClick");
        awaitPlaying("Morning Tide", "Mara Vell");
        press(new MusicanaWidgetSmall(), "playPauseSongOnClick");
        Device.until(album, () -> !MediaPlayerService.serviceInstance.isPlaying());

        // the app swiped away and its notification dismissed: the service ends
        MediaPlayerService.serviceInstance.onTaskRemoved(new Intent());
        // Sending the notification's delete intent after the task removal makes the service end,
        // which leaves serviceInstance null.
        notification().deleteIntent.send();
        Device.until(album, () -> MediaPlayerService.serviceInstance == null);
        // a small widget placed now shows the stored song
        int placed = shadowOf(widgets()).createWidget(MusicanaWidgetSmall.class, R.layout.musicana_widget_small);
        Device.until(album, () -> shows(placed, "Morning Tide", "Mara Vell"));
        // With no service running, "next" must start it again and advance from "Morning Tide" to
        // "Salt and Stone".
        press(new MusicanaWidgetMedium(), "nextSongOnClick");
        awaitPlaying("Salt and Stone", "Mara Vell");
    }
}
