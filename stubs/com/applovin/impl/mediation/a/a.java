// Stand-in for AppLovin MAX's internal class of a loaded ad (ad service, not rebuilt): the project reads its field
// `a`, the mediated ad, by reflection. The MAX stand-in's ads extend it.
package com.applovin.impl.mediation.a;

import com.applovin.impl.mediation.g;

public abstract class a {
    private final g a;

    protected a(g mediatedAd) {
        this.a = mediatedAd;
    }
}
