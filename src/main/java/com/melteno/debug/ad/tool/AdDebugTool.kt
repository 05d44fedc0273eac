/*
 * Copies every saved debug setting from the private preferences file into the shared
 * DataTransferStation holder, then opens the debug screen. Boolean flags go either into the
 * debugSettings map or into the dedicated testAdEnabled, loggingEnabled and useTestUrl properties.
 * Map entries use the same DebugConstant string as the preference key. Unit id strings also go
 * into the map. The copy runs before the activity starts, so ad code that reads
 * DataTransferStation sees the stored values even if the user closes the screen without changing
 * anything.
 */
package com.melteno.debug.ad.tool

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.melteno.googlead.common.model.DataTransferStation

object AdDebugTool {
    /**
     * When isDebug is false the method returns at once: nothing is read, the holder is left as it
     * was, and no screen opens.
     */
    fun launch(context: Context, isDebug: Boolean) {
        if (!isDebug) {
            return
        }

        // Opens the same file that DebugAdActivity writes to, so a value toggled there is read
        // back here on the next call.
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(DebugConstant.DEBUG_SETTING_NAME, Context.MODE_PRIVATE)
        // Each map entry takes the preference key as its map key. A flag that was never saved
        // reads as false, so on a first run every removal flag in the map is false.
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_MAX_INTER] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_MAX_INTER, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_MAX_INTER_RULE_1] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_MAX_INTER_RULE_1, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_MAX_INTER_RULE_2] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_MAX_INTER_RULE_2, false)

        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_MAX_INTER_RULE_2] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_MAX_INTER_RULE_2, false)
        // Groups follow network, then format. The MAX reward group has a single rule key, while
        // the Facebook groups have four rules each.
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_MAX_REWARD] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_MAX_REWARD, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_MAX_REWARD_RULE_1] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_MAX_REWARD_RULE_1, false)

        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_INTER] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_INTER, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_INTER_RULE_1] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_INTER_RULE_1, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_INTER_RULE_2] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_INTER_RULE_2, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_INTER_RULE_3] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_INTER_RULE_3, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_INTER_RULE_4] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_INTER_RULE_4, false)

        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_REWARD] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_REWARD, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_REWARD_RULE_1] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_REWARD_RULE_1, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_REWARD_RULE_2] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_REWARD_RULE_2, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_REWARD_RULE_3] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_REWARD_RULE_3, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_REWARD_RULE_4] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_FACEBOOK_REWARD_RULE_4, false)

        // Rules 1 to 3 for both AdMob formats are read here. Rule 4 for each is read further down,
        // after the test-mode and logging flags.
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_ADMOB_INTER] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_ADMOB_INTER, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_ADMOB_INTER_RULE_1] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_ADMOB_INTER_RULE_1, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_ADMOB_INTER_RULE_2] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_ADMOB_INTER_RULE_2, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_ADMOB_INTER_RULE_3] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_ADMOB_INTER_RULE_3, false)

        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_ADMOB_REWARD] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_ADMOB_REWARD, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_ADMOB_REWARD_RULE_1] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_ADMOB_REWARD_RULE_1, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_ADMOB_REWARD_RULE_2] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_ADMOB_REWARD_RULE_2, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_ADMOB_REWARD_RULE_3] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_ADMOB_REWARD_RULE_3, false)

        // These three settings go to their own properties rather than the map. They match the
        // properties that DebugAdActivity updates from its checkboxes.
        DataTransferStation.testAdEnabled =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_OPEN_TEST_MODEL, false)

        DataTransferStation.loggingEnabled =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_OPEN_LOG, false)

        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_ADMOB_INTER_RULE_4] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_ADMOB_INTER_RULE_4, false)

        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_REMOVE_ADMOB_REWARD_RULE_4] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_REMOVE_ADMOB_REWARD_RULE_4, false)
        DataTransferStation.useTestUrl =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_USE_TEST_URL, false)

        // Unit id overrides are read as strings. An id that was never saved comes back as the
        // default passed here. That gives the map one String entry for each of the seven id keys.
        DataTransferStation.debugSettings[DebugConstant.DEBUG_ADMOB_INTER_UNIT_ID] =
            sharedPreferences.getString(DebugConstant.DEBUG_ADMOB_INTER_UNIT_ID, "")
        DataTransferStation.debugSettings[DebugConstant.DEBUG_ADMOB_REWARD_UNIT_ID] =
            sharedPreferences.getString(DebugConstant.DEBUG_ADMOB_REWARD_UNIT_ID, "")

        DataTransferStation.debugSettings[DebugConstant.DEBUG_FACEBOOK_INTER_UNIT_ID] =
            sharedPreferences.getString(DebugConstant.DEBUG_FACEBOOK_INTER_UNIT_ID, "")
        DataTransferStation.debugSettings[DebugConstant.DEBUG_FACEBOOK_REWARD_UNIT_ID] =
            sharedPreferences.getString(DebugConstant.DEBUG_FACEBOOK_REWARD_UNIT_ID, "")

        DataTransferStation.debugSettings[DebugConstant.DEBUG_MAX_INTER_UNIT_ID] =
            sharedPreferences.getString(DebugConstant.DEBUG_MAX_INTER_UNIT_ID, "")
        DataTransferStation.debugSettings[DebugConstant.DEBUG_MAX_REWARD_UNIT_ID] =
            sharedPreferences.getString(DebugConstant.DEBUG_MAX_REWARD_UNIT_ID, "")
        DataTransferStation.debugSettings[DebugConstant.DEBUG_MAX_BANNER_UNIT_ID] =
            sharedPreferences.getString(DebugConstant.DEBUG_MAX_BANNER_UNIT_ID, "")

        // The activity only sets its checkboxes from these two keys. It writes to the map only
        // when one of them is toggled, so the map values before any toggle come from here.
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_USE_DATA_STATISTIC] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_USE_DATA_STATISTIC, false)
        DataTransferStation.debugSettings[DebugConstant.IS_DEBUG_USE_ONE_MINUTE] =
            sharedPreferences.getBoolean(DebugConstant.IS_DEBUG_USE_ONE_MINUTE, false)
        // No FLAG_ACTIVITY_NEW_TASK is added, so this start works from an Activity context.
        // Android needs that flag when an activity is started from a non-Activity context.
        context.startActivity(Intent(context, DebugAdActivity::class.java))
    }
}
