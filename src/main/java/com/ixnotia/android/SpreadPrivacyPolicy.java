/*
 * Starts an ACTION_VIEW intent for the URL in the privacy_policy_url string resource, leaving the
 * choice of app to the system.
 */
package com.ixnotia.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bigcake.android.numberbubble.R;

/**
 * Opens the privacy policy page in the browser.
 */
public class SpreadPrivacyPolicy {
    public static void showPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url))));
    }
}
