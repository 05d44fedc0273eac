package com.melteno.tactic.owl.base.util;

import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.strategy_max.parse.MaxRewardVideoParseAdConfig;
import com.melteno.tactic.owl.base.common.DGAdRemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON the MAX strategies take, read through DGAdRemoteConfig under "owl_max_config" in the
 * form of the Leopard ad config: "options", "platform", "strategy" and "placements" (per
 * DGAdType.typeName, a list whose first entry is the placement). A missing part reads as empty.
 */
public class DGAdMaxConfig {
    public static JSONObject get() {
        try {
            return new JSONObject(DGAdRemoteConfig.getInstance().getStringForKey("owl_max_config", "{}"));
        } catch (JSONException e) {
            DGAdHandler.INSTANCE.onException(e);
            return new JSONObject();
        }
    }

    public static JSONObject part(JSONObject config, String name) {
        JSONObject part = config.optJSONObject(name);
        return part != null ? part : new JSONObject();
    }

    // Null when the ad type has no placement
    public static JSONObject placement(JSONObject config, DGAdType adType) {
        JSONArray placements = part(config, "placements").optJSONArray(adType.getTypeName());
        return placements != null ? placements.optJSONObject(0) : null;
    }

    // The rewarded MAX unit and the price grades of its ads
    public static MaxRewardVideoParseAdConfig rewardedConfig() {
        JSONObject config = get();
        JSONObject placement = placement(config, DGAdType.RewardedVideo);
        return new MaxRewardVideoParseAdConfig(part(config, "options"), part(config, "platform"),
                placement != null ? placement : new JSONObject(), part(config, "strategy"));
    }
}
