// Stand-in for the Xiaomi push SDK's receiver base: hands the broadcast a run (or MiPushClient) sends to the callback
// the app overrides. RECEIVE_MESSAGE with extra command (+ code long, args string list) -> a command result
// (onReceiveRegisterResult too for "register"); else extra content -> onNotificationMessageClicked when extra
// notified is true, onReceivePassThroughMessage when not. MESSAGE_ARRIVED with content -> onNotificationMessageArrived.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command != null) {
            ArrayList<String> args = intent.getStringArrayListExtra("args");
            MiPushCommandMessage message = new MiPushCommandMessage(command, intent.getLongExtra("code", ErrorCode.SUCCESS),
                    args != null ? args : new ArrayList<String>());
            if (MiPushClient.COMMAND_REGISTER.equals(command)) {
                onReceiveRegisterResult(context, message);
            }
            onCommandResult(context, message);
            return;
        }
        boolean notified = intent.getBooleanExtra("notified", false);
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"), notified);
        if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (notified) {
            onNotificationMessageClicked(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);
}
