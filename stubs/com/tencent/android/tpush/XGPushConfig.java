// Stand-in for the Tencent XG push SDK's settings (the SDK can't be had): keeps what the app sets for XGPushManager.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug, otherPush;
    static String miPushAppId, miPushAppKey, mzPushAppId, mzPushAppKey;

    /**
     * This stub only stores the flag. The XG SDK uses it to turn on its debug logging.
     */
    public static void enableDebug(Context context, boolean enable) { debug = enable; }

    public static void setMiPushAppId(Context context, String appId) { miPushAppId = appId; }

    public static void setMiPushAppKey(Context context, String appKey) { miPushAppKey = appKey; }

    public static void setMzPushAppId(Context context, String appId) { mzPushAppId = appId; }

    public static void setMzPushAppKey(Context context, String appKey) { mzPushAppKey = appKey; }

    /** With other push on, a Xiaomi, Huawei or Meizu phone registers through its maker's channel too. */
    public static void enableOtherPush(Context context, boolean enable) { otherPush = enable; }
}
