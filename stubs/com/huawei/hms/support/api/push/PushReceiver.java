// Stand-in for the Huawei push service's receiver base (the service can't be had): hands the broadcast a run (or
// XGPushManager) sends to the callback the app overrides. REGISTRATION with extra device_token -> onToken;
// RECEIVE with extra msg_data (bytes) -> onPushMsg; CLICK with extra pushMsg -> onEvent(NOTIFICATION_OPENED).
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    public enum Event { NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = intent.getAction();
        if ("com.huawei.android.push.intent.REGISTRATION".equals(action)) {
            onToken(context, extras.getString("device_token"), extras);
        } else if ("com.huawei.android.push.intent.RECEIVE".equals(action)) {
            onPushMsg(context, extras.getByteArray("msg_data"), extras);
        } else if ("com.huawei.android.push.intent.CLICK".equals(action)) {
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        }
    }

    public void onPushState(Context context, boolean pushState) {}

    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    public void onToken(Context context, String token) {}

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return true;
    }

    public void onPushMsg(Context context, byte[] msg, String extra) {}

    public void onEvent(Context context, Event event, Bundle extras) {}
}
