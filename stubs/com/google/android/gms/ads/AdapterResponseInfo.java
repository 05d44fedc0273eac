// Stand-in for Google Mobile Ads' AdapterResponseInfo (ad service, not rebuilt): the ad source
// that filled a load.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adSourceName;

    public AdapterResponseInfo(String adSourceName) {
        this.adSourceName = adSourceName;
    }

    public String getAdSourceName() {
        return adSourceName;
    }
}
