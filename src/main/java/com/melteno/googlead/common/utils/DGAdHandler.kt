/*
 * Holds the host's manager, revenue and exception listeners as global mutable slots that other
 * code reads at each event, plus a main-thread runner. onException logs through DGAdLog and then
 * forwards to the exception handler when one is set.
 */
package com.melteno.googlead.common.utils

import android.os.Handler
import android.os.Looper
import com.melteno.googlead.common.listener.DGAdExceptionHandler
import com.melteno.googlead.common.listener.DGAdManagerListener
import com.melteno.googlead.common.listener.DGAdRevenueListener

/**
 * desc   : 宿主设置的回调，异常上报与主线程派发
 */
object DGAdHandler {
    private const val TAG = "DGAdHandler"

    var adManagerListener: DGAdManagerListener? = null

    var adRevenueListener: DGAdRevenueListener? = null

    var exceptionHandler: DGAdExceptionHandler? = null

    /**
     * Built on first use, which only happens when postInMain is called off the main thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun onException(message: String) {
        onException(Exception(message))
    }

    fun onException(e: Exception) {
        DGAdLog.e(TAG, "onException: " + e.message)
        exceptionHandler?.onAdException(e)
    }

    // 在主线程执行，已在主线程时直接执行
    fun postInMain(block: () -> Unit) {
        // A block run inline finishes before postInMain returns; a posted block runs later, after
        // the caller has moved on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }
}
