/*
 * Formats millisecond timestamps as local date or date-time strings; each call builds its own
 * SimpleDateFormat, so callers on different threads never share one.
 */
package com.calroro.camplayer.base;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraTools {
    public static String sdfTimeDay(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    public static String sdfTimeSec(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }
}
