/*
 * Wraps one shared Vibrator system service. init must run before vibrate or vibrateCancel, which
 * call the stored service directly.
 */
package com.elreto.main.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Provides access to the phone's vibration hardware.
 * @See Context.getSystemService
 *@requires permission android.Manifest.permission VIBRATE
 */
public class VibrateUtil {

    private static Vibrator mVibrator;

    public static void init(Context context){
        // Later calls keep the first service and ignore the new context.
        if(mVibrator == null){
            mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    /**
     * 震动 milliseconds 毫秒
     * @param milliseconds 震动多少毫秒
     */
    public static void vibrate(long milliseconds){
        mVibrator.vibrate(milliseconds);
    }

    /**
     * 有规律地震动
     * @param pattern array containing pairs of times for vibrates and sleeps
     * @param repeat  starting point in the pattern to repeat
     */
    public static void vibrate(long[] pattern, int repeat ){
        mVibrator.vibrate(pattern, repeat);
    }

    /**
     * Stops whatever vibration is running, including a repeating pattern started above.
     */
    public static void vibrateCancel(){
        mVibrator.cancel();
    }
}
