/*
 * Collects debug counters and lists of request and cache records per mediation and format, and
 * logs a summary on the main thread every minute once start has run. Nothing is recorded before
 * start: add, addTo and update all return while handler is null, so handler doubles as the started
 * flag. The public helpers only choose a key, and those keys become the labels in the report.
 * Counters and lists keep growing for the life of the process, since nothing here resets them.
 */
package com.melteno.googlead.common.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.melteno.googlead.common.model.BaseStrategy

/**
 * desc   : 调试用的填充/展示统计，start 后才记录，每分钟输出一次
 * Fs = 插屏，Rv = 激励视频
 */
object DebugDataStatistic {
    private const val TAG = "DebugDataStatistic"
    private const val PERIOD = 60 * 1000L

    // 计数
    private val times = linkedMapOf<String, Int>()

    // 缓存满的时刻、请求记录、缓存记录
    private val lists = linkedMapOf<String, MutableList<Any>>()
    /**
     * Set once by start and never cleared; the same Handler drives the minute reports.
     */
    private var handler: Handler? = null

    /**
     * A second call returns at once, so only one report loop runs.
     */
    fun start(activity: Activity) {
        if (handler != null) return
        val handler = Handler(Looper.getMainLooper())
        this.handler = handler
        // The first report comes a minute after start; each run posts itself again, so the loop
        // lasts as long as the main looper.
        handler.postDelayed(object : Runnable {
            override fun run() {
                Log.d(TAG, report())
                handler.postDelayed(this, PERIOD)
            }
        }, PERIOD)
    }

    /**
     * Locks this object like the recording methods, so a report taken on the main thread never
     * sees a list half-updated by another thread.
     */
    @Synchronized
    private fun report(): String {
        val sb = StringBuilder()
        times.forEach { (key, value) -> sb.append(key).append('=').append(value).append('\n') }
        lists.forEach { (key, value) ->
            val filled = value.count { it is DebugStartData && it.success }
            sb.append(key).append(" size=").append(value.size)
            // Example: FsAllFillTimes at 3 and an AdmobFsStartList with two records, one
            // successful, print "FsAllFillTimes=3" then "AdmobFsStartList size=2 success=1"; lists
            // not ending in StartList print only their size.
            if (key.endsWith("StartList")) sb.append(" success=").append(filled)
            sb.append('\n')
        }
        return sb.toString()
    }

    @Synchronized
    private fun add(key: String) {
        if (handler == null) return
        // A missing key starts from 0, so the first call stores 1.
        times[key] = (times[key] ?: 0) + 1
    }

    @Synchronized
    private fun addTo(key: String, value: Any) {
        if (handler == null) return
        // The list for a key is created on first use.
        lists.getOrPut(key) { mutableListOf() }.add(value)
    }

    fun addFsAllFillTimes() = add("FsAllFillTimes")
    fun addFsCanShowTimes() = add("FsCanShowTimes")
    fun addRvAllFillTimes() = add("RvAllFillTimes")
    fun addRvCanShowTimes() = add("RvCanShowTimes")
    /**
     * Fill-list entries are the wall-clock time at the moment the helper is called.
     */
    fun addFsAllFillList() = addTo("FsAllFillList", System.currentTimeMillis())
    fun addRvAllFillList() = addTo("RvAllFillList", System.currentTimeMillis())

    /**
     * Each mediation block uses one scheme: StartTimes counts requests, StartList keeps
     * DebugStartData records, CacheList keeps cached ad entries, and CacheSuccess and Timeout are
     * counters.
     */
    fun addAdmobFsStartTimes() = add("AdmobFsStartTimes")
    fun addAdmobFsStartList(data: DebugStartData) = addTo("AdmobFsStartList", data)
    fun updateAdmobFsStartList(data: DebugStartData) = update("AdmobFsStartList", data)
    /**
     * The cache entry object itself is stored, so the list keeps a reference to it.
     */
    fun addAdmobFsCacheList(data: BaseStrategy.AdCacheData<*>) = addTo("AdmobFsCacheList", data)
    fun addAdmobFsCacheSuccess() = add("AdmobFsCacheSuccess")
    fun addAdmobFsTimeout() = add("AdmobFsTimeout")

    fun addAdmobRvStartTimes() = add("AdmobRvStartTimes")
    fun addAdmobRvStartList(data: DebugStartData) = addTo("AdmobRvStartList", data)
    fun updateAdmobRvStartList(data: DebugStartData) = update("AdmobRvStartList", data)
    fun addAdmobRvCacheList(data: BaseStrategy.AdCacheData<*>) = addTo("AdmobRvCacheList", data)
    fun addAdmobRvCacheSuccess() = add("AdmobRvCacheSuccess")
    fun addAdmobRvTimeout() = add("AdmobRvTimeout")

    fun addFacebookFsStartTimes() = add("FacebookFsStartTimes")
    fun addFacebookFsStartList(data: DebugStartData) = addTo("FacebookFsStartList", data)
    fun updateFacebookFsStartList(data: DebugStartData) = update("FacebookFsStartList", data)
    fun addFacebookFsCacheList(data: BaseStrategy.AdCacheData<*>) = addTo("FacebookFsCacheList", data)
    fun addFacebookFsCacheSuccess() = add("FacebookFsCacheSuccess")
    fun addFacebookFsTimeout() = add("FacebookFsTimeout")

    fun addFacebookRvStartTimes() = add("FacebookRvStartTimes")
    fun addFacebookRvStartList(data: DebugStartData) = addTo("FacebookRvStartList", data)
    fun updateFacebookRvStartList(data: DebugStartData) = update("FacebookRvStartList", data)
    fun addFacebookRvCacheList(data: BaseStrategy.AdCacheData<*>) = addTo("FacebookRvCacheList", data)
    fun addFacebookRvCacheSuccess() = add("FacebookRvCacheSuccess")
    fun addFacebookRvTimeout() = add("FacebookRvTimeout")

    fun addMaxFsStartTimes() = add("MaxFsStartTimes")
    fun addMaxFsStartList(data: DebugStartData) = addTo("MaxFsStartList", data)
    fun updateMaxFsStartList(data: DebugStartData) = update("MaxFsStartList", data)
    fun addMaxFsCacheList(data: BaseStrategy.AdCacheData<*>) = addTo("MaxFsCacheList", data)
    fun addMaxFsCacheSuccess() = add("MaxFsCacheSuccess")
    fun addMaxFsTimeout() = add("MaxFsTimeout")

    fun addMaxRvStartTimes() = add("MaxRvStartTimes")
    fun addMaxRvStartList(data: DebugStartData) = addTo("MaxRvStartList", data)
    fun updateMaxRvStartList(data: DebugStartData) = update("MaxRvStartList", data)
    fun addMaxRvCacheList(data: BaseStrategy.AdCacheData<*>) = addTo("MaxRvCacheList", data)
    fun addMaxRvCacheSuccess() = add("MaxRvCacheSuccess")
    fun addMaxRvTimeout() = add("MaxRvTimeout")

    // 请求记录已在列表中，success 已由调用方写入；不在列表中时补入
    @Synchronized
    private fun update(key: String, data: DebugStartData) {
        // DebugStartData does not override equals, so contains matches only the same instance; the
        // caller changes success on that shared object, and report reads it from there.
        if (handler == null) return
        val list = lists.getOrPut(key) { mutableListOf() }
        // A record that missed addTo is appended here, so its outcome still counts.
        if (!list.contains(data)) list.add(data)
    }
}
