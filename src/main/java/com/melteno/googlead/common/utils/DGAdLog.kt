/*
 * Thin wrapper over Log that checks DataTransferStation.isLoggingEnabled on every call, so
 * switching it takes effect at once; callers still build the message when logging is off.
 */
package com.melteno.googlead.common.utils

import android.util.Log
import com.melteno.googlead.common.model.DataTransferStation

/**
 * desc   : 广告日志，仅在开启日志时输出
 */
object DGAdLog {
    fun d(tag: String, msg: String) {
        if (DataTransferStation.isLoggingEnabled) Log.d(tag, msg)
    }

    fun w(tag: String, msg: String) {
        if (DataTransferStation.isLoggingEnabled) Log.w(tag, msg)
    }

    fun e(tag: String, msg: String) {
        if (DataTransferStation.isLoggingEnabled) Log.e(tag, msg)
    }
}
