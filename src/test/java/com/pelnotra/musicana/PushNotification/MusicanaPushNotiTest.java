/*
 * Checks that MusicanaPushNoti posts a notification only for a Firebase message that carries a
 * notification part. The posted one must use the message's title and body, the MusicanaPushNoti
 * channel, id 105 and the app's small icon.
 */
package com.pelnotra.musicana.PushNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.pelnotra.musicana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicanaPushNotiTest {

    @Test
    public void showsOnlyMessagesWithANotificationPart() {
        // Robolectric builds and creates the service, so onCreate has run before any message
        // arrives.
        MusicanaPushNoti service = Robolectric.buildService(MusicanaPushNoti.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // A message without a notification part must leave the notification manager empty.
        service.onMessageReceived(new RemoteMessage(null));
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("New songs", "Ten new songs this week")));
        Notification shown = shadowOf(manager).getNotification(105);
        assertEquals("MusicanaPushNoti", shown.getChannelId());
        assertEquals("New songs", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ten new songs this week", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.identifysong, shown.getSmallIcon().getResId());
    }
}
