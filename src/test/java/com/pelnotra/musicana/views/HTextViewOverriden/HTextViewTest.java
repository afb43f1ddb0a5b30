/*
 * Checks HTextView when animateText calls overlap: the old text stays while an animation starts,
 * and after it runs the last text asked for is shown.
 */
package com.pelnotra.musicana.views.HTextViewOverriden;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HTextViewTest {

    @Test
    public void animationStartsFromTheOldTextAndEndsOnTheLastTextAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HTextView header = new HTextView(activity, null);
        activity.setContentView(header);
        header.setText("Songs");
        header.animateText("Online");
        // Right after animateText the view still shows the old text; a second request made before
        // the first ends must be the one shown once a second of main-looper time has passed.
        assertEquals("Songs", header.getText().toString());
        header.animateText("Artists");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Artists", header.getText().toString());
    }
}
