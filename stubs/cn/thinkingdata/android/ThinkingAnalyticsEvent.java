// Stand-in for ThinkingData's ThinkingAnalyticsEvent (SDK 2.x): the base of the special events, each with the event
// id key its kind carries.
package cn.thinkingdata.android;

import org.json.JSONObject;

public abstract class ThinkingAnalyticsEvent {
    final String mType;
    final String mEventName;
    final JSONObject mProperties;
    final String mIdKey;
    final String mId;

    ThinkingAnalyticsEvent(String type, String eventName, JSONObject properties, String idKey, String id) {
        mType = type;
        mEventName = eventName;
        mProperties = properties;
        mIdKey = idKey;
        mId = id;
    }
}
