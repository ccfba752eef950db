// Stand-in for the Tencent XG push SDK's registration (the push service can't be had): registering issues a token
// and answers through the app's own receivers, as the SDK's service would, by broadcasts inside the app.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context) {
        String brand = Build.MANUFACTURER;
        if (XGPushConfig.otherPush) {
            if ("Xiaomi".equalsIgnoreCase(brand) && XGPushConfig.miPushAppId != null) {
                MiPushClient.registerPush(context, XGPushConfig.miPushAppId, XGPushConfig.miPushAppKey);
            } else if ("Huawei".equalsIgnoreCase(brand)) {
                send(context, new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("device_token", newToken()));
            } else if ("Meizu".equalsIgnoreCase(brand) && XGPushConfig.mzPushAppId != null) {
                send(context, new Intent("com.meizu.flyme.push.intent.REGISTER.FEEDBACK").putExtra("pushId", newToken()));
            }
        }
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // No accessId extra is sent, so the register result's getAccessId gives 0 here. The XG SDK
        // gives the app's access id.
        send(context, feedback(XGPushBaseReceiver.TYPE_REGISTER).putExtra("token", newToken()).putExtra("deviceId", deviceId));
    }

    public static void unregisterPush(Context context) {
        send(context, feedback(XGPushBaseReceiver.TYPE_UNREGISTER));
    }

    private static Intent feedback(int type) {
        return new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra("type", type).putExtra("code", XGPushBaseReceiver.SUCCESS);
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
