package com.unity.melteno;

import android.os.Bundle;

import com.dralerix.melteno.template.UnityFirebase;
import com.melteno.common.UserPrefs;

/**
 * The A/B group comes from the remote config key "ab_group". ackGroup reports a group once: the
 * acknowledged group is stored, and only a group that differs from it is reported again.
 */
public class ABTest {
    private static final String KEY_GROUP = "ab_group";
    private static final String KEY_ACKED_GROUP = "ab_group_acked";

    public static String getGroup() {
        return RemoteConfig.getStringForKey(KEY_GROUP, null);
    }

    public static void ackGroup() {
        String group = getGroup();
        if (group == null || group.equals(UserPrefs.getStringForKey(KEY_ACKED_GROUP, null))) {
            return;
        }
        UserPrefs.setStringForKey(KEY_ACKED_GROUP, group);

        Bundle bundle = new Bundle();
        bundle.putString("group", group);
        UnityFirebase.logEvent(KEY_GROUP, bundle);
    }
}
