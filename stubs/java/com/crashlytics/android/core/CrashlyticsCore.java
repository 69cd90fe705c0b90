// Stand-in for the Crashlytics core (not served by any registry): keeps the keys and writes every
// report to android.util.Log under the tag "Crashlytics".
package com.crashlytics.android.core;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CrashlyticsCore {

    private static final String TAG = "Crashlytics";
    private final Map<String, Object> keys = new HashMap<>();

    public void setUserIdentifier(String id) {
        setString("userIdentifier", id);
    }

    public void setInt(String key, int value) {
        keys.put(key, value);
        Log.i(TAG, "key " + key + "=" + value);
    }

    public void setString(String key, String value) {
        keys.put(key, value);
        Log.i(TAG, "key " + key + "=" + value);
    }

    /**
     * Only logs in this stub; the real core records a non-fatal report for upload.
     */
    public void logException(Throwable t) {
        Log.e(TAG, "exception with keys " + keys, t);
    }

    public void log(String msg) {
        Log.i(TAG, msg);
    }
}
