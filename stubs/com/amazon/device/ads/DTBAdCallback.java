// Stand-in for Amazon APS's DTBAdCallback (ad service, not rebuilt).
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse response);
}
