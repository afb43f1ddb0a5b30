package com.pelnotra.musicana.views.HTextViewOverriden;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose animateText fades the old text out character by character, then fades the new
 * one in the same way, and ends showing the new text.
 */
public class HTextView extends TextView {

    private static final int DURATION = 400;
    private ValueAnimator animator;

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(final CharSequence text) {
        // A change that comes while another runs ends that one first, so the last text wins.
        if (animator != null)
            animator.cancel();
        final CharSequence oldText = getText().toString();
        final int color = getCurrentTextColor();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                if (progress < 0.5f)
                    setText(fade(oldText, 1f - progress * 2f, color));
                else
                    setText(fade(text, progress * 2f - 1f, color));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setText(text);
            }
        });
        animator.start();
    }

    /**
     * Gives each character an alpha for the given shown part (0 none, 1 all); later characters
     * follow the earlier ones.
     */
    private static CharSequence fade(CharSequence text, float shown, int color) {
        SpannableString spannable = new SpannableString(text);
        int length = text.length();
        for (int i = 0; i < length; i++) {
            float start = 0.5f * i / length;
            float alpha = Math.max(0f, Math.min(1f, (shown - start) * 2f));
            spannable.setSpan(new ForegroundColorSpan(Color.argb((int) (Color.alpha(color) * alpha),
                    Color.red(color), Color.green(color), Color.blue(color))), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
