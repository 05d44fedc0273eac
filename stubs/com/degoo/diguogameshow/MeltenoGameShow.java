// Stand-in for the cross-promotion SDK's MeltenoGameShow (com.degoo.diguogameshow, native and server-backed in the
// real SDK). start() initialises it; cacheAppConfig() reloads the app config (AppConfig) and tells AppConfig's
// listener on the main looper; the local interstitial promotes the app config's first cross-promo app once cached
// and enabled, and a show calls the delegate's display, its click when stub.ad.click is true, and then its close
// callback on the main looper. The delegate the app gives setDelegate is kept; the launcher's gameshow command calls
// it as the SDK's other placements would.
package com.degoo.diguogameshow;

import android.os.Handler;
import android.os.Looper;

public class MeltenoGameShow {
    private static MeltenoGameShowDelegate sDelegate;
    private static boolean sInited;
    private static boolean sInterstitialEnabled = true;
    private static FGAppItem sInterstitialItem;

    public static synchronized void setDelegate(MeltenoGameShowDelegate delegate) {
        sDelegate = delegate;
    }

    public static synchronized void start() {
        sInited = true;
        FGHelperDelegate helperDelegate = FGHelper.getDelegate();
        System.out.println("[MeltenoGameShow] start adjust_id=" + (helperDelegate != null ? helperDelegate.getAdjustId() : ""));
    }

    public static synchronized MeltenoGameShowDelegate getDelegate() {
        return sDelegate;
    }

    public static synchronized boolean isInited() {
        return sInited;
    }

    public static void cacheAppConfig() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean success = AppConfig.load();
                AppConfig.Listener listener = AppConfig.getListener();
                if (listener != null) {
                    listener.onAppConfigLoaded(success);
                }
            }
        });
    }

    public static synchronized void setInterstitialEnable(boolean enable) {
        sInterstitialEnabled = enable;
        System.out.println("[MeltenoGameShow] setInterstitialEnable " + enable);
    }

    public static synchronized void cacheInterstitial() {
        if (sInterstitialEnabled) {
            sInterstitialItem = AppConfig.crossPromoItem();
        }
        System.out.println("[MeltenoGameShow] cacheInterstitial " + (sInterstitialItem != null));
    }

    public static synchronized boolean hasInterstitial() {
        return sInited && sInterstitialEnabled && sInterstitialItem != null;
    }

    /** Shows the cached interstitial; the placement is the token the delegate's callbacks get. */
    public static synchronized void showInterstitial(final String placement) {
        final MeltenoGameShowDelegate delegate = sDelegate;
        if (!hasInterstitial() || delegate == null || !delegate.shouldDisplayInterstitial()) {
            System.out.println("[MeltenoGameShow] showInterstitial " + placement + " not shown");
            return;
        }
        final FGAppItem item = sInterstitialItem;
        System.out.println("[MeltenoGameShow] showInterstitial " + placement + " " + item.appPackage);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.didDisplayInterstitial(placement, item);
            }
        });
        if (Boolean.getBoolean("stub.ad.click")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.didClickInterstitial(placement, item);
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.didCloseInterstitial();
            }
        });
    }

    public static void pending(String key, String value) {
        System.out.println("[MeltenoGameShow] pending " + key + " " + value);
    }

    public static void onPause() {
        System.out.println("[MeltenoGameShow] onPause");
    }

    public static void onResume() {
        System.out.println("[MeltenoGameShow] onResume");
    }
}
