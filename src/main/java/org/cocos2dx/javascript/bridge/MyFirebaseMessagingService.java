package org.cocos2dx.javascript.bridge;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.j0;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "Cocos_Android";

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(j0 remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.j());

        // Check if message contains a data payload.
        if (remoteMessage.c().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.c());
        }

        // Check if message contains a notification payload.
        j0.b_2 notification = remoteMessage.k();
        // Notification title and body are logged when the notification part is present.
        if (notification != null) {
            Log.d(TAG, "Receive Notification   title=" + notification.c() + ",   messageBody=" + notification.a());
        }
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(String messageBody) {

    }
}
