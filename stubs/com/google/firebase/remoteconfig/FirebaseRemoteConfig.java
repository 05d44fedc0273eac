// Stand-in for Firebase Remote Config. Values come from the active config, else the defaults (a map, or an XML
// resource of <entry><key/><value/></entry> items), else "", false, 0. The stand-in of its server is the JSON object
// file named by the system property stub.remoteconfig (no property: the server has no values); each fetch reads it
// anew, and a file that cannot be read or parsed fails the fetch.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;
    private final Context mContext;
    private final Map<String, String> mDefaults = new HashMap<>();
    private Map<String, String> mFetched;
    private Map<String, String> mActive;

    private FirebaseRemoteConfig(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        synchronized (this) {
            // Merges into the defaults already set; Remote Config replaces all defaults on each
            // call.
            for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                mDefaults.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        System.out.println("[RemoteConfig] setDefaults " + defaults);
        return completed(null, null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, Object> defaults = new HashMap<>();
        try (XmlResourceParser parser = mContext.getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value != null ? value : "");
                        key = value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            // Fails the task and sets no defaults; Remote Config logs the error and sets the
            // entries it parsed.
            return completed(null, e);
        }
        return setDefaultsAsync(defaults);
    }

    /** Reads the server's values (the stub.remoteconfig file); they take effect on activate(). */
    public Task<Void> fetch() {
        // Reads the file on every call; Remote Config serves cached values within its minimum
        // fetch interval.
        String path = System.getProperty("stub.remoteconfig");
        Map<String, String> fetched = new HashMap<>();
        try {
            if (path != null) {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, json.getString(key));
                }
            }
        } catch (Exception e) {
            System.out.println("[RemoteConfig] fetch failed " + e);
            return completed(null, e);
        }
        synchronized (this) {
            mFetched = fetched;
        }
        System.out.println("[RemoteConfig] fetch " + fetched);
        return completed(null, null);
    }

    /** Completes with true when it made the fetched values active, false when they were active already. */
    public Task<Boolean> activate() {
        boolean activated;
        synchronized (this) {
            activated = mFetched != null && !mFetched.equals(mActive);
            if (activated) {
                mActive = mFetched;
            }
        }
        System.out.println("[RemoteConfig] activate " + activated);
        return completed(activated, null);
    }

    public Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch();
        // isSuccessful is read at once, which holds only because fetch here completes before
        // returning, unlike the background fetch of Remote Config.
        return fetch.isSuccessful() ? activate() : completed(null, fetch.getException());
    }

    public synchronized String getString(String key) {
        if (mActive != null && mActive.containsKey(key)) {
            return mActive.get(key);
        }
        return mDefaults.containsKey(key) ? mDefaults.get(key) : "";
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase();
        return value.equals("1") || value.equals("true") || value.equals("t") || value.equals("yes")
                || value.equals("y") || value.equals("on");
    }

    public long getLong(String key) {
        try {
            // An active value that does not parse gives 0 without trying the default; Remote
            // Config falls back to the default then.
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private static <T> Task<T> completed(T result, Exception exception) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        if (exception != null) {
            source.setException(exception);
        } else {
            source.setResult(result);
        }
        return source.getTask();
    }
}
