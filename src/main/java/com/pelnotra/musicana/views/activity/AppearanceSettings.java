/*
 * Shows the appearance settings screen and stores every choice through StorageUtil. Tapping the
 * font or tab-swipe animation entries opens a single-choice dialog; picking a row saves its index
 * and then offers to restart the app. Two switches share one listener that saves their state as
 * soon as they change. onCreate must run first, because it creates the StorageUtil that every
 * handler uses, and it also sets the window to full screen or normal from the stored flag.
 */
package com.pelnotra.musicana.views.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.pelnotra.musicana.ContextWrapper;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.utils.StorageUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AppearanceSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Created in onCreate; the click handlers and onCheckedChanged dereference it, so they rely on
     * onCreate having run.
     */
    private StorageUtil storageUtil;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrapper is applied first and the Calligraphy wrapper goes around it, so
        // font injection works on a context that already carries the chosen locale.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextWrapper.wrap(newBase, ContextWrapper.getLang(newBase))));
    }



    /**
     * The position in listItems is the value that gets stored, and storageUtil.getFont() is used
     * as the checked row. A stored 3 therefore marks the fourth entry, so reordering this array
     * changes what existing saved values mean.
     */
    public void fontSelectionOnClick(View view) {
        String[] listItems = new String[]{"Raleway",  "Lato", "Quicksand", "Caviar Dreams", "Walkway"};


        AlertDialog.Builder builder = new AlertDialog.Builder(AppearanceSettings.this, R.style.MyListDialogStyle);


        builder.setSingleChoiceItems(listItems, storageUtil.getFont(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Every branch stores the tapped index. The dialog offers only five rows, so i
                // runs from 0 to 4.
                if (i == 0) {
                    storageUtil.setFont(i);
                } else if (i == 1) {
                    storageUtil.setFont(i);
                } else if (i == 2) {
                    storageUtil.setFont(i);
                } else if (i == 3) {
                    storageUtil.setFont(i);
                } else if (i == 4) {
                    storageUtil.setFont(i);
                }

                // The list dialog is closed before the restart prompt opens so the two dialogs
                // don't stack. The new font is already saved at this point, whatever the user
                // answers next.
                dialogInterface.dismiss();
                restartConfirmationBox();
            }
        });


        // Cancel only closes the dialog, so the stored font stays as it was.
        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog fontDialog = builder.create();
        // The window exists only after create(), so the background is set between create() and
        // show().
        fontDialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        fontDialog.show();
    }

    public void goBackAppearance(View view) {
        onBackPressed();
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Both switches share this listener, which tells them apart by view id. The two checks are
        // independent ifs, and each id matches at most one.
        if (compoundButton.getId() == R.id.artistAndAlbumAdaptiveSwitch) {
            storageUtil.setAlbumArtistAdaptiveSwitch(isChecked);
        }if (compoundButton.getId() == R.id.adaptiveWidgetSwitch) {
            storageUtil.setAdaptiveWidgetSwitch(isChecked);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appearance_settings);

        // StorageUtil must exist before the switches read their stored states. Those states are
        // set before the listener is attached, so the initial setChecked calls do not fire
        // onCheckedChanged and write the values back.
        storageUtil = new StorageUtil(AppearanceSettings.this);


        ((Switch) findViewById(R.id.artistAndAlbumAdaptiveSwitch)).setChecked(storageUtil.getAlbumArtistAdaptiveSwitch());
         ((Switch) findViewById(R.id.adaptiveWidgetSwitch)).setChecked(storageUtil.getAdaptiveWidgetSwitch());

        ((Switch) findViewById(R.id.artistAndAlbumAdaptiveSwitch)).setOnCheckedChangeListener(this);
        ((Switch) findViewById(R.id.adaptiveWidgetSwitch)).setOnCheckedChangeListener(this);

        // In full screen mode, the no-limits layout flag is cleared and FLAG_FULLSCREEN is set.
        // Otherwise fullscreen is cleared and the status bar is painted black, which only happens
        // on Lollipop and later because setStatusBarColor needs API 21.
        if (storageUtil.getFullScreenCheck()) {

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
     * Builds a custom dialog from dialog_restart_app, in which the confirm image has the id
     * delete. The click listeners are attached after show(); confirming calls restartMusicana and
     * cancelling only dismisses, leaving the saved choice in place.
     */
    public void restartConfirmationBox() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        final View dialogLayout = LayoutInflater.from(AppearanceSettings.this).inflate(R.layout.dialog_restart_app, null);


        ImageView restartApply = dialogLayout.findViewById(R.id.delete);
        ImageView restartCancel = dialogLayout.findViewById(R.id.cancel);


        builder.setView(dialogLayout);

        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        restartApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartMusicana();
            }
        });
        restartCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Schedules the splash activity to launch 100 ms from now on the wall clock (RTC), then kills
     * the process with System.exit(0) so the new launch starts fresh. FLAG_CANCEL_CURRENT replaces
     * any earlier pending intent with the same request code. If AlarmManager is null, the process
     * still exits but nothing relaunches it.
     */
    public void restartMusicana() {
        Intent mStartActivity = new Intent(getApplicationContext(), splash.class);
        int mPendingIntentId = 98;
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        }
        System.exit(0);

    }

    /**
     * Follows the same pattern as the font dialog: the six row positions are the stored values,
     * read back with getViewPagerAnim as the checked row and saved with setViewPagerAnim.
     */
    public void tabSwipeAnimOnClick(View view) {

        String[] listItems = new String[]{"None", "Accordian", "Foreground to background", "Rotate up", "Draw from back", "Zoom out slide"};


        AlertDialog.Builder builder = new AlertDialog.Builder(AppearanceSettings.this, R.style.MyListDialogStyle);


        builder.setSingleChoiceItems(listItems, storageUtil.getViewPagerAnim(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    storageUtil.setViewPagerAnim(i);
                } else if (i == 1) {
                    storageUtil.setViewPagerAnim(i);
                } else if (i == 2) {
                    storageUtil.setViewPagerAnim(i);
                } else if (i == 3) {
                    storageUtil.setViewPagerAnim(i);
                } else if (i == 4) {
                    storageUtil.setViewPagerAnim(i);
                } else if (i == 5) {
                    storageUtil.setViewPagerAnim(i);
                }

                dialogInterface.dismiss();

                restartConfirmationBox();
            }
        });


        builder.setNeutralButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog animationDialog = builder.create();
        animationDialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
        animationDialog.show();

    }
}
