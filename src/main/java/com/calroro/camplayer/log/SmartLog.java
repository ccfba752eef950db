/*
 * Thin static wrappers that pass tag and message straight to android.util.Log at info, debug and
 * verbose levels.
 */
package com.calroro.camplayer.log;

import android.util.Log;

public class SmartLog {
    public static void logi(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logv(String tag, String msg) {
        Log.v(tag, msg);
    }
}
