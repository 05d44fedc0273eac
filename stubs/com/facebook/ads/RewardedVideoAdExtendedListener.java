// Stand-in for Facebook Audience Network's RewardedVideoAdExtendedListener (ad service, not
// rebuilt).
package com.facebook.ads;

public interface RewardedVideoAdExtendedListener extends RewardedVideoAdListener {
    void onRewardedVideoActivityDestroyed();
}
