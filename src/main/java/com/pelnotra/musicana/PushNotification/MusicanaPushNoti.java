/*
 * Receives Firebase Cloud Messaging messages and, for any that carry a notification payload, posts
 * a system notification with the message's title and body. onMessageReceived hands the payload to
 * showPushNotification. On Android 8.0 and later, showPushNotification first registers the channel
 * through createChannel, then builds the notification and posts it on that channel under one fixed
 * ID.
 */
package com.pelnotra.musicana.PushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnotra.musicana.R;

public class MusicanaPushNoti extends FirebaseMessagingService {
    /**
     * Shared by createChannel and the builder, so on Android 8.0 and later the two must name the
     * same channel for the notification to land on the channel set up here.
     */
    private String channelID = "MusicanaPushNoti";
    /**
     * Every notification is posted under this one ID, so a new message replaces the one still
     * shown rather than adding another.
     */
    private static final int NOTIFICATION_ID = 105;

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        CharSequence name = "Musicana";
        // Create a channel.
        NotificationChannel mChannel = new NotificationChannel(channelID,
                name, NotificationManager.IMPORTANCE_DEFAULT);

        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        // The pattern is delay, on, off, on in milliseconds: start at once, vibrate 1 s, pause 0.5
        // s, vibrate 1 s.
        mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
        mChannel.setDescription("JustADescription");
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }


    private void showPushNotification(String notificationTitle, String notificationBody) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every message; NotificationChannel exists only from API 26, hence the
            // version check matching the RequiresApi on createChannel.
            createChannel();
        }
        NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(this, channelID);
        // Every default (sound, vibration and lights) is on. From Android 8.0 the channel's
        // settings apply instead.
        notificationCompat.setDefaults(NotificationCompat.DEFAULT_ALL);
        notificationCompat.setAutoCancel(true);
        notificationCompat.setWhen(System.currentTimeMillis());
        notificationCompat.setSmallIcon(R.drawable.identifysong);
        notificationCompat.setContentTitle(notificationTitle);
        notificationCompat.setContentText(notificationBody);
        if (mNotificationManager != null) {
            mNotificationManager.notify(NOTIFICATION_ID, notificationCompat.build());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Data-only messages carry no notification payload
        if (remoteMessage.getNotification() != null) {
            showPushNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }
}
