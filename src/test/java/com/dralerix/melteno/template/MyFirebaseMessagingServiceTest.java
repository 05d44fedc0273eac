/*
 * Checks that the messaging service posts a notification only for a message that carries
 * notification fields. A data-only message posts nothing. A message with a title and body posts
 * exactly one notification whose extras hold that title and body.
 */
package com.dralerix.melteno.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Test
    public void aNotificationMessagePostsOneNotificationAndADataMessageNone() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The shadow keeps the notifications the service has posted, so its size is the running
        // count checked after each message.
        ShadowNotificationManager notifications = shadowOf(service.getSystemService(NotificationManager.class));

        Bundle data = new Bundle();
        data.putString("reward", "coins");
        // No gcm.notification keys are in this bundle, so the RemoteMessage carries only data and
        // the count must stay 0.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, notifications.size());

        Bundle message = new Bundle();
        // These two keys give the RemoteMessage a notification part, and the assertions expect
        // them in EXTRA_TITLE and EXTRA_TEXT.
        message.putString("gcm.notification.title", "Daily bonus");
        message.putString("gcm.notification.body", "Your coins are waiting");
        service.onMessageReceived(new RemoteMessage(message));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Daily bonus", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your coins are waiting", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
