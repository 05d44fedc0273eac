// Stand-in for Google Mobile Ads' AdManagerAdView (ad service, not rebuilt): an Ad Manager banner
// view, only a type here.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

public class AdManagerAdView extends FrameLayout {
    public AdManagerAdView(Context context) {
        super(context);
    }
}
