/*
 * Checks the translations page by position in its layout: children 1 and 2 of the first content
 * view show the two strings, and clicking the first child of child 0 finishes the activity.
 */
package com.pelnotra.musicana.views.activity;

import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.musicana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TranslationsTest {

    @Test
    public void showsTheCreditsAndTheArrowGoesBack() {
        Translations page = Robolectric.buildActivity(Translations.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page.getString(R.string.activity_translations_text), ((TextView) root.getChildAt(1)).getText().toString());
        assertEquals(page.getString(R.string.activity_translations_languages), ((TextView) root.getChildAt(2)).getText().toString());
        ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(page.isFinishing());
    }
}
