// Stand-in for Google Mobile Ads' NativeAd (ad service, not rebuilt): the project only attaches a
// paid-event listener to one found inside a mediation adapter.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.OnPaidEventListener;

public abstract class NativeAd {
    public abstract void setOnPaidEventListener(OnPaidEventListener listener);
}
