// Stand-in for Facebook Audience Network's AdSettings (ad service, not rebuilt): the stand-in
// serves no personalised or test ads and has no debugger, so the settings are accepted and unused.
package com.facebook.ads;

import android.content.Context;

public class AdSettings {
    public enum IntegrationErrorMode {
        INTEGRATION_ERROR_CRASH_DEBUG_MODE
    }

    public static void setDataProcessingOptions(String[] options) {
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
    }

    public static void setTestMode(boolean testMode) {
    }

    public static void turnOnSDKDebugger(Context context) {
    }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    }
}
