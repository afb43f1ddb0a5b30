/*
 * Stand-in for the bubble-actions library, which is not served for this app's support-library
 * build: show() lays the added actions (icon over label) in a popup over the view, and choosing
 * one closes the popup and runs its callback.
 */
package me.samthompson.bubbleactions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class BubbleActions {
    private final View view;
    private final LinearLayout bar;
    private final PopupWindow popup;

    private BubbleActions(View view) {
        this.view = view;
        bar = new LinearLayout(view.getContext());
        popup = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0xEE212121));
        popup.setOutsideTouchable(true);
    }

    public static BubbleActions on(View view) {
        return new BubbleActions(view);
    }

    public BubbleActions addAction(String label, int iconRes, final Callback callback) {
        Context context = view.getContext();
        TextView action = new TextView(context);
        action.setText(label);
        action.setTextColor(Color.WHITE);
        action.setGravity(Gravity.CENTER);
        action.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        action.setPadding(pad, pad, pad, pad);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                callback.doAction();
            }
        });
        bar.addView(action);
        return this;
    }

    public void show() {
        popup.showAsDropDown(view, 0, -view.getHeight());
    }
}
