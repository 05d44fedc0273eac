/*
 * Host hook for paid-revenue events; OwlGopherTactic forwards each placement's revenue event here.
 */
package com.melteno.googlead.common.listener

import com.melteno.googlead.common.model.DGAdInfo

/**
 * desc   : 广告收益回调
 */
interface DGAdRevenueListener {
    fun onAdRevenuePaid(adInfo: DGAdInfo)
}
