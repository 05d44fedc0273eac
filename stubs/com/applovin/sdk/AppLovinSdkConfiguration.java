// Stand-in for AppLovin's AppLovinSdkConfiguration (ad service, not rebuilt): handed to the
// initialisation listener; nothing reads it.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
