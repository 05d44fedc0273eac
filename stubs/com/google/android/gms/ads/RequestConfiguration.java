// Stand-in for Google Mobile Ads' RequestConfiguration (ad service, not rebuilt): built and handed
// to MobileAds, which does not use it.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
