/*
 * Drives a ResideMenu wrapped around a plain activity's content with synthetic touch events, then
 * checks where the content ends up and which clicks land. setUp gives the content an ignored strip
 * on top and a clickable strip at the bottom, then attaches the menu with one item. Every gesture
 * goes through send to the menu's dispatchTouchEvent, and idle lets queued animation run, so
 * positions are read only after idle returns.
 */
package com.pelnotra.musicana.views.ResideMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResideMenuTest {

    private ResideMenu menu;
    private FrameLayout root;
    private View ignored, button;
    private ResideMenuItem item;
    /**
     * Index 0 is set by the bottom content view, index 1 by the menu item.
     */
    private final boolean[] clicked = new boolean[2];

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        ignored = new View(activity);
        // Width -1 is MATCH_PARENT, so each strip spans the root and is 100 pixels tall.
        root.addView(ignored, new FrameLayout.LayoutParams(-1, 100, Gravity.TOP));
        button = new View(activity);
        root.addView(button, new FrameLayout.LayoutParams(-1, 100, Gravity.BOTTOM));
        button.setOnClickListener(v -> clicked[0] = true);
        activity.setContentView(root);
        menu = new ResideMenu(activity);
        menu.attachToActivity(activity);
        menu.setScaleValue(0.6f);
        item = new ResideMenuItem(activity, android.R.drawable.btn_star, "Item");
        item.setOnClickListener(v -> clicked[1] = true);
        menu.addMenuItem(item, 0);
        // The swipe test relies on this call to keep a leftward swipe on the content from moving
        // it.
        menu.setSwipeDirectionDisable(1);
        menu.addIgnoredView(ignored);
        idle();
    }

    @Test
    public void openMenuPushesContentAsideAndSwipeBackCloses() {
        menu.openMenu(0);
        idle();
        // A left edge past half the root width means the menu has pushed the content to the right.
        assertTrue(left(root) > root.getWidth() / 2);
        swipe(button, -150);
        assertEquals(0, left(root));
    }

    @Test
    public void swipeOpensExceptOnIgnoredViewOrInDisabledDirection() {
        swipe(ignored, 150);
        assertEquals(0, left(root));
        swipe(button, -150);
        assertEquals(0, left(root));
        swipe(button, 150);
        assertTrue(left(root) > 0);
    }

    @Test
    public void tapsReachTheContentAndTheOpenMenusItems() {
        tap(button);
        assertTrue(clicked[0]);
        menu.openMenu(0);
        idle();
        tap(item);
        assertTrue(clicked[1]);
    }

    private int left(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    private void swipe(View from, float dx) {
        int[] p = new int[2];
        from.getLocationInWindow(p);
        // For dx 150 the x values run 40, 115, 190, and for -150 they run 250, 175, 100, always 10
        // pixels below the view's top.
        float x = dx > 0 ? 40 : 250, y = p[1] + 10;
        send(MotionEvent.ACTION_DOWN, x, y);
        send(MotionEvent.ACTION_MOVE, x + dx / 2, y);
        send(MotionEvent.ACTION_MOVE, x + dx, y);
        send(MotionEvent.ACTION_UP, x + dx, y);
        idle();
    }

    private void tap(View view) {
        int[] p = new int[2];
        view.getLocationInWindow(p);
        send(MotionEvent.ACTION_DOWN, p[0] + 5, p[1] + 5);
        send(MotionEvent.ACTION_UP, p[0] + 5, p[1] + 5);
        idle();
    }

    private void send(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The menu rather than the root receives each event, so swipe handling and click delivery
        // both pass through it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        menu.dispatchTouchEvent(event);
        event.recycle();
    }

    private void idle() {
        // Advances the main looper's clock by a second, running the animation frames posted within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
