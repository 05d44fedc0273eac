package com.melteno.googlead.common.model

/**
 * desc   : 激励奖励
 */
data class DGAdReward(val label: String, val amount: Int)
