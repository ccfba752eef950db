// Stand-in for the Xiaomi push SDK's client (the push service can't be had): registering issues a registration id
// and answers through the app's own PushMessageReceiver by a broadcast inside the app, as the SDK's service would.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    public static void registerPush(Context context, String appId, String appKey) {
        ArrayList<String> args = new ArrayList<>();
        // The id is a local random UUID, always reported as SUCCESS; the SDK gets it from Xiaomi's
        // push server.
        args.add(UUID.randomUUID().toString().replace("-", ""));
        context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                .putExtra("command", COMMAND_REGISTER).putExtra("code", ErrorCode.SUCCESS).putStringArrayListExtra("args", args));
    }
}
