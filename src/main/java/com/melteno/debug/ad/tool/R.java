package com.melteno.debug.ad.tool;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int admobInterSetting = 2131361882;
        public static final int admobRewardSetting = 2131361883;
        public static final int applyUnitId = 2131361901;
        public static final int clearUnitId = 2131361974;
        public static final int facebookInterSetting = 2131362124;
        public static final int facebookRewardSetting = 2131362125;
        public static final int isOpenLog = 2131362254;
        public static final int isOpenTestMode = 2131362255;
        public static final int maxBannerSetting = 2131362294;
        public static final int maxInterSetting = 2131362295;
        public static final int maxRewardSetting = 2131362296;
        public static final int ok = 2131362485;
        public static final int setting1 = 2131362587;
        public static final int setting2 = 2131362588;
        public static final int setting3 = 2131362589;
        public static final int setting4 = 2131362590;
        public static final int setting5 = 2131362591;
        public static final int unitId = 2131363025;
        public static final int useDataStatistic = 2131363028;
        public static final int useOneMinute = 2131363030;
        public static final int useTestUrl = 2131363031;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_admob_inter_setting = 2131558428;
        public static final int activity_admob_reward_setting = 2131558429;
        public static final int activity_debug_ad = 2131558430;
        public static final int activity_facebook_inter_setting = 2131558431;
        public static final int activity_facebook_reward_setting = 2131558432;
        public static final int activity_max_banner_setting = 2131558434;
        public static final int activity_max_inter_setting = 2131558435;
        public static final int activity_max_reward_setting = 2131558436;
    }
}
