/*
 * Animates a view's layout height between zero and its natural height, and rotates a view, using
 * the platform's short animation time. expand and collapse both get their animator from
 * heightAnimator, which writes each frame's value into the layout params and asks for a new
 * layout. When their animation ends, both set the height back to WRAP_CONTENT. The rotate animator
 * is only built and returned, so the caller must start it.
 */
package com.pelnotra.musicana;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens and closes a row's option panel by animating its height, and turns the row's arrow.
 */
public class CardViewAnimation {

    /**
     * Milliseconds, read once from the system's short animation time and shared by every animator
     * built here.
     */
    private final long duration;

    public CardViewAnimation(Context context) {
        duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /** Shows the view at once and grows it from nothing to its natural height. */
    public void expand(final View view) {
        View parent = (View) view.getParent();
        // Measures at the parent's current width so wrapped content reports its real height, or at
        // an unconstrained width when there is no parent; the UNSPECIFIED height lets the view
        // report its full natural height, which becomes the animation's end value.
        int widthSpec = parent == null ? View.MeasureSpec.UNSPECIFIED
                : View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The height is set to 0 before the view is made VISIBLE, so the first frame drawn is
        // empty rather than the full view.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = heightAnimator(view, 0, view.getMeasuredHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Going back to WRAP_CONTENT lets the view follow later content changes instead of
                // staying at the pixel height it was measured at.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.start();
    }

    /** Shrinks the view to nothing, then hides it (GONE). */
    public void collapse(final View view) {
        // Starts from the current laid-out height, so a view that is already GONE or not yet laid
        // out animates from 0 to 0.
        ValueAnimator animator = heightAnimator(view, view.getHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        });
        animator.start();
    }

    public ObjectAnimator createRotateAnimator(View target, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.ROTATION, from, to);
        animator.setDuration(duration);
        return animator;
    }

    private ValueAnimator heightAnimator(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets the height in pixels; without requestLayout the new height would
                // not take effect until something else laid the view out.
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        return animator;
    }
}
