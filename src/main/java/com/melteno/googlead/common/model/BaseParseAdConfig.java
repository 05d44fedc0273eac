/*
 * Base for reading one mediation's settings for one ad format: subclasses supply the unit id,
 * retry intervals, first delay and price grading, while this class keeps only options for the
 * channel ratios.
 */
package com.melteno.googlead.common.model;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * desc   : 解析单个中介单个广告格式的配置
 * 渠道系数在 options 的 inter_channel_ratio / rv_channel_ratio 中，按渠道名（不区分大小写）取值，缺省为 1
 */
public abstract class BaseParseAdConfig {
    private final JSONObject options;

    public BaseParseAdConfig(JSONObject options, JSONObject platform, JSONObject placement, JSONObject strategy) {
        this.options = options;
    }

    public abstract String getUnitId();

    public abstract long[] getRequestInterval();

    public abstract long getFirstDelayTime();

    public abstract DGAdGrade fetchPriceGradle(Double price);

    public double getChannelInterRatio(String channel) {
        return channelRatio("inter_channel_ratio", channel);
    }

    public double getChannelRvRatio(String channel) {
        return channelRatio("rv_channel_ratio", channel);
    }

    /**
     * Keys are scanned one by one because the match must ignore case. Example: options
     * {"rv_channel_ratio": {"Max": 0.8}} with channel "max" give 0.8; a missing table, a null
     * channel or no matching key give 1.0, and a value that is not a number also falls back to 1.0
     * through optDouble.
     */
    private double channelRatio(String key, String channel) {
        JSONObject ratios = options.optJSONObject(key);
        if (ratios == null || channel == null) {
            return 1.0;
        }
        for (Iterator<String> it = ratios.keys(); it.hasNext(); ) {
            String name = it.next();
            if (name.equalsIgnoreCase(channel)) {
                return ratios.optDouble(name, 1.0);
            }
        }
        return 1.0;
    }
}
