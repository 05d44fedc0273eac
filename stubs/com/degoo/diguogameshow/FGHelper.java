// Stand-in for the cross-promotion SDK's FGHelper (com.degoo.diguogameshow): device helpers. The advertising id is
// the system property stub.gaid, else an id the stand-in makes once per process; it is handed over on the main
// looper. Country codes come from the locale.
package com.degoo.diguogameshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;
import java.util.UUID;

public class FGHelper {
    private static FGHelperDelegate sDelegate;
    private static final String sMadeGoogleAdId = UUID.randomUUID().toString();

    public static synchronized void setDelegate(FGHelperDelegate delegate) {
        sDelegate = delegate;
    }

    static synchronized FGHelperDelegate getDelegate() {
        return sDelegate;
    }

    public static void getGoogleAdId(Context context, final FGOnDeviceIdsRead callback) {
        final String googleAdId = System.getProperty("stub.gaid", sMadeGoogleAdId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onGoogleAdIdRead(googleAdId);
            }
        });
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getCountryCode(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
