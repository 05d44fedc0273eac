// Stand-in for Google Mobile Ads' AdManagerAdView (ad service, not rebuilt): an Ad Manager banner
// view, with the banner view's ad unit id and paid event.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class AdManagerAdView extends AdView {
    public AdManagerAdView(Context context) {
        super(context);
    }
}
