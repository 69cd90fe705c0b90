/*
 * Keeps one default tag and a level set by init, and writes each message to android.util.Log at
 * the level its method names. Calls are forwarded to CrashlyticsHelper only when their report flag
 * asks for it, or when the method always reports.
 */
package com.zenrirex.util;

import android.content.Context;
import android.util.Log;

/**
 * Static logging front end: writes to android.util.Log under one tag and, once init has asked for
 * it, passes exceptions and flagged messages to CrashlyticsHelper.
 */
public class Logger {

    private static String tag = "Logger";
    private static int logLevel = 0;

    /**
     * Until init runs, the default tag is "Logger" and the level is 0; CrashlyticsHelper is
     * initialized only when crashlytics is true.
     */
    public static void init(Context context, String logTag, int level, boolean crashlytics) {
        tag = logTag;
        logLevel = level;
        if (crashlytics) {
            CrashlyticsHelper.init(context);
        }
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void log(String msg) {
        Log.i(tag, msg);
    }

    public static void log(String logTag, String msg) {
        Log.i(logTag, msg);
    }

    public static void log(String logTag, String msg, Throwable t, boolean report) {
        Log.i(logTag, msg, t);
        if (report) {
            CrashlyticsHelper.logException(t);
        }
    }

    public static void d(String logTag, String msg) {
        Log.d(logTag, msg);
    }

    public static void debug(String logTag, String msg) {
        Log.d(logTag, msg);
    }

    /**
     * Like the other error and logException overloads, this one always reports; t must not be
     * null, because its message is read here.
     */
    public static void error(String logTag, Throwable t) {
        logError(logTag, t.getMessage(), t, true);
    }

    public static void error(String logTag, String msg, Throwable t) {
        logError(logTag, msg, t, true);
    }

    public static void logException(Throwable t) {
        logError(tag, t.getMessage(), t, true);
    }

    public static void logException(String logTag, Throwable t) {
        logError(logTag, t.getMessage(), t, true);
    }

    public static void logWarning(String msg) {
        Log.w(tag, msg);
    }

    public static void logWarning(String logTag, String msg, Throwable t) {
        Log.w(logTag, msg, t);
    }

    public static void logError(String logTag, String msg, Throwable t, boolean report) {
        Log.e(logTag, msg, t);
        // A null throwable is still written to the log but is never reported.
        if (report && t != null) {
            CrashlyticsHelper.logException(t);
        }
    }

    public static void logMessage(String logTag, String msg, boolean report) {
        Log.i(logTag, msg);
        if (report) {
            // The tag is folded into the reported text: tag "Zmanim" with msg "loaded" is reported
            // as "Zmanim: loaded".
            CrashlyticsHelper.logMessage(logTag + ": " + msg);
        }
    }
}
