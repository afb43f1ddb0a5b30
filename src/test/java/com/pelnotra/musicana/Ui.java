package com.pelnotra.musicana;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.utils.StorageUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the library screens: wait, read rows, open a row's menu, pick in dialogs, see the queue. */
public final class Ui {

    private Ui() {
    }

    /** Runs the main thread for a second of clock time while background loads finish. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The row at position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the row's expandable menu and taps the action. */
    public static void rowAction(RecyclerView list, int position, int action) {
        View row = row(list, position);
        row.findViewById(R.id.expandArrow).performClick();
        row.findViewById(action).performClick();
        settle();
    }

    /** Long-presses the rows at the positions in turn, then taps the arc menu's play button. */
    public static void playSelected(Activity screen, RecyclerView list, int... longPressed) {
        for (int position : longPressed) {
            row(list, position).performLongClick();
        }
        screen.findViewById(R.id.playSelected).performClick();
    }

    /** The text of the given view in every row, in list order. */
    public static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps the row that shows text in a list of the dialog on top. */
    public static void pick(String text) {
        settle();
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!(found.getParent() instanceof RecyclerView)) {
            found = (View) found.getParent();
        }
        found.performClick();
        settle();
    }

    /** Taps the choice at index of the latest list dialog (sort or grid choices). */
    public static void choose(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        settle();
    }

    /** The titles of the stored play queue. */
    public static List<String> queue() {
        List<String> names = new ArrayList<>();
        for (SongInfoModel song : new StorageUtil(RuntimeEnvironment.getApplication()).loadAudio()) {
            names.add(song.getSongName());
        }
        return names;
    }

    /** The latest dialog, which must be showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("No dialog is showing");
        }
        return dialog;
    }

    /** The first view under view that shows the text, or is described by it; null if none. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || text.equals(view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
