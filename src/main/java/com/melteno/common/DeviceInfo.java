package com.melteno.common;

import android.content.Context;

/**
 * Device information of the app, made once by AppContext.getDeviceInfo.
 */
public class DeviceInfo {

    public DeviceInfo(Context context) {
    }
}
