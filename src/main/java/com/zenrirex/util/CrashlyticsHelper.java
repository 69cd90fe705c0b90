/*
 * Wraps Crashlytics reporting behind a process-wide switch. Every setter and logger does nothing
 * until the package-private init has set enabled and Crashlytics reports an instance and core.
 * init stores a persistent random UUID as the user id, tags the app and device build, and keeps a
 * weak reference to the context. report later uses that reference when it gets no context of its
 * own. report writes local log lines, then breadcrumb messages about time, locale, network and
 * every preference, then the exception itself. logScreenView tags the current screen and can also
 * send an Answers event.
 */
package com.zenrirex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zenrirex.app.AppInfo;
import com.zenrirex.testing.Refreshable;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class CrashlyticsHelper {

    /**
     * A weak reference, so a context stored here does not keep an activity alive. If it has been
     * collected, reports fall back to "Context Null".
     */
    private static WeakReference<Context> contextRef;
    /**
     * Set once by init and never cleared, so after init the helpers depend only on the Crashlytics
     * instance being available.
     */
    private static boolean enabled;

    public static boolean isEnabled() {
        return isReady();
    }

    public static void setUserId(String id) {
        if (isReady()) {
            Crashlytics.getInstance().core.setUserIdentifier(id);
        }
    }

    public static void setIntKey(String key, int value) {
        if (isReady()) {
            Crashlytics.getInstance().core.setInt(key, value);
        }
    }

    public static void setStringKey(String key, String value) {
        if (isReady()) {
            Crashlytics.getInstance().core.setString(key, value);
        }
    }

    public static void logException(Throwable t) {
        if (isReady()) {
            Crashlytics.getInstance().core.logException(t);
        }
    }

    public static void logMessage(String msg) {
        if (isReady()) {
            Crashlytics.getInstance().core.log(msg);
        }
    }

    private static boolean isReady() {
        try {
            // Any exception raised while looking up the Crashlytics instance is treated as not
            // ready, so callers never see it.
            return enabled && Crashlytics.getInstance() != null && Crashlytics.getInstance().core != null;
        }
        catch (Exception ignored) { }

        return false;
    }

    static void init(Context context) {
        if (!enabled) {
            enabled = true;
        }
        contextRef = new WeakReference<>(context);

        // The UUID is generated once and saved in default shared preferences, so it stays the same
        // across launches until app data is cleared.
        String uuid = PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_KEY_CRASHLYTICS_HELPER_UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("PREF_KEY_CRASHLYTICS_HELPER_UUID", uuid)
                    .apply();
        }

        // These calls depend on enabled having been set just above. Crashlytics itself must also
        // already be initialised, or every tag is silently skipped.
        CrashlyticsHelper.setStringKey("UUID", uuid);
        CrashlyticsHelper.setUserId(uuid);

        CrashlyticsHelper.setStringKey("Package", AppInfo.packageName);
        CrashlyticsHelper.setStringKey("VersionCode", AppInfo.versionCode);
        CrashlyticsHelper.setStringKey("VersionString", AppInfo.versionString);

        CrashlyticsHelper.setStringKey("Build MANUFACTURER", Build.MANUFACTURER);
        CrashlyticsHelper.setStringKey("Build MODEL", Build.MODEL);
        CrashlyticsHelper.setStringKey("Build BRAND", Build.BRAND);
        CrashlyticsHelper.setStringKey("Build DEVICE", Build.DEVICE);
        CrashlyticsHelper.setStringKey("Build PRODUCT", Build.PRODUCT);
        CrashlyticsHelper.setStringKey("Build DISPLAY", Build.DISPLAY);
        CrashlyticsHelper.setStringKey("Build TAGS", Build.TAGS);

        CrashlyticsHelper.setStringKey("StartTime", DateFormats.dateTime.format(new Date()));
    }

    public static void report(Context context, Throwable t) {
        // The fallback to the stored context happens before the null check on t, but a null
        // throwable still returns without reporting anything.
        if (context == null && contextRef != null) {
            context = contextRef.get();
        }

        if (t == null) {
            return;
        }

        Logger.log("CrashlyticsHelper", "CrashlyticsHelper report: " + t.getClass().getName() + " " + t.getMessage(), t, false);

        // The details are logged before the exception, so they appear as breadcrumbs leading up to
        // it in the report.
        reportDetails(context);
        logException(t);
    }

    private static void reportDetails(Context context) {
        if (context == null && contextRef != null) {
            context = contextRef.get();
        }

        // Each section has its own try block, so a failure in one section logs a marker message
        // and the remaining sections still run.
        try {
            String deviceClockStr = DateFormats.clock.format(new Date());
            String timeZoneStr = TimeZone.getDefault().getDisplayName();
            String localeStr = Locale.getDefault().getDisplayName();

            CrashlyticsHelper.logMessage("Device Clock:   " + deviceClockStr);
            CrashlyticsHelper.logMessage("Time Zone:   " + timeZoneStr);
            CrashlyticsHelper.logMessage("Current Locale:   " + localeStr);
        }
        catch (Exception e) {
            CrashlyticsHelper.logMessage("TIME AND LOCALE REPORT FAILED");
            e.printStackTrace();
        }

        if (context != null) {
            String networkStr = null;
            try {
                networkStr = getNetworkType(context);
                CrashlyticsHelper.logMessage("Server Connection:   " + networkStr);
            }
            catch (Exception e) {
                CrashlyticsHelper.logMessage("NETWORK INFO REPORT FAILED");
                CrashlyticsHelper.logException(e);
            }

            CrashlyticsHelper.logMessage("Preferences:");
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                Map<String, ?> prefMap = prefs.getAll();
                // Each preference becomes one line, such as a boolean pref "x" set to true logged
                // as "x: [true] - (java.lang.Boolean)". Null values are labelled "null".
                for (Map.Entry<String, ?> entry : prefMap.entrySet()) {
                    String type = entry.getValue() == null ? "null" : entry.getValue().getClass().getName();
                    CrashlyticsHelper.logMessage(entry.getKey() + ": [" + entry.getValue() + "] - (" + type + ")");
                }
            }
            catch (Exception e) {
                CrashlyticsHelper.logMessage("PREFERENCES REPORT FAILED");
                CrashlyticsHelper.logException(e);
            }

            // The context, and then each of its support fragments that implements Refreshable, has
            // refresh called after the details are logged.
            if (context instanceof Refreshable) {
                ((Refreshable)context).refresh();
            }

            if (context instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
                if (fm != null) {
                    List<Fragment> fragments = fm.getFragments();
                    for (Fragment frag : fragments) {
                        if (frag instanceof Refreshable) {
                            ((Refreshable)frag).refresh();
                        }
                    }
                }
            }
        }
        else {
            CrashlyticsHelper.logMessage("Context Null");
        }
    }

    private static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // Returns the connected network's type name, such as "WIFI" or "MOBILE". It returns "none"
        // when there is no active network or it is not connected.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected()) ? activeNetworkInfo.getTypeName() : "none";
    }

    public static void logScreenView(String type, String identifier, boolean issueAnswerEvent, String title) {
        // When identifier is null, the type stands in for it. For example, type "Settings" with no
        // identifier is logged as "Settings".
        String idToUse = identifier != null ? identifier : type;
        CrashlyticsHelper.setStringKey("RBFragName", idToUse);
        CrashlyticsHelper.setStringKey("RBFragTitle", title);
        CrashlyticsHelper.setStringKey("RBFragStartTime", DateFormats.dateTime.format(new Date()));

        // The event goes straight to Answers and is not checked against isReady. The Title
        // attribute is added only for a non-null title.
        if (issueAnswerEvent) {
            CustomEvent event = new CustomEvent("ScreenView")
                    .putCustomAttribute("Name", idToUse);
            if (title != null) {
                event.putCustomAttribute("Title", title);
            }
            Answers.getInstance().logCustom(event);
        }
    }

}
