/*
 * Checks that a font index stored before onCreate is applied at start: Calligraphy's configuration
 * names that font's asset path, and the asset opens and yields at least one byte.
 */
package com.pelnotra.musicana;

import com.pelnotra.musicana.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicanaApplicationTest {

    @Test
    public void theStoredFontIsSetUpAtStart() throws Exception {
        MusicanaApplication app = (MusicanaApplication) RuntimeEnvironment.getApplication();
        new StorageUtil(app).setFont(3);
        // onCreate is called again by hand after storing the setting, since Robolectric has
        // already created the application before the test body runs.
        app.onCreate();
        assertEquals("fonts/CaviarDreams.ttf", CalligraphyConfig.get().getFontPath());
        assertTrue(app.getAssets().open(CalligraphyConfig.get().getFontPath()).read() >= 0);
    }
}
