package com.rallezo.pocketplayer.common;

import android.util.Log;

public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Debug output only while {@link DebugMode#debug} is on.
     */
    public static void d(String tag, String msg) {
        if (DebugMode.debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
