/*
 * Puts an ArcMenu holding two floating action buttons into a Robolectric activity, then toggles it
 * open and closed. After each toggle it checks visibility and the buttons' offsets. Between steps,
 * idle runs the main looper for a set time so layout and the menu's animations can finish.
 */
package com.sa90.materialarcmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.pelnotra.musicana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ArcMenuTest {

    @Test
    public void toggleSpreadsTheButtonsOnTheArcThenHidesThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // FloatingActionButton needs an AppCompat theme on its context and throws without one, so
        // the bare activity is wrapped.
        Context context = new ContextThemeWrapper(activity, R.style.Theme_AppCompat);
        ArcMenu arcMenu = new ArcMenu(context, null);
        View play = new FloatingActionButton(context), close = new FloatingActionButton(context);
        arcMenu.addView(play);
        arcMenu.addView(close);
        activity.setContentView(arcMenu);
        idle(1000);
        assertEquals(View.INVISIBLE, play.getVisibility());

        arcMenu.toggleMenu();
        idle(1000);
        assertTrue(arcMenu.isMenuOpened());
        assertEquals(View.VISIBLE, close.getVisibility());
        // on a quarter circle of 120 dp: the first straight above the main button, the last left of it
        assertEquals(120, play.getX() - close.getX(), 1);
        assertEquals(120, close.getY() - play.getY(), 1);

        arcMenu.toggleMenu();
        idle(500);
        assertFalse(arcMenu.isMenuOpened());
        assertEquals(View.INVISIBLE, play.getVisibility());
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
