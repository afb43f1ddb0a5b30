/*
 * Robolectric tests of PersonalizeSettings with native graphics, so bitmaps hold real pixels. The
 * first test toggles three switches and then builds a second screen that must show them on, with
 * fullscreen applied. It also checks that tapping the now-playing entry starts
 * SelectNowPlayingScreens. The second test answers the image picker and then the cropper with teal
 * PNG files from image(). It then checks, through colour(), that both an open MainActivity and a
 * new one show the cropped image behind the tabs and the side menu.
 */
package com.pelnotra.musicana.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;

import com.pelnotra.musicana.R;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalizeSettingsTest {

    /**
     * Opaque teal in ARGB; colour() compares what the views show against this value.
     */
    private static final int TEAL = 0xFF00897B;

    @Test
    public void switchesAreKeptAndNowPlayingScreenPickerOpens() {
        PersonalizeSettings screen = Robolectric.buildActivity(PersonalizeSettings.class).setup().get();
        screen.findViewById(R.id.fullscreenSwitch).performClick();
        // The fullscreen flag is set on the window at once, not only after a restart.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        screen.findViewById(R.id.showCoverSwitch).performClick();
        screen.findViewById(R.id.blurCoverSwitch).performClick();
        Screen.tap(screen, R.string.personalize_settings_now_playing);
        assertEquals(SelectNowPlayingScreens.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A second screen reads the stored settings: all three switches come up on and the window
        // is fullscreen again.
        PersonalizeSettings again = Robolectric.buildActivity(PersonalizeSettings.class).setup().get();
        for (int id : new int[]{R.id.fullscreenSwitch, R.id.showCoverSwitch, R.id.blurCoverSwitch}) {
            assertTrue(((Switch) again.findViewById(id)).isChecked());
        }
        assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void pickedAndCroppedWallpaperShowsBehindTheTabsAndTheSideMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PersonalizeSettings screen = Robolectric.buildActivity(PersonalizeSettings.class).setup().get();
        ShadowActivity host = shadowOf(screen);

        Screen.tap(screen, R.string.personalize_settings_themes);
        Intent pick = host.getNextStartedActivityForResult().intent;
        // A cancelled pick shows the No_image_picked toast and starts nothing else.
        host.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(screen.getString(R.string.No_image_picked), ShadowToast.getTextOfLatestToast());

        Screen.tap(screen, R.string.personalize_settings_themes);
        pick = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's result carries the file's Uri as data; the screen answers by starting the
        // cropper.
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image(new File(screen.getCacheDir(), "picked.png"))));
        ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // The cropper's output Uri comes from the request itself, and the file is written there
        // before the result is returned.
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(cropped.getPath()));
        host.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        ImageView tabs = main.findViewById(R.id.parallaxImage);
        ImageView menu = main.findViewById(R.id.residemenu_background);
        // The image reaches MainActivity asynchronously, so the test waits for the tabs' image to
        // turn teal before asserting.
        Screen.until(() -> colour(tabs.getDrawable()) == TEAL);
        assertEquals(TEAL, colour(tabs.getDrawable()));
        assertEquals(TEAL, colour(menu.getDrawable()));

        // A MainActivity built after the change must load the saved image on its own.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView nextTabs = next.findViewById(R.id.parallaxImage);
        Screen.until(() -> colour(nextTabs.getDrawable()) == TEAL);
        assertEquals(TEAL, colour(nextTabs.getDrawable()));
        assertEquals(TEAL, colour(((ImageView) next.findViewById(R.id.residemenu_background)).getDrawable()));
    }

    /** The picker's or the cropper's part: an image file of one colour. */
    private static Uri image(File file) throws Exception {
        // A 90 by 160 bitmap filled with one colour, so any pixel of it, scaled or not, reads
        // TEAL.
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(TEAL);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static int colour(Drawable drawable) {
        // Anything other than a bitmap reads as 0, which never equals TEAL, so the waits keep
        // going until the image is set.
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The centre pixel: for the 90 by 160 test image that is (45, 80).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
