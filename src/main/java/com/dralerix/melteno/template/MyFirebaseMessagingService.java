package com.dralerix.melteno.template;

import com.degoo.diguogameshow.MeltenoSta;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Push entry point: new tokens are uploaded through MeltenoSta, and incoming notification payloads
 * are shown as local notifications.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Called when a new token for the default Firebase project is generated.
     *
     * @param token The token used for sending messages to this application instance.
     */
    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer(token);
    }
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getData().size();
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Only messages carrying a notification payload are shown; data-only messages produce
            // nothing here.
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }
    /**
     * Uploads the push token through MeltenoSta.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // An UnsatisfiedLinkError means the native upload could not be linked yet; it is swallowed
        // so the service survives, and this token is not uploaded.
        try {
            MeltenoSta.uploadRemotePushToken(token);
        }
        catch (UnsatisfiedLinkError e){
            // ignore
        }
    }
    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title FCM message title received.
     * @param body FCM message body received.
     */
    private void sendNotification(String title, String body) {
        // Body comes before title in this call.
        SHNotification.showNotificationRemote(this, body, title, 0);
    }
}
