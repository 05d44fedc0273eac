// Stand-in for Google Mobile Ads' AdView (ad service, not rebuilt): a banner view; the project
// only attaches a paid-event listener to one found inside a mediation adapter.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.FullScreenAd;

import stub.AdPrices;

public class AdView extends FrameLayout {
    private String adUnitId;
    private OnPaidEventListener onPaidEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /**
     * Reports the value of one impression (priced by ad unit id like the full-screen ads) to the paid-event listener.
     * The stand-in's banner views load only under MAX, which calls this when it shows one.
     */
    public void paid() {
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(FullScreenAd.value(AdPrices.of(adUnitId)));
    }
}
