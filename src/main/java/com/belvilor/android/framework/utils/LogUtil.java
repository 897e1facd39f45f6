/*
 * Sends messages to Android's log under one tag, Config.LOG_TAG, and does nothing while
 * Config.LOG_CLOSED is set. Each level method funnels into log, and a failure inside logging is
 * reported with Log.e instead of being rethrown.
 */
package com.belvilor.android.framework.utils;

import android.util.Log;

import com.belvilor.android.framework.Config;

public class LogUtil {
    public static void d(String msg) {
        d(null, msg);
    }

    public static void d(Throwable tr, String msg) {
        if (Config.LOG_CLOSED) return;
        try {
            log(Log.DEBUG, msg, tr);
        } catch (final Exception e) {
            Log.e(Config.LOG_TAG, "Failed to d: " + e.getMessage());
        }
    }

    /**
     * tr must be non-null, since its message becomes the log text.
     */
    public static void e(Throwable tr) {
        e(tr, tr.getMessage());
    }

    public static void e(Throwable tr, String msg) {
        if (Config.LOG_CLOSED) return;
        try {
            log(Log.ERROR, msg, tr);
        } catch (final Exception e) {
            Log.e(Config.LOG_TAG, "Failed to e: " + e.getMessage());
        }
    }

    public static void i(String msg) {
        if (Config.LOG_CLOSED) return;
        try {
            log(Log.INFO, msg, null);
        } catch (final Exception e) {
            e(e);
        }
    }

    public static void log(int level, String msg, Throwable tr) {
        if (Config.LOG_CLOSED) return;
        try {
            // The stack trace is appended directly after msg with no separator, and a null msg
            // prints as the word null.
            Log.println(level, Config.LOG_TAG, msg + ((tr == null) ? "" : Log.getStackTraceString(tr)));
        } catch (final Exception e) {
            Log.e(Config.LOG_TAG, "Failed to log: " + e.getMessage());
        }
    }
}
