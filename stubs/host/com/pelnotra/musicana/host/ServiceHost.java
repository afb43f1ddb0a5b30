/*
 * The system's part for the app's own services under Robolectric, which on its own only records
 * service starts and binds. Tests register ServiceHost.Starts and ServiceHost.Stops with
 * @Config(shadows = ...). A start or bind of a service of this package creates the service once
 * (onCreate) and lists it as running for ActivityManager.getRunningServices; a start then
 * delivers onStartCommand, a bind hands the binder from onBind to the connection. As on a device,
 * each happens later on the main looper. A service that stops itself is no longer running: the
 * next start creates it anew. Intents for other packages go to Robolectric's own handling.
 */
package com.pelnotra.musicana.host;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class ServiceHost {

    private static final Map<ComponentName, Service> running = new LinkedHashMap<>();
    private static Application device;
    private static int startId;

    private ServiceHost() {
    }

    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Starts extends ShadowContextImpl {

        @Implementation
        protected ComponentName startService(Intent intent) {
            if (!ours(intent)) {
                return super.startService(intent);
            }
            post(() -> service(intent).onStartCommand(intent, 0, ++startId));
            return intent.getComponent();
        }

        @Implementation
        protected ComponentName startForegroundService(Intent intent) {
            return ours(intent) ? startService(intent) : super.startForegroundService(intent);
        }

        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            if (!ours(intent)) {
                return super.bindService(intent, connection, flags);
            }
            post(() -> connection.onServiceConnected(intent.getComponent(), service(intent).onBind(intent)));
            return true;
        }
    }

    @Implements(Service.class)
    public static class Stops extends ShadowService {
        @RealObject
        private Service service;

        @Implementation
        protected void stopSelf() {
            super.stopSelf();
            running.values().remove(service);
            list();
        }
    }

    private static boolean ours(Intent intent) {
        ComponentName component = intent.getComponent();
        return component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @SuppressWarnings("unchecked")
    private static Service service(Intent intent) {
        if (device != RuntimeEnvironment.getApplication()) {
            // a new test's device: nothing of the last one runs
            device = RuntimeEnvironment.getApplication();
            running.clear();
        }
        Service service = running.get(intent.getComponent());
        if (service == null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
                service = controller.get();
                // listed before onCreate, which may run the looper and with it a later start or bind
                running.put(intent.getComponent(), service);
                list();
                controller.create();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return service;
    }

    private static void list() {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (ComponentName name : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = name;
            infos.add(info);
        }
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }
}
