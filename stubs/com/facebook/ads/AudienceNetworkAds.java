// Stand-in for Facebook Audience Network's AudienceNetworkAds (ad service, not rebuilt): the
// initialisation listener and result.
package com.facebook.ads;

public class AudienceNetworkAds {
    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }
}
