// Stand-in for Amazon APS's AdError (ad service, not rebuilt): a failed bid, handed on to MAX.
package com.amazon.device.ads;

public class AdError {
    AdError() {
    }
}
