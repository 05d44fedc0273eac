// Stand-in for Google Mobile Ads' RewardItem (ad service, not rebuilt): the earned reward, which
// the project takes but does not read.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
