/*
 * Stateless helpers for null-tolerant equality, string joining, truth-like strings, collection
 * size, network state, dp-to-pixel rounding and emulator detection.
 */
package com.zenrirex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import java.util.Collection;

public class MiscUtils {

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        // Any exception from the connectivity lookup is reported as not connected.
        try {
        ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            return (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected());
        }
        catch (Exception ignored) { }
        return false;
    }

    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public static boolean areEqual(Object obj1, Object obj2) {
        // Two nulls count as unequal here, so a null never matches anything.
        return areEqual(obj1, obj2, false);
    }

    public static boolean areEqual(Object obj1, Object obj2, boolean nullsAreEqual) {
        boolean equal;
        if (obj1 == null && obj2 == null) {
            equal = nullsAreEqual;
        }
        else {
            equal = obj1 != null && obj2 != null && obj1.equals(obj2);
        }
        return equal;
    }

    public static String join(Iterable<String> iterable, String joinStr) {
        if (iterable == null) {
            return null;
        }

        String str = "";
        for (String s : iterable) {
            // The separator is added only once the result is non-empty. So ["", "a"] joined with
            // "," gives "a", and an empty iterable gives "".
            if (str.length() > 0) {
                str += joinStr;
            }
            str += s;
        }
        return str;
    }

    public static boolean isEmulator() {
        return areEqual(Build.MANUFACTURER, "Genymotion") || areEqual(Build.HOST, "buildbot.soft.genymobile.com");
    }

    public static int sizeOf(Collection collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isTrue(String str) {
        if (str == null) {
            return false;
        }

        // Unlike ContentValuesWrapper.getBoolean, this match ignores case and also accepts "yes".
        return str.equalsIgnoreCase("Y") ||
               str.equalsIgnoreCase("1") ||
               str.equalsIgnoreCase("true") ||
               str.equalsIgnoreCase("yes");
    }
}
