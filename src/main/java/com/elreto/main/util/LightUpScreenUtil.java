/*
 * Keeps one shared wake lock that turns the screen on brightly. init must run first, because the
 * other methods use the static manager, lock and context it sets.
 */
package com.elreto.main.util;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * 用于唤醒屏幕，或者阻止屏幕进入休眠状态
 */
public class LightUpScreenUtil {

    private static PowerManager mPowerManager;
    private static PowerManager.WakeLock mWakeLock;
    private static Context mContext;

    public static void init(Context context) {

        mContext = context;
        // Only the first call creates the manager and lock; later calls just replace the stored
        // context.
        if (mPowerManager == null) {
            mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = mPowerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "CalroroLightUp");
        }
    }

    // 屏幕熄灭时点亮屏幕3秒
    public static void wakeUpAndUnlock() {
        boolean screenOn = mPowerManager.isScreenOn();
        if (!screenOn) {
            mWakeLock.acquire();
            // Posts the release 3000 ms later to the Looper of the calling thread, so this must be
            // called from a thread that has one.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWakeLock.release();
                }
            }, 3000);
        }
    }

    // 按系统休眠时间推迟屏幕休眠
    public static void postponeScreenSleep() {
        try {
            int sleepTime = Settings.System.getInt(mContext.getContentResolver(), "screen_off_timeout");
            mWakeLock.acquire(sleepTime);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }
}
