/*
 * Base game Activity that connects ad mediation, house-promotion ads, in-app billing, consent and
 * analytics to the Cocos2d-x activity, and passes their events to the game through UnityMessenger.
 * onCreate adds the banner container, runs initSdk (ad listeners, game-show config, billing) and
 * then calls MeltenoSta.queryIP. Its onIP callback picks an ad manager: directly for country "RU",
 * otherwise in onComplete after the remote config fetch, using the ABTest group. initAd and
 * initSdk each guard themselves with a flag so they run only once. Rewarded results pass across ad
 * callbacks through mRewardedCompletedSuccess, and flagged interstitial dismissals through
 * willShowRewardInterstitial.
 */
package com.ixnotia.android;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.bigcake.android.numberbubble.R;
import com.dralerix.melteno.template.GameHandlerInterface;
import com.dralerix.melteno.template.PubShareService;
import com.dralerix.melteno.template.SHNotification;
import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.UnityShare;
import com.dralerix.melteno.template.UnityShareCallback;
import com.dralerix.melteno.template.Utils;
import com.degoo.diguogameshow.AppConfig;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.degoo.diguogameshow.MeltenoSta;
import com.degoo.diguogameshow.MeltenoStaListener;
import com.degoo.diguogameshow.FGAppItem;
import com.degoo.diguogameshow.FGHelper;
import com.degoo.diguogameshow.FGHelperDelegate;
import com.degoo.diguogameshow.FGOnDeviceIdsRead;
import com.melteno.billing.UnityIap;
import com.melteno.common.AppContext;
import com.melteno.common.util.PrivacyUtil;
import com.melteno.common.util.UiUtil;
import com.melteno.common.util.Util;
import com.melteno.debug.ad.tool.AdDebugTool;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.listener.DGAdExceptionHandler;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.listener.DGAdRevenueListener;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdManager;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdSettings;
import com.melteno.googlead.common.model.DGAdSettingsBuilder;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdLog;
import com.melteno.privacy.DGAdConsentDialog;
import com.melteno.privacy.PrivacyManager;
import com.melteno.privacy.tools.DGPrivacyUtils;
import com.melteno.privacy.tools.DgPrivacySetting;
import com.melteno.sdk.TA;
import com.melteno.tactic.leopard.LeopardTactic;
import com.melteno.tactic.owl.base.OwlGopherTactic;
import com.melteno.unity.iap.IUnityPurchase;
import com.melteno.unity.iap.IUnitySkuDetails;
import com.melteno.unity.iap.UnityIapCallback;
import com.engin.UnityMessenger;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.tinypiece.android.common.support.ADSupport;
import com.tinypiece.android.common.support.UISupport;
import com.unity.melteno.ABTest;
import com.unity.melteno.RemoteConfig;
import com.unity.melteno.UnityAdjust;
import com.unity.melteno.UnitySta;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply the content view and a way to post work to the render thread. The
 * activity itself is the IP listener (onIP), the FGHelper delegate, and the remote-config listener
 * (onComplete).
 */
public abstract class GameActivity extends Cocos2dxActivity implements GameHandlerInterface, MeltenoStaListener, FGHelperDelegate, RemoteConfig.OnCompleteListener {
    /**
     * Set by the game through setWillShowRewardInterstitial. Cleared when an interstitial closes
     * (from mediation or house ads) or a rewarded video is hidden. If an interstitial closes while
     * it is set, the game also receives videoDismiss(2).
     */
    protected boolean willShowRewardInterstitial = false;
    private static final boolean EVENT_LOAD_BANNER = false;
    private static final boolean EVENT_LOAD_INTERSTITIAL = true;
    private static final boolean EVENT_LOAD_REWAREDVIDEO = true;
    /**
     * Reset when a rewarded video is displayed and set by onUserRewarded. onAdHidden reads it to
     * choose videoDismiss(1) or videoDismiss(0), then resets it.
     */
    private boolean mRewardedCompletedSuccess = false;
    /**
     * Guards initAd. Both the "RU" path in onIP and onComplete call initAd, so only the first call
     * configures ads and any later call returns at once.
     */
    private boolean mIsAdInitialized = false;
    /**
     * Guards initSdk, which onCreate calls and which is also public through GameHandlerInterface,
     * so listeners and billing are set up only once.
     */
    private boolean mIsSdkInitialized = false;
    private static final boolean AD_VIDEO_LOADING_OFF = true;

    /**
     * Created lazily by getBannerADLayout. The same instance is added to the view tree and handed
     * to ADSupport, so banners draw into the visible layout.
     */
    private RelativeLayout mADContentLayout = null;

    /**
     * Null until onIP runs. It is filled from the IP lookup or from the locale fallback, and
     * initAd reads it for the ad settings.
     */
    private String mCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An instance that is not the root of its task returns right after super.onCreate and
        // skips all setup below, including listeners, layout and SDK init.
        if(!this.isTaskRoot()) {
            return;
        }

        // Both registrations come before queryIP further down, so the IP result reaches onIP on
        // this activity.
        Utils.setActivity(this);
        MeltenoSta.setListener(this);

        // A full-size RelativeLayout is laid over the content view only to host the fixed-size
        // banner container.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(params);
        getContentView().addView(layout);
        layout.addView(getBannerADLayout());

        UISupport.getInstance().setMainView(getContentView());

        PubShareService.getInstance().setGameHandler(this);

        // initSdk must run before queryIP: initAd, reached through onIP, relies on the ADSupport
        // context and listeners set in initAdSupport.
        initSdk();
        SHNotification.createNotificationDefaultChannel(this);

        MeltenoSta.queryIP();

        // The banner starts hidden and appears only when the game calls showBanner.
        hideBanner();

        // Share results from UnityShare go straight to the game through UnityMessenger.
        UnityShare.sUnityShareCallback = new UnityShareCallback() {
            @Override
            public void onUnityShareResult(boolean result) {
                UnityMessenger.onUnityShareResult(result);
            }
        };

        // Attribution can still be null at this point. It is tracked here only when Adjust already
        // has it.
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution != null) {
            TA.trackAttribution(attribution);
        }
    }

    /**
     * Implemented by subclasses. runOnGameThread delegates to it, so game-thread work from the
     * handler interface runs wherever the subclass posts it.
     */
    abstract protected void runOnRenderThread(Runnable r);

    protected abstract ViewGroup getContentView();

    @Override
    public void runOnGameThread(Runnable r) {
        runOnRenderThread(r);
    }

    /**
     * Converts 320x50 dp to pixels once. For example, at a density of 2.0 this gives a 640x100 px
     * container. Later calls return the cached view, so onCreate and initAdSupport share it.
     */
    private RelativeLayout getBannerADLayout() {
        if(mADContentLayout == null) {
            mADContentLayout = new RelativeLayout(this);
            int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, this.getResources().getDisplayMetrics());
            int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            mADContentLayout.setLayoutParams(params);
        }

        return mADContentLayout;
    }

    /**
     * Called from onStart, onResume, on regaining window focus and after a full-screen ad is
     * hidden, so the system UI is hidden again after each of these.
     */
    public void hideSystemUI() {
        UISupport.getInstance().hideSystemUI();
    }

    @Override
    public void hideBanner() {
        ADSupport.getInstance().hideBanner();
    }

    @Override
    public void showBanner(String placement, boolean show) {
        ADSupport.getInstance().showBanner(placement, show);
    }

    @Override
    protected void onStart() {
        super.onStart();

        hideSystemUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        // The paused flag and notification switch are flipped back in onResume with the opposite
        // values. The two methods must stay paired.
        Utils.setAppPaused(true);
        MeltenoGameShow.onPause();

        SHNotification.switchNotification(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.setAppPaused(false);
        hideSystemUI();
        MeltenoGameShow.onResume();
        SHNotification.switchNotification(false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UnityFB gets the result before the superclass, whatever the request code.
        UnityFB.getInstance().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showInterstitialAd(String placement, String id) {
        ADSupport.getInstance().showInterstitialAd(placement, id);
    }

    @Override
    public boolean isInterstitialAdReady(String placement) {
        return ADSupport.getInstance().isGameInterstitialAdReady(placement);
    }

    @Override
    public void showAdWithPlatforms(String placement, String platforms, long action_id) {
        ADSupport.getInstance().showAdWithPlatforms(placement, platforms, action_id);
    }

    @Override
    public boolean isAdWithPlatformsReady(String platforms, long action_id) {
        return ADSupport.getInstance().isAdWithPlatformsReady(platforms, action_id);
    }

    @Override
    public boolean isRewardVideoReady() {
        return ADSupport.getInstance().isRewardVideoReady();
    }

    /**
     * Does nothing when no rewarded video is ready. The game then receives no shown or dismissed
     * callback, so it should check isRewardVideoReady first.
     */
    @Override
    public void showRewardVideo(String placement) {
        if(ADSupport.getInstance().isRewardVideoReady()) {
            ADSupport.getInstance().showRewardVideo(placement);
        }
    }

    @Override
    public void setWillShowRewardInterstitial(boolean willShowRewardInterstitial) {
        this.willShowRewardInterstitial = willShowRewardInterstitial;
    }

    @Override
    public void initSdk() {
        if (mIsSdkInitialized) return;
        mIsSdkInitialized = true;

        UnityFB.getInstance().onCreate();

        DGPrivacyUtils.setContext(this);

        initAdSupport();
        initDcb();
        initIap();
    }

    /**
     * Registers the revenue listener and the main ad listener. The listener turns each mediation
     * event into a type-specific UnityMessenger call (banner, interstitial or rewarded) and
     * triggers the throttled memory snapshot in perfOs.
     */
    private void initAdSupport() {
        ADSupport.getInstance().setContext(this);
        ADSupport.getInstance().setBannerContentLayout(getBannerADLayout());
        ADSupport.getInstance().setAdRevenueListener(new DGAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(DGAdInfo adInfo) {
                UnitySta.onRevenuePaid(adInfo);
            }
        });

        ADSupport.getInstance().setAdListener(new DGAdManagerListener() {
            @Override
            public void onSdkInitStart(String platform) {

            }

            @Override
            public void onSdkInitComplete(String platform) {

            }

            @Override
            public void onBidResponse(DGAdInfo adInfo) {

            }

            @Override
            public void onBidResponseFailure(DGAdInfo adInfo) {

            }

            @Override
            public void onAdLoaded(DGAdInfo adInfo) {
                // Load events are forwarded only for interstitials and rewarded videos. Banner
                // loads are not reported to the game.
                if (adInfo.getAdType() != DGAdType.Banner) {
                    if (adInfo.getAdType() == DGAdType.Interstitial) {
                        UnityMessenger.onInterstitialLoaded(adInfo.getUnitId(), adInfo.getPlatform().toString());
                    } else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
                        UnityMessenger.onRewardedVideoLoaded(adInfo.getUnitId(), adInfo.getPlatform().toString());
                    }
                }

                // perfOs throttles itself, so calling it on every load, display and hide costs at
                // most one snapshot per interval.
                perfOs();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, String errorMessage) {

            }

            @Override
            public void onAdDisplayed(DGAdInfo adInfo) {
                // The impression is recorded for every ad type before the type-specific message is
                // sent.
                UnitySta.onAdImpressionEvent(adInfo);
                if (adInfo.getAdType() == DGAdType.Banner) {
                    UnityMessenger.onBannerShown(adInfo.getToken(), adInfo.getPlatform().toString());
                } else if (adInfo.getAdType() == DGAdType.Interstitial) {
                    UnityMessenger.onInterstitialShown(adInfo.getToken(), adInfo.getPlatform().toString());
                } else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
                    // Clears any leftover reward state so that only an onUserRewarded during this
                    // showing counts at dismissal.
                    mRewardedCompletedSuccess = false;
                    UnityMessenger.onRewardedVideoShown(adInfo.getToken(), adInfo.getPlatform().toString());
                }

                perfOs();
            }

            @Override
            public void onAdDisplayFailed(DGAdInfo adInfo) {
                // A rewarded video that fails to display is handled as hidden, so the game still
                // gets the dismissal and a videoDismiss code. Failed interstitial and banner
                // displays are not reported.
                if (adInfo.getAdType() == DGAdType.RewardedVideo) {
                    onAdHidden(adInfo);
                }
            }

            @Override
            public void onAdClicked(DGAdInfo adInfo) {
                UnitySta.onAdDidClick(adInfo);
                if (adInfo.getAdType() == DGAdType.Banner) {
                    UnityMessenger.onBannerClicked(adInfo.getToken(), adInfo.getPlatform().toString());
                } else if (adInfo.getAdType() == DGAdType.Interstitial) {
                    UnityMessenger.onInterstitialClicked(adInfo.getToken(), adInfo.getPlatform().toString());
                } else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
                    UnityMessenger.onRewardedVideoClicked(adInfo.getToken(), adInfo.getPlatform().toString());
                }
            }

            @Override
            public void onAdHidden(DGAdInfo adInfo) {
                UnitySta.onAdDidDismiss(adInfo);
                // Full-screen ads can bring back the system bars, so immersive mode is applied
                // again when one closes.
                if (adInfo.getAdType().isFullScreenAd()) {
                    hideSystemUI();
                }
                if (adInfo.getAdType() == DGAdType.Interstitial) {
                    UnityMessenger.onInterstitialDismissed(adInfo.getToken(), adInfo.getPlatform().toString());
                    // Only an interstitial the game flagged through setWillShowRewardInterstitial
                    // reports videoDismiss(2). The flag is cleared so the next interstitial does
                    // not report it.
                    if (willShowRewardInterstitial) {
                        setWillShowRewardInterstitial(false);
                        UnityMessenger.videoDismiss(2);
                    }
                } else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
                    setWillShowRewardInterstitial(false);
                    UnityMessenger.onRewardedVideoDismissed(adInfo.getToken(), adInfo.getPlatform().toString());

                    // The usual order is displayed (flag false), rewarded (flag true), hidden
                    // (videoDismiss(1)). If the user closes the video before the reward, the flag
                    // stays false and videoDismiss(0) is sent. The flag is reset afterwards in
                    // both cases.
                    if (mRewardedCompletedSuccess) {
                        UnityMessenger.videoDismiss(1);
                    } else {
                        UnityMessenger.videoDismiss(0);
                    }
                    mRewardedCompletedSuccess = false;
                }

                perfOs();
            }

            @Override
            public void onUserRewarded(DGAdInfo adInfo, DGAdReward reward) {
                UnitySta.onAdRewarded(adInfo);
                // Must happen before onAdHidden for the dismissal to count as completed. A reward
                // arriving after the hide is not reflected in that videoDismiss code.
                mRewardedCompletedSuccess = true;
                UnityMessenger.onRewardedVideoCompleted(adInfo.getToken(), adInfo.getPlatform().toString());
            }

            @Override
            public void onRewardedVideoStarted(DGAdInfo adInfo) {

            }

            @Override
            public void onRewardedVideoCompleted(DGAdInfo adInfo) {

            }
        });
    }

    /**
     * Starts house-promotion ads and app config once the advertising id has been read. The CMP
     * setup and interstitial caching all run inside that asynchronous callback.
     */
    private void initDcb() {
        DgPrivacySetting.INSTANCE.setDebug(AppContext.getInstance().isDebug());

        ADSupport.getInstance().loadMeltenoGameShow(dgGameDelegate);
        FGHelper.setDelegate(this);
        FGHelper.getGoogleAdId(this, new FGOnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String google_ad_id) {
                // A null id leaves the stored Play ad id unset, but the rest of the startup still
                // runs.
                if(google_ad_id != null) {
                    Utils.setPlayAdId(google_ad_id);
                }

                MeltenoGameShow.start();
                // The listener is installed before cacheAppConfig so the config result triggers
                // consent setup. The two settings default to false and 0; the float count is
                // truncated, so 3.0 becomes 3. initCMP is posted to the UI thread.
                AppConfig.setListener(result -> {
                    boolean cmpOn = AppConfig.getGameFunctionSetting(GameActivity.this, "ad_cmp_on", false);
                    int continuesTimes = (int) AppConfig.getGameFunctionSetting(GameActivity.this, "ad_cmp_continues_times", 0.0F);

                    runOnUiThread(() -> PrivacyManager.getInstance().initCMP(GameActivity.this, cmpOn, continuesTimes));
                });
                MeltenoGameShow.cacheAppConfig();
                DGPrivacyUtils.setCountryCode(FGHelper.getCountryCode());

                // Local interstitials are cached only when AppConfig and the manifest metadata
                // both allow them and attribution with a network is known. Non-organic users get
                // caching. Organic users get it only in debug and otherwise have it disabled. With
                // unknown attribution nothing is changed.
                if (AppConfig.getIsLocalCBInterstititial()) {
                    if (Util.getMetaDataBoolean("com.melteno.dcb.interstitial.on", false)) {
                        AdjustAttribution attribution = Adjust.getAttribution();
                        if (attribution != null && attribution.network != null) {
                            if (UnityAdjust.isOrganic(attribution)) {
                                if (AppContext.getInstance().isDebug()) {
                                    MeltenoGameShow.cacheInterstitial();
                                } else {
                                    MeltenoGameShow.setInterstitialEnable(false);
                                }
                            } else {
                                MeltenoGameShow.cacheInterstitial();
                            }
                        }
                    }
                }
            }
        });
    }

    private void initIap() {
        // The callback reports billing setup, purchases, failures and SKU prices to the game and
        // records each step as a crash-report custom key.
        UnityIap.getInstance().getImpl().setup(this, new UnityIapCallback() {
            @Override
            public void onIapSetupDidFinish(boolean success) {
                AppContext.setExceptionCustomKey("iap_init_finish", String.valueOf(success));
                UnityMessenger.onIabSetupFinished(success);
            }


            @Override
            public void onIapSubscriptionDidUpdate(IUnityPurchase[] iUnityPurchases) {
                // Each purchase's original JSON is parsed into the array, and entries that fail to
                // parse are dropped silently. A null purchase list is forwarded as null rather
                // than as an empty array.
                if (iUnityPurchases != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < iUnityPurchases.length; ++i) {
                        IUnityPurchase unityPurchase = iUnityPurchases[i];
                        try {
                            jsonArray.put(new JSONObject(unityPurchase.getOriginalJson()));
                        } catch (JSONException e) {
                        }
                    }
                    UnityMessenger.onSubscriptions(jsonArray);
                } else {
                    UnityMessenger.onSubscriptions(null);
                }
            }


            @Override
            public void onIapPurchaseDidStart(String sku, IUnitySkuDetails skuDetails) {
                AppContext.setExceptionCustomKey("iap_purchase_start", String.valueOf(sku));
                UnitySta.onIapStartPurchase(sku, skuDetails);
            }

            @Override
            public void onIapPurchaseDidFinish(IUnityPurchase unityPurchase, IUnitySkuDetails unitySkuDetails) {
                if (unityPurchase != null) {
                    AppContext.setExceptionCustomKey("iap_purchase_finish", String.valueOf(unityPurchase.getSku()));
                }
                // Runs the no-ads check so a qualifying purchase removes the banner before success
                // is reported to the game.
                onIabPurchaseFinished(unityPurchase.getSku());

                if (unitySkuDetails != null) {
                    UnitySta.onIapPurchaseEvent(unityPurchase, unitySkuDetails);
                }
                UnityMessenger.onProductPurchaseSucceeded(unityPurchase.getOriginalJson());
            }

            @Override
            public void onIapPurchaseDidFail(String sku, IUnitySkuDetails unitySkuDetails, String errMsg) {
                AppContext.setExceptionCustomKey("iap_purchase_fail", String.valueOf(sku));
                AppContext.setExceptionCustomKey("iap_purchase_fail_error", String.valueOf(errMsg));
                UnitySta.onIabPurchaseFailed(sku, unitySkuDetails, errMsg);
                UnityMessenger.onProductPurchaseFailed(sku);
            }

            @Override
            public void onIapPurchaseDidRevoke(IUnityPurchase unityPurchase) {
                if (unityPurchase != null) {
                    AppContext.setExceptionCustomKey("iap_purchase_revoke", String.valueOf(unityPurchase.getSku()));
                    AppContext.setExceptionCustomKey("iap_purchase_revoke_order", String.valueOf(unityPurchase.getOrderId()));
                }
            }

            @Override
            public void onIapQuerySkuDetailDidFail(String err) {

            }

            @Override
            public void onIapQuerySkuDetailDidSucceed(IUnitySkuDetails[] skuDetails) {
                // Builds a map from SKU to price, for example {"sku_a":"0.99"}. If a SKU appears
                // twice, the later price replaces the earlier one, because JSONObject.put
                // overwrites.
                AppContext.setExceptionCustomKey("iap_query_sku_detail", String.valueOf(skuDetails.length));
                JSONObject object = new JSONObject();
                for (int i = 0; i != skuDetails.length; ++i) {
                    IUnitySkuDetails details = skuDetails[i];
                    try {
                        object.put(details.getSku(), details.getPrice());
                    } catch (JSONException e) {
                        // NOP
                    }
                }

                UnityMessenger.onProductValidateSucceeded(object.toString());
            }
        });

        // If the no-ads state already holds at setup, banners are disabled before any ad manager
        // starts.
        if (UnityIap.isIAPNoAD()) {
            DGAdMediationManager.INSTANCE.disableAd(DGAdType.Banner);
        }
    }

    /**
     * Runs once, with the manager chosen in onIP or onComplete. It installs the exception bridge
     * to crash reporting, launches the debug tool in debug builds, passes mCountryCode into the
     * settings, and wires the consent dialog to the game.
     */
    private void initAd(DGAdManager adManager) {
        if (mIsAdInitialized) return;
        mIsAdInitialized = true;

        DGAdMediationManager.INSTANCE.setAdExceptionHandler(new DGAdExceptionHandler() {
            @Override
            public void setExceptionCustomKey(String key, String value) {
                DGAdLog.INSTANCE.w("Ad", String.format("setExceptionCustomKey: %s %s", key, value));
                AppContext.setExceptionCustomKey(key, value);
            }

            @Override
            public void onAdException(Exception e) {
                DGAdLog.INSTANCE.e("Ad", String.format("onAdException: %s", e.getMessage()));
                AppContext.recordException(e);
            }
        });

        if (AppContext.getInstance().isDebug()) {
            AdDebugTool.INSTANCE.launch(this, true);
        }

        DGAdSettings settings = new DGAdSettingsBuilder()
                .setCountryCode(mCountryCode)
                .isDebuggerEnabled(AppContext.getInstance().isDebug())
                .build();
        ADSupport.getInstance().initAd(this, adManager, settings);

        PrivacyManager.getInstance().setCMPConsentDialogListener(new DGAdConsentDialog.Listener() {
            @Override
            public void onDismissWithConsent(boolean consent) {
                UnityMessenger.onConsentDismissWithResult(consent);
            }

            @Override
            public void onClickUrl(DGAdConsentDialog.UrlType urlType) {
                // Every URL type in the consent dialog opens the same privacy policy screen.
                SpreadPrivacyPolicy.showPrivacyPolicy(GameActivity.this);
            }
        });
    }

    @Override
    public void onIabPurchaseFinished(String iap_identifier) {
        if (UnityIap.isIAPNoAD()) {
            AppContext.setExceptionCustomKey("remove_banner_sku", String.valueOf(iap_identifier));
            hideBanner();
            DGAdMediationManager.INSTANCE.disableAd(DGAdType.Banner);
        }
    }

    @Override
    public void showExitConfirmDlg() {
        // OK sends onAppQuit to the game and leaves the quitting to it. Cancel only closes the
        // dialog.
        new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL)
                .setTitle(com.bytedance.R.string.app_name)
                .setMessage(R.string.dlg_exit_title)
                .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        UnityMessenger.onAppQuit();
                    }
                })
                .setNegativeButton(R.string.dlg_cancel, null)
                .show();
    }

    @Override
    public boolean hasMeltenoInterstitial() {
        return ADSupport.getInstance().hasMeltenoInterstitial();
    }

    @Override
    public void showMeltenoInterstitial(String placement) {
        ADSupport.getInstance().showMeltenoInterstitial(placement);
    }

    // DcbListener
    private MeltenoGameShowDelegate dgGameDelegate = new MeltenoGameShowDelegate() {
        @Override
        public boolean shouldDisplayInterstitial() {
            // Every house interstitial is allowed to display, with no frequency or state check
            // here.
            return true;
        }

        @Override
        public void didDisplayInterstitial(String token, FGAppItem item) {
            UnityMessenger.interstitialDidShow(token);

            if (item != null) {
                AppContext.setExceptionCustomKey("dcb_display_interstitial", String.valueOf(item.appPackage));
            }
            // A display is sent to Adjust as an impression only when the item carries a non-empty
            // tracker. The template is filled with the tracker, package name, placement kind and
            // creative.
            if (item != null && item.adjust_tracker != null && !item.adjust_tracker.isEmpty()) {
                UnityAdjust.adjustTrackUrl("https://view.adjust.com/impression/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}",
                        item.adjust_tracker, getPackageName(), "interstitial", item.adjust_creative);
            }
        }

        @Override
        public void didCloseInterstitial() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.interstitialDidClose("");
                    AppContext.setExceptionCustomKey("dcb_close_interstitial", "");
                    // Same flagged-interstitial rule as in the mediation onAdHidden, so house and
                    // mediated interstitials report videoDismiss(2) the same way.
                    if (willShowRewardInterstitial) {
                        setWillShowRewardInterstitial(false);
                        UnityMessenger.videoDismiss(2);
                    }
                }
            });
        }

        @Override
        public void didDisplayStartInterstitial(String token) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.startInterstitialDidShow(token);
                }
            });
        }

        @Override
        public void didDisplayStickee(String token) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.stickeeDidShow(token);
                }
            });
        }

        @Override
        public void didCacheAlertData() {

        }

        @Override
        public void didDisplayAlert(String token) {

        }

        @Override
        public void didClickAlert(String token) {

        }

        @Override
        public void didRefreshMore(long cacheTime, long refreshTime) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.moreDidRefresh(cacheTime, refreshTime);
                }
            });
        }

        @Override
        public void didDisplayMore(String token) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.moreDidShow(token);
                }
            });
        }

        @Override
        public void didClickMore(String token) {

        }

        @Override
        public void didDisplayNative(String token) {

        }

        @Override
        public void didClickNative(String token) {

        }

        @Override
        public void didHideNative(String token) {

        }

        @Override
        public void didClickInterstitial(String token, FGAppItem item) {
            UnityMessenger.interstitialDidClick(token);

            if (item != null) {
                AppContext.setExceptionCustomKey("dcb_click_interstitial", String.valueOf(item.appPackage));
            }
            // A click is sent through the click-tracking template instead of the impression one,
            // with the same filling rules as for display.
            if (item != null && item.adjust_tracker != null && !item.adjust_tracker.isEmpty()) {
                UnityAdjust.adjustTrackUrl("https://app.adjust.com/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}",
                        item.adjust_tracker, getPackageName(), "interstitial", item.adjust_creative);
            }
        }

        @Override
        public void didClickStickee(String token) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.stickeeDidClick(token);
                }
            });
        }

        @Override
        public void didClickStartInterstitial(String token) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityMessenger.startInterstitialDidClick(token);
                }
            });
        }

        @Override
        public void didDisplayBanner(String token, FGAppItem item) {
            // Banner displays use the impression template with placement kind "banner". Items
            // without a tracker are not tracked.
            if (item != null && item.adjust_tracker != null && !item.adjust_tracker.isEmpty()) {
                UnityAdjust.adjustTrackUrl("https://view.adjust.com/impression/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}",
                        item.adjust_tracker, getPackageName(), "banner", item.adjust_creative);
            }
        }

        @Override
        public void didHideBanner(String token) {

        }

        @Override
        public void didClickBanner(String token, FGAppItem item) {
            if (item != null && item.adjust_tracker != null && !item.adjust_tracker.isEmpty()) {
                UnityAdjust.adjustTrackUrl("https://app.adjust.com/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}",
                        item.adjust_tracker, getPackageName(), "banner", item.adjust_creative);
            }
        }

        @Override
        public void didReciveError(String type, String code, String msg) {

        }

        // Returns true for non-organic attribution with a known network. Organic users get true
        // only in debug builds. Unknown attribution or a missing network gives false.
        @Override
        public boolean shouldDisplayMore() {
            AdjustAttribution attribution = Adjust.getAttribution();
            if (attribution != null && attribution.network != null) {
                if (!UnityAdjust.isOrganic(attribution)) {
                    return true;
                } else {
                    if (AppContext.getInstance().isDebug()) {
                        return true;
                    }
                }
            }
            return false;
        }
    };

    @Override
    public void onIP(String response, String countryCode, boolean fromIp) {
        if (!TextUtils.isEmpty(countryCode)) {
            mCountryCode = countryCode;
            UnitySta.setCountryCode(mCountryCode);
            DGPrivacyUtils.setCountryCode(mCountryCode);

            JSONObject object = new JSONObject();
            try {
                object.put("country_code", mCountryCode);
            } catch (JSONException e) {
            }
            TA._setSuperProperties(object);

            AppContext.setExceptionCustomKey("country_code_ip", mCountryCode);
        } else {
            mCountryCode = FGHelper.getCountryCode(this);
            AppContext.setExceptionCustomKey("country_code_locale", mCountryCode);
        }

        AppContext.setExceptionCustomKey("country_code", mCountryCode);
        TA.enableAutoTrack();

        UnityAdjust.gatherDMA(PrivacyUtil.isEEAUser(mCountryCode));

        // For "RU" the Owl tactic starts ads directly, and no remote config fetch or A/B group
        // step happens on that path. Debug builds also show a toast.
        if (mCountryCode.equals("RU")) {
            DGAdManager adManager = new OwlGopherTactic();
            initAd(adManager);
            if (AppContext.getInstance().isDebug()) {
                UiUtil.toast("俄罗斯走猫头鹰");
            }
        } else {
            // All other countries wait for onComplete, which chooses the ad tactic from the A/B
            // group.
            requestRemoteConfig();
        }
    }

    @Override
    public void onNetworkInfo(String response) {

    }

    @Override
    public String getAdjustId() {
        // Returns an empty string, never null, while Adjust has no id yet.
        String adjustId = Adjust.getAdid();
        return adjustId != null ? adjustId : "";
    }

    public void requestRemoteConfig() {
        // Sets the implementation before each fetch. This activity is both the context and the
        // completion listener.
        RemoteConfig.setImpl(new DGFirebaseRemoteConfig());
        RemoteConfig.fetch(this, this);
    }

    @Override
    public void onComplete(boolean success, boolean fromCache) {
        UnityMessenger.onRemoteConfigSuccess(success);
        if (AppContext.getInstance().isDebug()) {
            Log.w("FirebaseRemoteConfig", "firebase request: " + success);
        }

        String group = ABTest.getGroup();
        DGAdManager adManager;
        final String adTactic;
        if ("b".equals(group)) {
            adManager = new LeopardTactic();
            adTactic = "Leopard";
        } else {
            adManager = new OwlGopherTactic();
            adTactic = "Owl";

            if (group == null) {
                group = "";
            }
        }

        com.melteno.common.Log.d("ad_group: %s, ad_tactic: %s", group, adTactic);
        ABTest.ackGroup();

        try {
            Bundle bundle = new Bundle();
            bundle.putString("ad_group", group);
            bundle.putString("ad_tactic", adTactic);

            AppContext.setExceptionCustomKey("ad_group", group);
            AppContext.setExceptionCustomKey("ad_tactic", adTactic);

            UnityFirebase.setSuperProperties(bundle);

            JSONObject object = new JSONObject();
            object.put("ad_group", group);
            object.put("ad_tactic", adTactic);

            TA._setSuperProperties(object);
        } catch (JSONException e) {
            AppContext.recordException(e);
        }

        initAd(adManager);
        if (AppContext.getInstance().isDebug()) {
            UiUtil.toast("b".equals(group) ? "豹子" : "猫头鹰");
        }
    }

    /// ---- perf -----///
    static int sOsInterval = 1000;
    /**
     * Static, so throttling and the lazily read switch are shared by every instance in the
     * process. sIsPerfOsOn stays null until the first perfOs call reads the config.
     */
    static long sOsLastTime = 0;
    static Boolean sIsPerfOsOn = null;
    private void perfOs() {
        // On the first call the switch is read from config. When on, the interval in milliseconds
        // (default 1000) is read and lifecycle callbacks are registered so app pause and resume
        // also take snapshots.
        if (sIsPerfOsOn == null) {
            sIsPerfOsOn = AppConfig.getGameFunctionSetting(this, "perf_os_on", false);
            if (sIsPerfOsOn) {
                sOsInterval = (int) AppConfig.getGameFunctionSetting(this, "perf_os_interval", 1000.0F);
                AppContext.getInstance().registerAppLifecycleCallbacks(new AppContext.GameLifecycleCallbacks() {
                    @Override
                    public void onAppDidPause(Context curContext) {
                        perfOs();
                    }

                    @Override
                    public void onAppDidResume(Context curContext) {
                        perfOs();
                    }
                });
            }
        }

        if (!sIsPerfOsOn) {
            return;
        }

        // Throttle: with an interval of 1000, a last run at 5000 and now 5600, the call is
        // skipped. The next snapshot is allowed from 6000 on.
        if ((System.currentTimeMillis() - sOsLastTime) < sOsInterval) {
            return;
        }
        sOsLastTime = System.currentTimeMillis();

        // Memory is read off the calling thread, and any Throwable is only recorded, so a failed
        // snapshot never reaches the caller.
        AppContext.async(() -> {
            try {
                ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                manager.getMemoryInfo(memoryInfo);

                AppContext.setExceptionCustomKey("mem_low", String.valueOf(memoryInfo.lowMemory));
                // Bytes become megabytes with two decimals. For example, 1,073,741,824 bytes is
                // written as "1024.00 M".
                AppContext.setExceptionCustomKey("mem_threshold", String.format(Locale.US, "%.2f M",((float)memoryInfo.threshold) / (1024*1024)));
                AppContext.setExceptionCustomKey("mem_avail", String.format(Locale.US, "%.2f M",((float)memoryInfo.availMem) / (1024*1024)));
                AppContext.setExceptionCustomKey("mem_total", String.format(Locale.US, "%.2f M", ((float)memoryInfo.totalMem) / (1024*1024)));
                // The available share of total memory is rounded to whole percent. For example, 1
                // GB free of 4 GB is "25 %".
                AppContext.setExceptionCustomKey("mem_avail_percent", String.format(Locale.US, "%.0f %%", (double)memoryInfo.availMem * 100 / memoryInfo.totalMem));
                AppContext.setExceptionCustomKey("mem_threshold_percent", String.format(Locale.US, "%.0f %%", (double)memoryInfo.availMem * 100 / memoryInfo.threshold));

                Debug.MemoryInfo debugMemoryInfo = manager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()})[0];
                // getTotalPss is in kilobytes, so dividing by 1024 gives megabytes. For example,
                // 204800 KB becomes "200.00 M".
                AppContext.setExceptionCustomKey("mem_Pss", String.format(Locale.US, "%.2f M", ((float)debugMemoryInfo.getTotalPss()) / 1024));
            } catch (Throwable e) {
                AppContext.recordException(e);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes to DetectTouchUtils with a fixed tag before normal dispatch. Event
        // handling and the return value still come from the superclass.
        DetectTouchUtils.activityOnTouch("org.coco2dx", event);
        return super.dispatchTouchEvent(event);
    }
}
