package com.melteno.tactic.owl.base.placement;

import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.common.DGAdRemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A placement's settings, read through DGAdRemoteConfig when the placement is made. The placement
 * id is the ad type's name in the config (DGAdType.typeName); the keys are
 * "owl_<id>_platforms" (a JSON array of the network platforms, each object
 * {"platform": name, ...} being the extras its adapter loads with), "owl_<id>_subs_discount" and
 * "owl_<id>_round_interval" (seconds between load rounds).
 */
public class DGAdPlacementData {
    public static class Option {
        private final double mSubsDiscount;

        Option(double subsDiscount) {
            mSubsDiscount = subsDiscount;
        }

        // The factor that prices a subs network's ad when it is ranked against others
        public double getSubsDiscount() {
            return mSubsDiscount;
        }
    }

    private DGAdType mAdType = DGAdType.Unknown;
    private final List<String> mPlatforms = new ArrayList<>();
    private final Map<String, Map<String, Object>> mPlatformInfos = new HashMap<>();
    private final Option mOption;
    private final long mRoundInterval;

    DGAdPlacementData(String placementId) {
        for (DGAdType type : DGAdType.values()) {
            if (type.getTypeName().equals(placementId)) {
                mAdType = type;
            }
        }
        DGAdRemoteConfig config = DGAdRemoteConfig.getInstance();
        String prefix = "owl_" + placementId;
        mOption = new Option(config.getDoubleForKey(prefix + "_subs_discount", 1.0));
        mRoundInterval = config.getIntForKey(prefix + "_round_interval", 30) * 1000L;
        try {
            JSONArray platforms = new JSONArray(config.getStringForKey(prefix + "_platforms", "[]"));
            for (int i = 0; i < platforms.length(); i++) {
                JSONObject platform = platforms.getJSONObject(i);
                Map<String, Object> info = new HashMap<>();
                Iterator<String> keys = platform.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    info.put(key, platform.get(key));
                }
                String platformId = platform.getString("platform");
                mPlatforms.add(platformId);
                mPlatformInfos.put(platformId, info);
            }
        } catch (JSONException e) {
            DGAdHandler.INSTANCE.onException(e);
        }
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public List<String> getPlatforms() {
        return mPlatforms;
    }

    public Map<String, Object> getPlatformInfo(String platformId) {
        return mPlatformInfos.get(platformId);
    }

    public Option getOption() {
        return mOption;
    }

    public long getRoundInterval() {
        return mRoundInterval;
    }
}
