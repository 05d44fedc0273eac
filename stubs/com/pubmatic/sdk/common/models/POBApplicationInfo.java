// Stand-in for PubMatic OpenWrap's POBApplicationInfo (ad service, not rebuilt): the app's store
// page.
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class POBApplicationInfo {
    /** The stand-in bids nothing, so the store page is unused. */
    public void setStoreURL(URL storeURL) {
    }
}
