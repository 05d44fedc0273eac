/*
 * Keeps one watcher per application context that listens for the CONNECTIVITY_ACTION broadcast and
 * notifies registered listeners when the connected state flips. startMonitoring records the
 * current state and registers the receiver once. After that, each broadcast is compared against
 * the last recorded state, so repeated broadcasts with an unchanged state notify nobody.
 */
package com.melteno.googlead.common.fundation.json

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * desc   : 网络状态监听，连接状态变化时通知所有监听者（主线程）
 */
class DGAdNetwork private constructor(
    private val context: Context,
    private val connectivityManager: ConnectivityManager
) {
    private val listeners = mutableListOf<DGAdNetworkListener>()
    private var monitoring = false
    private var lastConnected: Boolean? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val info = getNetworkInfo()
            // No active network counts as disconnected, so null info gives false.
            val connected = info?.isConnected == true
            if (connected == lastConnected) return
            lastConnected = connected
            // A copy is iterated so that a listener can register others during the callback.
            listeners.toList().forEach { it.onNetworkStatusDidChange(info) }
        }
    }

    fun registerListener(listener: DGAdNetworkListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun startMonitoring() {
        if (monitoring) return
        monitoring = true
        lastConnected = getNetworkInfo()?.isConnected == true
        @Suppress("DEPRECATION")
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Suppress("DEPRECATION")
    fun getNetworkInfo(): NetworkInfo? = connectivityManager.activeNetworkInfo

    companion object {
        // 每个 Application 一个实例
        private var instance: DGAdNetwork? = null

        @Synchronized
        fun getInstance(context: Context): DGAdNetwork? {
            val app = context.applicationContext ?: context
            // A different application context replaces the instance; listeners and monitoring
            // state of the old one are not carried over.
            if (instance?.context !== app) {
                val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
                instance = DGAdNetwork(app, manager)
            }
            return instance
        }
    }
}
