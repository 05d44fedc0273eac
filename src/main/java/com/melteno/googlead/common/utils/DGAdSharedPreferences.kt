/*
 * Stores floats in one private preferences file shared by every key here; putFloat uses apply, so
 * the new value reads back at once while the disk write happens in the background.
 */
package com.melteno.googlead.common.utils

import android.content.Context

object DGAdSharedPreferences {
    private const val NAME = "dg_ad_preferences"

    fun getFloat(context: Context, key: String, defValue: Float): Float {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getFloat(key, defValue)
    }

    fun putFloat(context: Context, key: String, value: Float) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putFloat(key, value).apply()
    }
}
