// Stand-in for ThinkingData's TDOverWritableEvent (SDK 2.x): an event that a later one with the same event id
// replaces.
package cn.thinkingdata.android;

import org.json.JSONObject;

public class TDOverWritableEvent extends ThinkingAnalyticsEvent {
    public TDOverWritableEvent(String eventName, JSONObject properties, String eventId) {
        super("track_overwrite", eventName, properties, "#event_id", eventId);
    }
}
