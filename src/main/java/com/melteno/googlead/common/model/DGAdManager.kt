/*
 * Base for ad managers that answers getVersion with the fixed string 1.0.0.
 */
package com.melteno.googlead.common.model

import com.melteno.googlead.common.listener.DGAdMedianListener

abstract class DGAdManager : DGAdMedianListener {
    override fun getVersion(): String {
        return "1.0.0"
    }
}
