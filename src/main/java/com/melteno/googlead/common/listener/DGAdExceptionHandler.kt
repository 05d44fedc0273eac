/*
 * Host-supplied sink: DGAdHandler.onException passes each reported exception to onAdException, and
 * a separate setter takes key-value pairs.
 */
package com.melteno.googlead.common.listener

/**
 * desc   : 广告异常上报
 */
interface DGAdExceptionHandler {
    fun setExceptionCustomKey(key: String, value: String)

    fun onAdException(e: Exception)
}
