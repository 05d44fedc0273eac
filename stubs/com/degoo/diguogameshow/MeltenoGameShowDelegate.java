// Stand-in for the cross-promotion SDK's MeltenoGameShowDelegate (com.degoo.diguogameshow): the app's callbacks for
// the SDK's interstitial, start interstitial, stickee, alert, "more", native and banner placements.
package com.degoo.diguogameshow;

public interface MeltenoGameShowDelegate {
    boolean shouldDisplayInterstitial();

    void didDisplayInterstitial(String token, FGAppItem item);

    void didCloseInterstitial();

    void didDisplayStartInterstitial(String token);

    void didDisplayStickee(String token);

    void didCacheAlertData();

    void didDisplayAlert(String token);

    void didClickAlert(String token);

    void didRefreshMore(long cacheTime, long refreshTime);

    void didDisplayMore(String token);

    void didClickMore(String token);

    void didDisplayNative(String token);

    void didClickNative(String token);

    void didHideNative(String token);

    void didClickInterstitial(String token, FGAppItem item);

    void didClickStickee(String token);

    void didClickStartInterstitial(String token);

    void didDisplayBanner(String token, FGAppItem item);

    void didHideBanner(String token);

    void didClickBanner(String token, FGAppItem item);

    void didReciveError(String type, String code, String msg);

    boolean shouldDisplayMore();
}
