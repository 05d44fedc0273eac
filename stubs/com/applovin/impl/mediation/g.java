// Stand-in for AppLovin MAX's internal mediated-ad class `g` (ad service, not rebuilt): the
// project reads its field `g`, the network adapter, by reflection. The stand-in mediates no
// other network, so nothing creates it.
package com.applovin.impl.mediation;

public class g {
    private Object g;
}
