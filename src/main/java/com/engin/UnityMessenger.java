/*
 * Turns Java-side events into engine calls. Each public method names an engine method and passes
 * its arguments to send, which joins them into one text message and delivers it. When
 * PubShareService holds a game handler, delivery goes through that handler's runOnGameThread.
 * Without a handler, the engine is called at once on the caller's thread. The method name travels
 * as a separate argument, so the message holds only the arguments.
 */
package com.engin;

import com.dralerix.melteno.template.GameHandlerInterface;
import com.dralerix.melteno.template.PubShareService;

import org.cocos2dx.lib.Cocos2dxEngine;
import org.json.JSONArray;

/**
 * Java's messages to the game. Each is handed to the engine on the game thread as its method name
 * and its arguments separated by spaces, e.g. "videoDismiss 1".
 */
public class UnityMessenger {
    /**
     * Each argument becomes text through StringBuilder.append(Object): a boolean gives "true" or
     * "false", a null reference gives "null", and other objects give their toString. Arguments are
     * appended as they are, with no quoting or escaping.
     */
    private static void send(final String method, final Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            // A space goes only between arguments, so send("moreDidRefresh", 5L, 7L) yields "5 7"
            // and a single argument yields its text alone.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg);
        }
        // The message is fixed here, before any posting, so the Runnable carries a finished string
        // and later changes to a passed object do not reach it.
        final String message = sb.toString();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Cocos2dxEngine.send(method, message);
            }
        };
        // Before the game activity exists there is no game thread to post to.
        GameHandlerInterface handler = PubShareService.getInstance().getGameHandler();
        if (handler != null) {
            handler.runOnGameThread(runnable);
        } else {
            // Without a handler, the engine is called synchronously on whatever thread called
            // send.
            runnable.run();
        }
    }

    public static void onUnityShareResult(boolean result) {
        send("onUnityShareResult", result);
    }

    public static void onInterstitialLoaded(String unitId, String platform) {
        send("onInterstitialLoaded", unitId, platform);
    }

    public static void onRewardedVideoLoaded(String unitId, String platform) {
        send("onRewardedVideoLoaded", unitId, platform);
    }

    public static void onBannerShown(String token, String platform) {
        send("onBannerShown", token, platform);
    }

    public static void onInterstitialShown(String token, String platform) {
        send("onInterstitialShown", token, platform);
    }

    public static void onRewardedVideoShown(String token, String platform) {
        send("onRewardedVideoShown", token, platform);
    }

    public static void onBannerClicked(String token, String platform) {
        send("onBannerClicked", token, platform);
    }

    public static void onInterstitialClicked(String token, String platform) {
        send("onInterstitialClicked", token, platform);
    }

    public static void onRewardedVideoClicked(String token, String platform) {
        send("onRewardedVideoClicked", token, platform);
    }

    public static void onInterstitialDismissed(String token, String platform) {
        send("onInterstitialDismissed", token, platform);
    }

    public static void onRewardedVideoDismissed(String token, String platform) {
        send("onRewardedVideoDismissed", token, platform);
    }

    public static void onRewardedVideoCompleted(String token, String platform) {
        send("onRewardedVideoCompleted", token, platform);
    }

    /**
     * 1: the rewarded video earned its reward; 0: it did not; 2: an interstitial closed while
     * the game waited for it before a rewarded video.
     */
    public static void videoDismiss(int code) {
        // The code goes out as its decimal text; for example, 2 becomes the message "2".
        send("videoDismiss", code);
    }

    public static void onIabSetupFinished(boolean success) {
        send("onIabSetupFinished", success);
    }

    /**
     * The owned subscriptions' purchase JSON; null when they could not be queried.
     */
    public static void onSubscriptions(JSONArray subscriptions) {
        // A null array is wrapped as one vararg element, so the engine receives the text "null";
        // otherwise it gets the array's JSON text.
        send("onSubscriptions", subscriptions);
    }

    public static void onProductPurchaseSucceeded(String originalJson) {
        send("onProductPurchaseSucceeded", originalJson);
    }

    public static void onProductPurchaseFailed(String sku) {
        send("onProductPurchaseFailed", sku);
    }

    public static void onProductValidateSucceeded(String skuToPriceJson) {
        send("onProductValidateSucceeded", skuToPriceJson);
    }

    public static void onConsentDismissWithResult(boolean consent) {
        send("onConsentDismissWithResult", consent);
    }

    public static void onAppQuit() {
        // With no arguments the loop appends nothing, so only the method name reaches the engine.
        send("onAppQuit");
    }

    public static void interstitialDidShow(String token) {
        send("interstitialDidShow", token);
    }

    public static void interstitialDidClose(String token) {
        send("interstitialDidClose", token);
    }

    public static void startInterstitialDidShow(String token) {
        send("startInterstitialDidShow", token);
    }

    public static void stickeeDidShow(String token) {
        send("stickeeDidShow", token);
    }

    public static void moreDidRefresh(long cacheTime, long refreshTime) {
        send("moreDidRefresh", cacheTime, refreshTime);
    }

    public static void moreDidShow(String token) {
        send("moreDidShow", token);
    }

    public static void interstitialDidClick(String token) {
        send("interstitialDidClick", token);
    }

    public static void stickeeDidClick(String token) {
        send("stickeeDidClick", token);
    }

    public static void startInterstitialDidClick(String token) {
        send("startInterstitialDidClick", token);
    }

    public static void onRemoteConfigSuccess(boolean success) {
        send("onRemoteConfigSuccess", success);
    }
}
