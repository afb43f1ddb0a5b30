/*
 * Checks four things about a folder added on the folder-filter screen: it is stored, it is
 * announced by a local broadcast, it works as the songs query's selection argument, and it can be
 * removed through the list's long-press popup. The media store is seeded first so the query has
 * rows to match. A receiver counts broadcasts on the filter-update action, so each change must
 * fire exactly once.
 */
package com.pelnotra.musicana.views.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.host.MediaStoreProvider;
import com.pelnotra.musicana.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddFolderFilterTest {

    @Test
    public void addsAndRemovesFoldersAsTheSongsQueryReadsThem() {
        // The counter is a one-element array so the anonymous receiver can increment it.
        final int[] broadcasts = {0};
        AddFolderFilter activity = Robolectric.buildActivity(AddFolderFilter.class).setup().get();
        MediaStoreProvider.seed(activity);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("com.pelnotra.musicana.ACTION_UPDATE_SONG_FOLDER_FILTER"));

        activity.findViewById(R.id.addFolderButton).performClick();
        // Picks the first folder offered in the dialog; idling afterwards delivers the broadcast
        // before the count is read.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<String> folders = new StorageUtil(activity).loadFolderPaths();
        assertEquals(1, folders.size());
        assertEquals(1, broadcasts[0]);
        // The Songs tab's selection with the stored value finds the three songs in Download/.
        Cursor songs = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, " _data  like ? ", folders.toArray(new String[0]), null);
        assertEquals(3, songs.getCount());
        while (songs.moveToNext()) {
            assertTrue(songs.getString(0).contains("/Download/"));
        }
        songs.close();

        RecyclerView list = activity.findViewById(R.id.addedFoldersRecyclerView);
        // Measure specs of 0 are UNSPECIFIED, and the fixed layout gives the list room to bind its
        // first row, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performLongClick();
        ((ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new StorageUtil(activity).loadFolderPaths().isEmpty());
        assertEquals(2, broadcasts[0]);
    }
}
