// Stand-in for PubMatic OpenWrap's POBApplicationInfo (ad service, not rebuilt): the app's store
// page.
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class POBApplicationInfo {
    private URL storeURL;

    public void setStoreURL(URL storeURL) {
        this.storeURL = storeURL;
    }
}
