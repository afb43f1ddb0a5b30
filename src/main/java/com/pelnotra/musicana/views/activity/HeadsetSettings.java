/*
 * Screen for headset button settings: a switch turns headset control on or off, and three rows let
 * the user pick what a double, triple or long press does. Each row's click handler opens a
 * single-choice dialog preselected from StorageUtil and writes the chosen index straight back to
 * it. The switch state is also persisted, and it decides whether the three rows are clickable and
 * how bright their labels are. onCreate must create storageUtil before any handler runs, since
 * every handler dereferences it.
 */
package com.pelnotra.musicana.views.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotra.musicana.ContextWrapper;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HeadsetSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener
{

    /**
     * Makes the three action rows clickable and draws their labels in opaque white; it must list
     * the same three rows as headsetSwitchUnchecked.
     */
    private void headsetSwitchChecked()
    {
        findViewById(R.id.doubleClickLayout).setClickable(true);
        findViewById(R.id.tripleClickLayout).setClickable(true);
        findViewById(R.id.longClickLayout).setClickable(true);
        ((TextView) findViewById(R.id.doubleClickText)).setTextColor(Color.parseColor("#ffffff"));
        ((TextView) findViewById(R.id.tripleClickText)).setTextColor(Color.parseColor("#ffffff"));
        ((TextView) findViewById(R.id.longClickText)).setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Blocks clicks on the three rows and dims their labels: in #8affffff the leading 0x8a alpha
     * is 138 of 255, about 54% opaque white.
     */
    private void headsetSwitchUnchecked()
    {
        findViewById(R.id.doubleClickLayout).setClickable(false);
        findViewById(R.id.tripleClickLayout).setClickable(false);
        findViewById(R.id.longClickLayout).setClickable(false);
        ((TextView) findViewById(R.id.doubleClickText)).setTextColor(Color.parseColor("#8affffff"));
        ((TextView) findViewById(R.id.tripleClickText)).setTextColor(Color.parseColor("#8affffff"));
        ((TextView) findViewById(R.id.longClickText)).setTextColor(Color.parseColor("#8affffff"));
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context first with the language from ContextWrapper.getLang, then with
        // CalligraphyContextWrapper, so resources resolve in the stored language before onCreate
        // inflates anything.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(context, ContextWrapper.getLang(context))));
    }

    private StorageUtil storageUtil;

    /**
     * Click handler for the double-press row. The option order defines the stored codes (0 None, 1
     * previous song, 2 next song), and the triple and long handlers use the same order.
     */
    public void doubleOnClick(View view) {
        final String[] headsetAction = new String[]{"None", getString(R.string.Previous_song), getString(R.string.Next_song)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyListDialogStyle);
        // The stored action index is preselected, so a saved value of 2 opens the list with the
        // next-song entry checked.
        builder.setSingleChoiceItems(headsetAction, storageUtil.getDoubleClickAction(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only indices 0 to 2 are saved, and any other value leaves the stored action
                // unchanged; tapping an entry saves it and closes the dialog at once, with no
                // confirm step.
                if (which == 0) {
                    storageUtil.setDoubleClickAction(which);
                } else if (which == 1) {
                    storageUtil.setDoubleClickAction(which);
                } else if (which == 2) {
                    storageUtil.setDoubleClickAction(which);
                }

                dialog.dismiss();
            }
        });
        // Cancel only dismisses, so the stored action keeps its earlier value.
        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();
    }

    public void goBackHeadset(View view) {
        onBackPressed();
    }

    /**
     * Same dialog flow as doubleOnClick, but it reads and writes the long-press action.
     */
    public void longClick(View view) {
        final String[] headsetAction = new String[]{"None", getString(R.string.Previous_song), getString(R.string.Next_song)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyListDialogStyle);
        builder.setSingleChoiceItems(headsetAction, storageUtil.getLongClickAction(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    storageUtil.setLongClickAction(which);
                } else if (which == 1) {
                    storageUtil.setLongClickAction(which);
                } else if (which == 2) {
                    storageUtil.setLongClickAction(which);
                }

                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The new state is saved before the rows are updated, so storage and row state stay in
        // step whether the change came from a tap or from setChecked in onCreate.
        storageUtil.setHeadsetEnableSwitch(isChecked);
        if (isChecked) {
            Log.e("Layout", "Enabled");
            headsetSwitchChecked();
        } else {
            Log.e("Layout", "Disabled");
            headsetSwitchUnchecked();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headset_settings);
        storageUtil = new StorageUtil(this);

        ((Switch) findViewById(R.id.enableHeadsetSwitch)).setOnCheckedChangeListener(this);
        ((Switch) findViewById(R.id.enableHeadsetSwitch)).setChecked(storageUtil.getHeadsetEnableSwitch());

        // The listener is attached before setChecked, but setChecked only calls it when the state
        // actually changes, so no callback runs if the stored value equals the layout's initial
        // state; checking the switch here applies the row state in both cases.
        if (((Switch) findViewById(R.id.enableHeadsetSwitch)).isChecked()) {
            headsetSwitchChecked();
        } else {
            headsetSwitchUnchecked();
        }

        // Full-screen mode clears FLAG_LAYOUT_NO_LIMITS and hides the status bar; otherwise the
        // fullscreen flag is cleared and, on Lollipop and later where setStatusBarColor exists,
        // the status bar is painted black.
        if (storageUtil.getFullScreenCheck()) { //If the Full Screen Switch is Enabled
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }
        }
    }

    /**
     * Same dialog flow as doubleOnClick, but for the triple-press action.
     */
    public void tripleOnClick(View view) {
        final String[] headsetAction = new String[]{"None", getString(R.string.Previous_song), getString(R.string.Next_song)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyListDialogStyle);
        builder.setSingleChoiceItems(headsetAction, storageUtil.getTripleClickAction(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    storageUtil.setTripleClickAction(which);
                } else if (which == 1) {
                    storageUtil.setTripleClickAction(which);
                } else if (which == 2) {
                    storageUtil.setTripleClickAction(which);
                }

                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        dialog.show();
    }

}
