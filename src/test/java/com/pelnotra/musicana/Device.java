package com.pelnotra.musicana;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotra.musicana.host.MediaStoreProvider;
import com.pelnotra.musicana.host.PlayerMedia;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.views.MediaPlayerService;

import com.bumptech.glide.Glide;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around the app in tests that play music: the media store's six songs, which the
 * player can open, the animator duration scale at 0 (the developer option), and time that passes
 * in frames with the shown screen drawn, as the display does. Test classes register the host's
 * ServiceHost and MediaButtons shadows.
 */
public final class Device {

    private Device() {
    }

    public static void setUp() throws Exception {
        // a fresh process: no service and no local receivers left by an earlier test
        MediaPlayerService.serviceInstance = null;
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // nor image loads left by one: Robolectric drops their results with the old main looper queue
        Glide.tearDown();
        MediaStoreProvider.seed(RuntimeEnvironment.getApplication());
        // started with the process on a device, as the manifest declares it
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pelnotra.musicana.com.squareup.picasso");
        PlayerMedia.addStorage();
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
    }

    /** Lets ms of device time pass, drawing the screen (if any) every frame. */
    public static void pass(Activity screen, long ms) {
        if (screen == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }
        for (long t = 0; screen != null && t < ms; t += 16) {
            frame(screen);
        }
    }

    /**
     * Lets frames pass until the condition holds, giving background work (art loads) real time;
     * fails after 8 s of device time, less than any song lasts.
     */
    public static void until(Activity screen, BooleanSupplier condition) {
        long deadline = SystemClock.uptimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (SystemClock.uptimeMillis() > deadline) {
                throw new AssertionError("The device never got there");
            }
            frame(screen);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void frame(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        View decor = screen == null || screen.isDestroyed() ? null : screen.getWindow().getDecorView();
        if (decor != null && decor.getWidth() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The row at position of the list, laid out on screen. */
    public static View row(Activity screen, RecyclerView list, int position) {
        list.scrollToPosition(position);
        until(screen, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The songs' titles, in order. */
    public static List<String> titles(List<SongInfoModel> songs) {
        List<String> titles = new ArrayList<>();
        for (SongInfoModel song : songs) {
            titles.add(song.getSongName());
        }
        return titles;
    }

    /** The service's player, while the service runs. */
    public static MediaPlayer player() {
        return MediaPlayerService.serviceInstance == null ? null : MediaPlayerService.serviceInstance.mediaPlayer;
    }

    /** A view of the now-playing panel. */
    public static <T extends View> T panel(FragmentActivity screen, int id) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.nowPlayingScreensContainer).getView().findViewById(id);
    }
}
