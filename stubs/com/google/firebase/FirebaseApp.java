// Stand-in for Firebase's FirebaseApp (firebase-common): the default app, holding the application context that the
// other Firebase stand-ins need.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp sDefault;
    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefault == null) {
            // Needs no options; Firebase returns null here when the app's resources hold no
            // default options.
            sDefault = new FirebaseApp(context.getApplicationContext());
            System.out.println("[Firebase] initializeApp " + context.getPackageName());
        }
        return sDefault;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return sDefault;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
