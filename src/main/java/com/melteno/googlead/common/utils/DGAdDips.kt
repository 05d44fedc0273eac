/*
 * Converts dp to pixels by the display density, so 16 dp at density 2.0 gives 32.0 pixels.
 */
package com.melteno.googlead.common.utils

import android.content.Context

object DGAdDips {
    fun asFloatPixels(dips: Int, context: Context): Float {
        return dips * context.resources.displayMetrics.density
    }
}
