// Stand-in for Firebase Cloud Messaging: getToken() completes with a registration token the stand-in makes once per
// process; no push server is reached.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;
    private String mToken;

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public Task<String> getToken() {
        synchronized (this) {
            if (mToken == null) {
                mToken = UUID.randomUUID().toString().replace("-", "");
            }
        }
        System.out.println("[FCM] getToken " + mToken);
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(mToken);
        return source.getTask();
    }
}
