package com.pelnotra.musicana.views.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.pelnotra.musicana.Ui;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on a settings screen: tap a row by the words it shows, wait for the screen. */
final class Screen {

    /** Taps the row, switch or button showing the text (or described by it); a row that takes no clicks ignores it. */
    static void tap(Activity activity, int text) {
        tap(activity.getWindow().getDecorView(), activity.getString(text));
    }

    static void tap(View root, String text) {
        View view = Ui.find(root, text);
        if (view == null) {
            throw new AssertionError("Nothing shows " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.isClickable()) {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until done holds, while background work goes on (at most 20 s). */
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 800 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
