// Stand-in for Facebook BiddingKit's BiddingKit (ad service, not rebuilt): nothing to set up.
package com.facebook.biddingkit.bridge;

import android.content.Context;

public class BiddingKit {
    public static void init(Context context) {
    }

    public static void setDebugBuild(boolean debugBuild) {
    }
}
