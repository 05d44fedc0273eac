// Stand-in for Amazon APS's DTBAdNetworkInfo (ad service, not rebuilt): the mediating network.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    public DTBAdNetworkInfo(DTBAdNetwork network) {
    }
}
