// Stand-in for Amazon APS's DTBAdNetwork (ad service, not rebuilt).
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX
}
