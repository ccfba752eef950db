// Stand-in for the Tencent XG push SDK's receiver base: hands the broadcast a run (or XGPushManager) sends to the
// callback the app overrides. PUSH_MESSAGE: extras title, content, custom -> onTextMessage. FEEDBACK: extra type
// (1 register, 2 unregister, 3 tag set, 4 tag deleted, 5 notification clicked/cleared, 6 notification shown),
// code (error code), token, deviceId, accessId (long), tag, custom, action (clicked type).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final int SUCCESS = 0;
    static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final int TYPE_REGISTER = 1, TYPE_UNREGISTER = 2, TYPE_SET_TAG = 3, TYPE_DELETE_TAG = 4, TYPE_CLICKED = 5, TYPE_SHOWED = 6;

    @Override
    public final void onReceive(Context context, Intent intent) {
        String custom = intent.getStringExtra("custom");
        if (!ACTION_FEEDBACK.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"), intent.getStringExtra("content"), custom));
            return;
        }
        int code = intent.getIntExtra("code", SUCCESS);
        switch (intent.getIntExtra("type", 0)) {
            case TYPE_REGISTER:
                onRegisterResult(context, code, new XGPushRegisterResult(intent.getStringExtra("token"),
                        intent.getLongExtra("accessId", 0), intent.getStringExtra("deviceId")));
                break;
            case TYPE_UNREGISTER: onUnregisterResult(context, code); break;
            case TYPE_SET_TAG: onSetTagResult(context, code, intent.getStringExtra("tag")); break;
            case TYPE_DELETE_TAG: onDeleteTagResult(context, code, intent.getStringExtra("tag")); break;
            case TYPE_CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult(intent.getLongExtra("action", 0), custom));
                break;
            case TYPE_SHOWED: onNotifactionShowedResult(context, new XGPushShowedResult(custom)); break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedResult);
}
