/*
 * Writes debug-level lines under one shared tag, each prefixed with the caller's tag.
 */
package com.ixvilia.widget;

import android.util.Log;

// SDK 日志
public class Logger {
    private static final String TAG = "ixvilia";

    public static void log(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }
}
