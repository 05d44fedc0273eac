// Stand-in for Google Mobile Ads' AdView (ad service, not rebuilt): a banner view; the project
// only attaches a paid-event listener to one found inside a mediation adapter.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    /** The stand-in's banner views never load, so they report no paid events. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }
}
