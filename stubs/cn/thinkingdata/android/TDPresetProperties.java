// Stand-in for ThinkingData's TDPresetProperties (SDK 2.x): the preset properties added to every event.
package cn.thinkingdata.android;

import org.json.JSONException;
import org.json.JSONObject;

public class TDPresetProperties {
    private final JSONObject mProperties;

    TDPresetProperties(JSONObject properties) {
        mProperties = properties;
    }

    public JSONObject toEventPresetProperties() {
        try {
            return new JSONObject(mProperties.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
