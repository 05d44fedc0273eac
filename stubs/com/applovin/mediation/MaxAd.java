// Stand-in for AppLovin MAX's MaxAd (ad service, not rebuilt): the loaded ad's details.
package com.applovin.mediation;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getCreativeId();

    /** Revenue of one impression in USD. */
    double getRevenue();

    String getRevenuePrecision();
}
