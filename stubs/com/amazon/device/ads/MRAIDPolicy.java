// Stand-in for Amazon APS's MRAIDPolicy (ad service, not rebuilt).
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
