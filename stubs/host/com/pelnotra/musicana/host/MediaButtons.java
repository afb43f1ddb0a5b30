/*
 * The system's media button routing for Robolectric, where a media session is never reached by a
 * key. Tests register Session and Controller with @Config(shadows = ...). press is a button
 * pressed on the headset: as on a device, it goes to the callback of the active session that last
 * reported a playback state (the app that plays), else of the newest active session. A
 * MediaController's dispatchMediaButtonEvent reaches the session of its token.
 */
package com.pelnotra.musicana.host;

import android.app.Application;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Process;
import android.os.ResultReceiver;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

public final class MediaButtons {

    private static final List<MediaSession> active = new ArrayList<>();
    private static MediaSession playing;
    private static Application device;

    private MediaButtons() {
    }

    /** A key event from the headset, handed to the newest active session. */
    public static void press(KeyEvent event) {
        deliver(active.contains(playing) ? playing : active.get(active.size() - 1), event, false);
    }

    private static void deliver(MediaSession session, KeyEvent event, boolean fromController) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event);
        try {
            Field field = MediaSession.class.getDeclaredField("mCbStub");
            field.setAccessible(true);
            Object stub = field.get(session);
            if (fromController) {
                stub.getClass().getMethod("onMediaButtonFromController", String.class, int.class, int.class, Intent.class)
                        .invoke(stub, "android", Process.myPid(), Process.myUid(), intent);
            } else {
                stub.getClass().getMethod("onMediaButton", String.class, int.class, int.class, Intent.class, int.class, ResultReceiver.class)
                        .invoke(stub, "android", Process.myPid(), Process.myUid(), intent, 0, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setActive(boolean on) {
            reflector(SessionReflector.class, session).setActive(on);
            if (device != RuntimeEnvironment.getApplication()) {
                // a new test's device: no session of the last one
                device = RuntimeEnvironment.getApplication();
                active.clear();
            }
            active.remove(session);
            if (on) {
                active.add(session);
            }
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            reflector(SessionReflector.class, session).setPlaybackState(state);
            playing = session;
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            for (MediaSession session : active) {
                if (session.getSessionToken().equals(controller.getSessionToken())) {
                    deliver(session, event, true);
                    return true;
                }
            }
            return false;
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setActive(boolean on);

        @Direct
        void setPlaybackState(PlaybackState state);
    }
}
