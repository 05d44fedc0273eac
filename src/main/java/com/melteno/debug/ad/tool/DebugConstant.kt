/*
 * Holds the preferences file name and every key the debug tool uses. The same strings serve both
 * as preference keys and as keys of DataTransferStation.debugSettings. The keys fall into three
 * groups: global toggles, removal flags per network and format with numbered rules, and unit id
 * overrides. Changing a key's value leaves settings saved under the old string unread, so they
 * come back as their defaults.
 */
package com.melteno.debug.ad.tool

object DebugConstant {
    /**
     * Name of the private SharedPreferences file read by AdDebugTool.launch and by
     * DebugAdActivity.
     */
    const val DEBUG_SETTING_NAME = "debugSettingName"

    const val IS_DEBUG_OPEN_TEST_MODEL = "isDebugOpenTestModel"
    const val IS_DEBUG_OPEN_LOG = "isDebugOpenLog"
    const val IS_DEBUG_USE_TEST_URL = "isDebugUseTestUrl"

    /**
     * Stored in the debugSettings map rather than in a dedicated DataTransferStation property.
     */
    const val IS_DEBUG_USE_DATA_STATISTIC = "isDebugUseDataStatistic"
    const val IS_DEBUG_USE_ONE_MINUTE = "isDebugUseOneMinute"

    /**
     * MAX interstitial has two rule keys and MAX reward has one. The Facebook and AdMob formats
     * have four rule keys each.
     */
    const val IS_DEBUG_REMOVE_MAX_INTER = "isDebugRemoveMaxInter"
    const val IS_DEBUG_REMOVE_MAX_INTER_RULE_1 = "isDebugRemoveMaxInterRule1"
    const val IS_DEBUG_REMOVE_MAX_INTER_RULE_2 = "isDebugRemoveMaxInterRule2"

    const val IS_DEBUG_REMOVE_MAX_REWARD = "isDebugRemoveMaxReward"
    const val IS_DEBUG_REMOVE_MAX_REWARD_RULE_1 = "isDebugRemoveMaxRewardRule1"

    const val IS_DEBUG_REMOVE_FACEBOOK_INTER = "isDebugRemoveFacebookInter"
    const val IS_DEBUG_REMOVE_FACEBOOK_INTER_RULE_1 = "isDebugRemoveFacebookInterRule1"
    const val IS_DEBUG_REMOVE_FACEBOOK_INTER_RULE_2 = "isDebugRemoveFacebookInterRule2"
    const val IS_DEBUG_REMOVE_FACEBOOK_INTER_RULE_3 = "isDebugRemoveFacebookInterRule3"
    const val IS_DEBUG_REMOVE_FACEBOOK_INTER_RULE_4 = "isDebugRemoveFacebookInterRule4"

    const val IS_DEBUG_REMOVE_FACEBOOK_REWARD = "isDebugRemoveFacebookReward"
    const val IS_DEBUG_REMOVE_FACEBOOK_REWARD_RULE_1 = "isDebugRemoveFacebookRewardRule1"
    const val IS_DEBUG_REMOVE_FACEBOOK_REWARD_RULE_2 = "isDebugRemoveFacebookRewardRule2"
    const val IS_DEBUG_REMOVE_FACEBOOK_REWARD_RULE_3 = "isDebugRemoveFacebookRewardRule3"
    const val IS_DEBUG_REMOVE_FACEBOOK_REWARD_RULE_4 = "isDebugRemoveFacebookRewardRule4"


    const val IS_DEBUG_REMOVE_ADMOB_INTER = "isDebugRemoveAdmobInter"
    const val IS_DEBUG_REMOVE_ADMOB_INTER_RULE_1 = "isDebugRemoveAdmobInterRule1"
    const val IS_DEBUG_REMOVE_ADMOB_INTER_RULE_2 = "isDebugRemoveAdmobInterRule2"
    const val IS_DEBUG_REMOVE_ADMOB_INTER_RULE_3 = "isDebugRemoveAdmobInterRule3"
    const val IS_DEBUG_REMOVE_ADMOB_INTER_RULE_4 = "isDebugRemoveAdmobInterRule4"

    const val IS_DEBUG_REMOVE_ADMOB_REWARD = "isDebugRemoveAdmobReward"
    const val IS_DEBUG_REMOVE_ADMOB_REWARD_RULE_1 = "isDebugRemoveAdmobRewardRule1"
    const val IS_DEBUG_REMOVE_ADMOB_REWARD_RULE_2 = "isDebugRemoveAdmobRewardRule2"
    const val IS_DEBUG_REMOVE_ADMOB_REWARD_RULE_3 = "isDebugRemoveAdmobRewardRule3"
    const val IS_DEBUG_REMOVE_ADMOB_REWARD_RULE_4 = "isDebugRemoveAdmobRewardRule4"

    /**
     * Unit id keys hold string values. MAX is the only network with a banner id, and no key here
     * removes banners.
     */
    const val DEBUG_MAX_INTER_UNIT_ID = "debug_max_inter_unit_id"
    const val DEBUG_MAX_REWARD_UNIT_ID = "debug_max_reward_unit_id"
    const val DEBUG_MAX_BANNER_UNIT_ID = "debug_max_banner_unit_id"

    const val DEBUG_FACEBOOK_INTER_UNIT_ID = "debug_facebook_inter_unit_id"
    const val DEBUG_FACEBOOK_REWARD_UNIT_ID = "debug_facebook_reward_unit_id"

    const val DEBUG_ADMOB_INTER_UNIT_ID = "debug_admob_inter_unit_id"
    const val DEBUG_ADMOB_REWARD_UNIT_ID = "debug_admob_reward_unit_id"


}
