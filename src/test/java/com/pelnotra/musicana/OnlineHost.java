package com.pelnotra.musicana;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.pelnotra.musicana.host.OnlineServer;
import com.pelnotra.musicana.utils.Utility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's network for online tests: the stand-in server for the app's services, and image
 * loads sent there too (addresses it does not serve fail as on a device without a route), so
 * nothing leaves the machine.
 */
public final class OnlineHost {

    public final OnlineServer server;

    public OnlineHost() throws Exception {
        // Robolectric resets the framework between tests, not this support-library singleton:
        // activities of earlier tests would still receive this test's local broadcasts
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        server = OnlineServer.start(0, "stubs/host/catalog.json");
        System.setProperty("musicana.server", server.url());
        final String local = server.url();
        Glide.get(RuntimeEnvironment.getApplication()).getRegistry().replace(GlideUrl.class, InputStream.class,
                new ModelLoaderFactory<GlideUrl, InputStream>() {
                    public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                        return new HttpGlideUrlLoader() {
                            public LoadData<InputStream> buildLoadData(GlideUrl url, int w, int h, Options options) {
                                String u = url.toStringUrl();
                                return super.buildLoadData(u.startsWith(local) ? url : new GlideUrl(Utility.online(u)), w, h, options);
                            }
                        };
                    }

                    public void teardown() {
                    }
                });
    }

    public void stop() {
        System.clearProperty("musicana.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds (network threads answer meanwhile), at most 5 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("Not reached in 5 s");
    }
}
