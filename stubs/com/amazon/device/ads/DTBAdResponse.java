// Stand-in for Amazon APS's DTBAdResponse (ad service, not rebuilt): a bid, handed on to MAX.
package com.amazon.device.ads;

public class DTBAdResponse {
    DTBAdResponse() {
    }
}
