/*
 * Puts a side menu behind an activity's content. attachToActivity moves the decor view's first
 * child into this layout, and openMenu or a swipe then shrinks that content aside while one menu
 * column fades in over the background. dispatchTouchEvent sees each touch before the content does.
 * For each gesture it keeps downX, downY and three flags, which decide whether the gesture is a
 * menu swipe, a tap that closes the open menu, or plain input handed on. Callers tune it with
 * ignored views, disabled swipe directions and the scale value. attachToActivity has to run before
 * openMenu or any swipe, since content stays null until then.
 */
package com.pelnotra.musicana.views.ResideMenu;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnotra.musicana.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu that wraps an activity's content. Opening it scales the content aside and shows the
 * menu items of one side (0 = left, 1 = right) over the background image.
 */
public class ResideMenu extends FrameLayout {

    private static final int DIRECTION_LEFT = 0;
    private static final int DURATION = 250;

    private final ImageView background;
    private final LinearLayout leftMenu, rightMenu;
    private final List<View> ignoredViews = new ArrayList<>();
    /**
     * Directions in which a swipe may not open the menu. Duplicates are harmless, since the list
     * is only asked with contains.
     */
    private final List<Integer> disabledDirections = new ArrayList<>();
    private final int touchSlop;
    private View content;
    /**
     * Factor given to the content's scaleX and scaleY by the next openMenu; 0.5 halves the
     * content.
     */
    private float scaleValue = 0.5f;
    private boolean opened;
    private int openedDirection;

    // state of the touch in progress
    private float downX, downY;
    private boolean passOn, swiping, tapOnContent;

    public ResideMenu(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.residemenu, this);
        background = findViewById(R.id.residemenu_background);
        leftMenu = findViewById(R.id.residemenu_left_menu);
        rightMenu = findViewById(R.id.residemenu_right_menu);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /** Moves the activity's content (the decor view's child) into this menu, which takes its place. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeViewAt(0);
        // From here on the content is a child of this menu, and the menu takes the content's old
        // index 0 in the decor.
        addView(content);
        decor.addView(this, 0);
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setBackground(Uri imageUri) {
        background.setImageURI(imageUri);
    }

    /**
     * Any direction other than 0 puts the item in the right menu.
     */
    public void addMenuItem(ResideMenuItem item, int direction) {
        (direction == DIRECTION_LEFT ? leftMenu : rightMenu).addView(item);
    }

    public void setSwipeDirectionDisable(int direction) {
        disabledDirections.add(direction);
    }

    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    /**
     * Take content 1000 px wide and scale 0.5. A left menu pivots at x = 1500, so the content ends
     * at 750..1250 and the left side shows the menu. A right menu pivots at -500, so the content
     * ends at -250..250.
     */
    public void openMenu(int direction) {
        opened = true;
        openedDirection = direction;
        // A pivot outside the content moves it towards the side away from the menu while it shrinks.
        content.setPivotX(direction == DIRECTION_LEFT ? content.getWidth() * 1.5f : content.getWidth() * -0.5f);
        content.setPivotY(content.getHeight() / 2f);
        LinearLayout menu = direction == DIRECTION_LEFT ? leftMenu : rightMenu;
        (menu == leftMenu ? rightMenu : leftMenu).setVisibility(GONE);
        background.setVisibility(VISIBLE);
        menu.setVisibility(VISIBLE);
        // Starting from 0 makes each open fade in, also after closeMenu has left the menu at alpha
        // 0.
        menu.setAlpha(0f);
        menu.animate().alpha(1f).setDuration(DURATION).start();
        content.animate().scaleX(scaleValue).scaleY(scaleValue).setDuration(DURATION).start();
    }

    /**
     * opened turns false at once, while the hiding waits for the animation end. The check there
     * keeps a menu that openMenu showed again during those 250 ms from being hidden.
     */
    private void closeMenu() {
        opened = false;
        leftMenu.animate().alpha(0f).setDuration(DURATION).start();
        rightMenu.animate().alpha(0f).setDuration(DURATION).start();
        content.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The background and menus are hidden while closed, so the window shows through
                // the content as usual.
                if (!opened) {
                    background.setVisibility(GONE);
                    leftMenu.setVisibility(GONE);
                    rightMenu.setVisibility(GONE);
                }
            }
        }).start();
    }

    /**
     * The activity hands every touch here. A horizontal swipe opens the menu towards the side it
     * moves to, or closes an open menu when it moves back; a tap on the scaled content closes it.
     * Everything else goes on to the activity's views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dx is measured from the last ACTION_DOWN. The DOWN case sets it to 0, since only DOWN
        // updates downX.
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dx = 0;
                swiping = false;
                // A gesture that starts on a shown ignored view while the menu is closed goes on
                // whole to the children, as MOVE then stops checking.
                passOn = !opened && isInIgnoredView(ev);
                // Only while open: a press on the scaled content starts a gesture that the check
                // at the end keeps away from the content, so it ends in closeMenu.
                tapOnContent = opened && isOnContent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (passOn || swiping)
                    break;
                float dy = ev.getY() - downY;
                // Vertical travel past the slop that is at least as large as the horizontal travel
                // hands the gesture to the children, for example a list scroll.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
                    passOn = true;
                } else if (Math.abs(dx) > touchSlop) {
                    // Moving right (dx > 0) means the left menu; moving left means the right menu.
                    int direction = dx > 0 ? DIRECTION_LEFT : 1;
                    // While open, only a swipe back towards the side the content moved to counts.
                    // While closed, a disabled direction is handed on.
                    if (opened ? direction == openedDirection : disabledDirections.contains(direction)) {
                        passOn = true;
                    } else {
                        swiping = true;
                        // The children get a cancel, so a press they saw at DOWN ends without a
                        // click once the swipe takes over.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The menu changes only when the finger lifts; nothing follows the finger during
                // the move.
                if (swiping) {
                    swiping = false;
                    if (opened)
                        closeMenu();
                    else
                        openMenu(dx > 0 ? DIRECTION_LEFT : 1);
                    return true;
                }
                if (tapOnContent && !passOn) {
                    closeMenu();
                    return true;
                }
                break;
        }
        // Events of a swipe, or of a gesture that began on the open content, never reach the
        // children.
        if (swiping || tapOnContent)
            return true;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True when the touch point falls in the on-screen rectangle of an ignored view that is shown;
     * hidden ones are skipped.
     */
    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getX(), (int) ev.getY()))
                return true;
        }
        return false;
    }

    /**
     * Scaling about the pivot moves an edge at 0 to pivot × (1 − scale). So pivot 1500 with scale
     * 0.5 gives left 750 and width 500, and the touch must lie inside that rectangle.
     */
    private boolean isOnContent(MotionEvent ev) {
        float left = content.getPivotX() * (1 - content.getScaleX());
        float top = content.getPivotY() * (1 - content.getScaleY());
        return ev.getX() >= left && ev.getX() < left + content.getWidth() * content.getScaleX()
                && ev.getY() >= top && ev.getY() < top + content.getHeight() * content.getScaleY();
    }
}
