// Stand-in for ThinkingData's TDUpdatableEvent (SDK 2.x): an event whose properties a later one with the same
// event id updates.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDUpdatableEvent extends ThinkingAnalyticsEvent {
    public TDUpdatableEvent(String eventName, JSONObject properties, String eventId) {
        super("track_update", eventName, properties, "#event_id", eventId);
    }
}
