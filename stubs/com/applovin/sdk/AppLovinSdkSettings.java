// Stand-in for AppLovin's AppLovinSdkSettings (ad service, not rebuilt): the stand-in has no
// logging, test devices or auto-retry to configure, so the settings are accepted and unused.
package com.applovin.sdk;

import java.util.List;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verbose) {
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
    }

    public void setExtraParameter(String key, String value) {
    }
}
