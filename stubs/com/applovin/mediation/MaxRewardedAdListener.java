// Stand-in for AppLovin MAX's MaxRewardedAdListener (ad service, not rebuilt), with the video
// started/completed callbacks of the 12.x SDK that the project overrides.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
