/*
 * Builds one horizontal menu row: the constructor inflates an icon and a title into itself and
 * fills them from iconRes and title.
 */
package com.pelnotra.musicana.views.ResideMenu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.musicana.R;

/**
 * One row of the side menu: an icon and a title. Its click listener is set with setOnClickListener.
 */
public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int iconRes, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels, so 24 px at density 2. It is used on every side but the left.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, padding, padding);
        LayoutInflater.from(context).inflate(R.layout.residemenu_item, this);
        ((ImageView) findViewById(R.id.residemenu_item_icon)).setImageResource(iconRes);
        ((TextView) findViewById(R.id.residemenu_item_title)).setText(title);
    }
}
