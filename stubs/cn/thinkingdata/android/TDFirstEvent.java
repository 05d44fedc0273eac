// Stand-in for ThinkingData's TDFirstEvent (SDK 2.x): an event counted once per device (#first_check_id).
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDFirstEvent extends ThinkingAnalyticsEvent {
    public TDFirstEvent(String eventName, JSONObject properties) {
        super("track", eventName, properties, "#first_check_id", null);
    }
}
