// Stand-in for Facebook Audience Network's InterstitialAd (ad service, not rebuilt): a load fills
// after a short delay on the main looper (fails when the placement id is empty); its price is the
// bid's. Show drives displayed, impression, click when asked, and dismissed.
package com.facebook.ads;

import android.content.Context;
import android.text.TextUtils;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        if (config == null) return;
        listener = config.listener;
        StubAds.later(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(this, StubAds.emptyPlacement());
                return;
            }
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        StubAds.now(() -> {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            if (StubAds.clicks()) listener.onAdClicked(this);
        });
        StubAds.later(() -> listener.onInterstitialDismissed(this));
        return true;
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        /** The stand-in does not check the bid payload. */
        public InterstitialAdLoadConfigBuilder withBid(String bidPayload) {
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
