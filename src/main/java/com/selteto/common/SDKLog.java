/*
 * Static logger that writes to the Android log under a "Native-"-prefixed tag and mirrors messages
 * to an optional listener, all filtered by one global level.
 */
package com.selteto.common;

import android.util.Log;

/**
 * 日志打印
 */
public class SDKLog {
    /**
     * Starts at 0, so nothing is logged until setLevel is called; each level also enables every
     * lower one.
     */
    private static int mLevel;
    private static final String TAG = "Native-";
    private static LogListener mLogListener;

    public static void setLevel(int level) {
        // Clamps to 0..5, so 7 becomes 5 and -2 becomes 0.
        mLevel = level > 5 ? 5 : Math.max(level, 0);
    }

    public static int getLevel() {
        return mLevel;
    }

    public static void setLogListener(LogListener listener) {
        mLogListener = listener;
    }

    /**
     * Error level
     */
    public static void e(String module, String outputString) {
        if (mLevel >= 1) {
            Log.e(TAG + module, outputString);
            if (mLogListener != null) {
                // The listener gets tag and message joined, as in "Native-Module: text", only
                // after the level check passed.
                mLogListener.e(TAG + module + ": " + outputString);
            }
        }
    }

    /**
     * Warn level
     */
    public static void w(String module, String outputString) {
        if (mLevel >= 2) {
            Log.w(TAG + module, outputString);
            if (mLogListener != null) {
                mLogListener.w(TAG + module + ": " + outputString);
            }
        }
    }

    /**
     * Info level
     */
    public static void i(String module, String outputString) {
        if (mLevel >= 3) {
            Log.i(TAG + module, outputString);
            if (mLogListener != null) {
                mLogListener.i(TAG + module + ": " + outputString);
            }
        }
    }

    /**
     * Debug level
     */
    public static void d(String outputString) {
        if (mLevel >= 4) {
            // Debug and verbose calls take no module and use the bare prefix as their tag.
            Log.d(TAG, outputString);
            if (mLogListener != null) {
                mLogListener.d(outputString);
            }
        }
    }

    /**
     * Verbose level
     */
    public static void v(String outputString) {
        if (mLevel == 5) {
            // Verbose output needs the level to be exactly 5 and is never sent to the listener.
            Log.v(TAG, outputString);
        }
    }
}
