// Stand-in for Facebook Audience Network's InterstitialAd (ad service, not rebuilt): a load fills
// after a short delay on the main looper (fails when the placement id is empty); its price is the
// bid's. Show drives displayed, impression, click when asked, and dismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends StubAds<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        if (config != null) load(config.listener);
    }

    public boolean show() {
        return present(() -> listener.onInterstitialDisplayed(this), () -> listener.onInterstitialDismissed(this));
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
