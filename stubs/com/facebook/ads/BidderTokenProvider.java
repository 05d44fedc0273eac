// Stand-in for Facebook Audience Network's BidderTokenProvider (ad service, not rebuilt): an
// opaque token for a bid request.
package com.facebook.ads;

import android.content.Context;

import java.util.UUID;

public class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        return UUID.randomUUID().toString();
    }
}
