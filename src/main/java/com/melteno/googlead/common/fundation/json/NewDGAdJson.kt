/*
 * Fetches a config text over HTTP on a new thread with retries. On success it saves the text to a
 * file under filesDir; on failure it falls back to that file, or reports an exception and delivers
 * nothing when no file exists. The text is posted to the main thread and held in result until a
 * listener exists. deliver hands it over once and clears it, so whichever of the result and the
 * listener arrives second triggers delivery.
 */
package com.melteno.googlead.common.fundation.json

import android.app.Activity
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * desc   : 异步下载广告配置，成功时写入缓存文件，失败时读取缓存文件；结果在主线程交给监听者
 * 监听者可以在请求开始后再设置
 */
class NewDGAdJson(activity: Activity) {
    private var listener: DGAdJsonListener? = null
    private var result: String? = null

    interface DGAdJsonListener {
        fun onSuccess(result: String)
    }

    fun setDgAdJsonListener(listener: DGAdJsonListener) {
        DGAdHandler.postInMain {
            this.listener = listener
            deliver()
        }
    }

    /**
     * @param retryTimes 下载失败后的重试次数，用尽后读取缓存
     */
    fun asyncRequestConfig(activity: Activity, url: String, cacheFileName: String, retryTimes: Int) {
        val cacheFile = File(activity.filesDir, cacheFileName)
        Thread {
            var body: String? = null
            // The range is inclusive, so retryTimes 2 means up to three downloads, and a negative
            // value means none.
            for (i in 0..retryTimes) {
                body = download(url)
                if (body != null) break
            }
            if (body != null) {
                try {
                    cacheFile.writeText(body)
                } catch (e: Exception) {
                    DGAdLog.e(TAG, "配置缓存失败：" + e.message)
                }
            } else if (cacheFile.exists()) {
                DGAdLog.e(TAG, "配置下载失败，使用缓存")
                body = cacheFile.readText()
            } else {
                DGAdHandler.onException("config download failed and no cache: $url")
            }
            if (body != null) {
                val text: String = body
                DGAdHandler.postInMain {
                    result = text
                    deliver()
                }
            }
        }.start()
    }

    private fun deliver() {
        val text = result ?: return
        val l = listener ?: return
        // result is cleared before the call so that a later listener change does not deliver the
        // same text twice.
        result = null
        l.onSuccess(text)
    }

    private fun download(url: String): String? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT
            connection.readTimeout = TIMEOUT
            // Any status outside 200 to 299 counts as a failure; for example, 304 / 100 gives 3,
            // so the download is retried.
            if (connection.responseCode / 100 != 2) {
                DGAdLog.e(TAG, "配置下载失败：" + connection.responseCode)
                null
            } else {
                connection.inputStream.bufferedReader().use { it.readText() }
            }
        } catch (e: Exception) {
            DGAdLog.e(TAG, "配置下载失败：" + e.message)
            null
        } finally {
            connection?.disconnect()
        }
    }

    companion object {
        private const val TAG = "NewDGAdJson"
        /**
         * Milliseconds, used for both the connect and read timeouts.
         */
        private const val TIMEOUT = 10 * 1000
    }
}
