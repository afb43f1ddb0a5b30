/*
 * Checks that the language index saved through StorageUtil decides the locale of the context
 * ContextWrapper.wrap returns, read as the first locale in the wrapped resources' configuration.
 */
package com.pelnotra.musicana;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelnotra.musicana.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ContextWrapperTest {

    /**
     * Stores the index first, because wrap gets its language from getLang, which reads the stored
     * setting back; each call overwrites the index stored by the call before.
     */
    private Locale localeFor(int language) {
        Context app = RuntimeEnvironment.getApplication();
        new StorageUtil(app).setLanguage(language);
        return ContextWrapper.wrap(app, ContextWrapper.getLang(app)).getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void storedLanguageBecomesTheLocaleOfTheWrappedContext() {
        assertEquals(new Locale("ru", "RU"), localeFor(2));
        assertEquals(new Locale("pt", "BR"), localeFor(3));
        assertEquals(new Locale("es"), localeFor(1));
    }
}
