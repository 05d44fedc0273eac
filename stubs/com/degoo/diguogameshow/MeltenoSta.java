// Stand-in for the stats SDK's MeltenoSta (com.degoo.diguogameshow, native and server-backed in the real SDK): the
// IP lookup answers on the main looper with the country named by the system property stub.country, or "" (then the
// app falls back to the locale); the push token is printed; the TA switch comes from the app config.
package com.degoo.diguogameshow;

import android.os.Handler;
import android.os.Looper;

public class MeltenoSta {
    private static MeltenoStaListener sListener;
    private static volatile String sCountryCode = "";

    public static synchronized void setListener(MeltenoStaListener listener) {
        sListener = listener;
    }

    public static void queryIP() {
        final String countryCode = System.getProperty("stub.country", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sCountryCode = countryCode;
                System.out.println("[MeltenoSta] queryIP " + countryCode);
                MeltenoStaListener listener;
                synchronized (MeltenoSta.class) {
                    listener = sListener;
                }
                if (listener != null) {
                    listener.onIP("{\"country\":\"" + countryCode + "\"}", countryCode, !countryCode.isEmpty());
                }
            }
        });
    }

    public static void uploadRemotePushToken(String token) {
        System.out.println("[MeltenoSta] uploadRemotePushToken " + token);
    }

    public static boolean isTAOn() {
        return AppConfig.isTAOn(null, sCountryCode);
    }
}
