/*
 * Holds one Facebook bid result, with its price in dollars, copied from a BidWithNotification
 * along with optional debug start data.
 */
package com.melteno.strategy_facebook.bid

import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DebugStartData
import com.facebook.biddingkit.gen.BidWithNotification
import kotlin.random.Random

class DGAdBid {
    var ecpm: Double = 0.0
    var bidderName: String? = null
    var placementId: String? = null
    var payload: String? = null
    var currency: String? = null

    var debugStartData: DebugStartData? = null
    companion object {
        /**
         * fb 那边的广告信息有可能会为空，需要谨慎判断
         */
        fun create(bidResponse: BidWithNotification, debugStartData: DebugStartData?)= DGAdBid().apply {
            // In test ad mode the dollar value is scaled by a random factor from 0 up to 0.5. A
            // price of 250 gives 2.5 normally, and a value from 0 to below 1.25 in test mode.
            ecpm = if(DataTransferStation.isTestAdEnabled) { (bidResponse.price * 0.01) * Random.nextFloat() * 0.5 }else bidResponse.price * 0.01 /* eCpm 的数值是分，所以我们需要除以 100,得到美金 */
            bidderName = bidResponse.bidderName
            placementId = bidResponse.placementId
            payload = bidResponse.payload
            currency = bidResponse.currency
            this.debugStartData = debugStartData
        }
    }
}
