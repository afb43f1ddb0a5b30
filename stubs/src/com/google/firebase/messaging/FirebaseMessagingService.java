/*
 * Stand-in for Firebase Cloud Messaging's service, which is served only for AndroidX builds: the
 * push service is not rebuilt. The app's subclass runs when a caller hands it a message.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
