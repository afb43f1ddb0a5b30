package com.sa90.materialarcmenu;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A main button, made here, and the buttons put inside in a layout. toggleMenu spreads those
 * buttons on a quarter circle around the main button (the side tells which quarter) or gathers
 * them back under it, hidden. The main button toggles too; the other buttons keep their own
 * click listeners.
 */
public class ArcMenu extends FrameLayout {

    private static final int DURATION = 300;
    private final MenuSideEnum side = MenuSideEnum.ARC_TOP_LEFT;
    private final FloatingActionButton mainButton;
    private final int radius;
    private boolean menuOpened;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = (int) (120 * getResources().getDisplayMetrics().density);
        mainButton = new FloatingActionButton(context);
        mainButton.setImageResource(android.R.drawable.ic_input_add);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Every button sits in the corner the arc starts from; the menu's buttons hide until it opens. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (params instanceof LayoutParams)
            ((LayoutParams) params).gravity = side == MenuSideEnum.ARC_TOP_LEFT ? Gravity.BOTTOM | Gravity.RIGHT
                    : side == MenuSideEnum.ARC_TOP_RIGHT ? Gravity.BOTTOM | Gravity.LEFT
                    : side == MenuSideEnum.ARC_LEFT ? Gravity.TOP | Gravity.RIGHT : Gravity.TOP | Gravity.LEFT;
        if (child != mainButton)
            child.setVisibility(INVISIBLE);
        super.addView(child, index, params);
    }

    /** Leaves room for the arc beside the buttons. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(getMeasuredWidth() + radius, widthMeasureSpec),
                resolveSize(getMeasuredHeight() + radius, heightMeasureSpec));
    }

    public boolean isMenuOpened() {
        return menuOpened;
    }

    public void toggleMenu() {
        menuOpened = !menuOpened;
        // Angles count anticlockwise from the right, as on a dial: the quarter starts at this one.
        int startAngle = side == MenuSideEnum.ARC_TOP_RIGHT ? 0 : side == MenuSideEnum.ARC_TOP_LEFT ? 90
                : side == MenuSideEnum.ARC_LEFT ? 180 : 270;
        int count = getChildCount() - 1;
        float centerX = mainButton.getLeft() + mainButton.getWidth() / 2f;
        float centerY = mainButton.getTop() + mainButton.getHeight() / 2f;
        int position = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child == mainButton)
                continue;
            if (menuOpened) {
                double angle = Math.toRadians(startAngle + (count > 1 ? 90.0 * position / (count - 1) : 45));
                child.setVisibility(VISIBLE);
                child.animate()
                        .translationX(centerX - child.getLeft() - child.getWidth() / 2f + (float) (radius * Math.cos(angle)))
                        .translationY(centerY - child.getTop() - child.getHeight() / 2f - (float) (radius * Math.sin(angle)))
                        .alpha(1f).setDuration(DURATION).start();
            } else {
                child.animate().translationX(0f).translationY(0f).alpha(0f).setDuration(DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                if (!menuOpened)
                                    child.setVisibility(INVISIBLE);
                            }
                        }).start();
            }
            position++;
        }
        mainButton.animate().rotation(menuOpened ? 45f : 0f).setDuration(DURATION).start();
    }
}
