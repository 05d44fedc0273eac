// Stand-in for AppLovin MAX's internal mediated-ad class `g` (ad service, not rebuilt): the
// project reads its field `g`, the network adapter, by reflection. The MAX stand-in makes one for
// each fill, holding the Google adapter when the fill's network is AdMob or Google Ad Manager and
// no adapter otherwise.
package com.applovin.impl.mediation;

public class g {
    private final Object g;

    public g(Object adapter) {
        this.g = adapter;
    }
}
