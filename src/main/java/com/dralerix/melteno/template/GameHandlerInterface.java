/*
 * Declares the platform-side requests for ads, purchases, SDK setup and the exit dialog. An
 * implementation is installed with PubShareService.setGameHandler.
 */
package com.dralerix.melteno.template;

/**
 * The game's requests to the platform side. The game reaches it through
 * PubShareService.getInstance().getGameHandler().
 */
public interface GameHandlerInterface {
    /**
     * UnityMessenger hands every message to the engine through this when a handler is installed;
     * otherwise it runs the message on the calling thread.
     */
    void runOnGameThread(Runnable r);

    void hideBanner();

    void showBanner(String placement, boolean show);

    void showInterstitialAd(String placement, String id);

    boolean isInterstitialAdReady(String placement);

    void showAdWithPlatforms(String placement, String platforms, long action_id);

    boolean isAdWithPlatformsReady(String platforms, long action_id);

    boolean isRewardVideoReady();

    void showRewardVideo(String placement);

    void setWillShowRewardInterstitial(boolean willShowRewardInterstitial);

    void initSdk();

    void onIabPurchaseFinished(String iap_identifier);

    void showExitConfirmDlg();

    boolean hasMeltenoInterstitial();

    void showMeltenoInterstitial(String placement);
}
