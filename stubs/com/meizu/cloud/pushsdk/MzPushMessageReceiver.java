// Stand-in for the Meizu push SDK's receiver base (the push service can't be had): hands the broadcast a run (or
// XGPushManager) sends to the callback the app overrides. REGISTER.FEEDBACK with extra pushId -> onRegister and
// onRegisterStatus; UNREGISTER.FEEDBACK with extra success -> onUnRegister and onUnRegisterStatus; MESSAGE with
// extra method "arrived" / "clicked" / "deleted" (title, selfDefine) -> the notification callbacks, else
// message (+ extra) -> onMessage.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.meizu.flyme.push.intent.REGISTER.FEEDBACK".equals(action)) {
            String pushId = intent.getStringExtra("pushId");
            onRegister(context, pushId);
            onRegisterStatus(context, new RegisterStatus(pushId));
        } else if ("com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK".equals(action)) {
            boolean success = intent.getBooleanExtra("success", false);
            onUnRegister(context, success);
            onUnRegisterStatus(context, new UnRegisterStatus(success));
        } else {
            String method = String.valueOf(intent.getStringExtra("method"));
            MzPushMessage message = new MzPushMessage(intent.getStringExtra("title"), intent.getStringExtra("selfDefine"));
            if (method.equals("arrived")) {
                onNotificationArrived(context, message);
            } else if (method.equals("clicked")) {
                onNotificationClicked(context, message);
            } else if (method.equals("deleted")) {
                onNotificationDeleted(context, message);
            } else if (intent.hasExtra("extra")) {
                onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("extra"));
            } else {
                onMessage(context, intent.getStringExtra("message"));
            }
        }
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onMessage(Context context, String message);

    public abstract void onMessage(Context context, String message, String platformExtra);

    public abstract void onUnRegister(Context context, boolean result);

    /**
     * No broadcast leads here, nor to onSubTagsStatus or onSubAliasStatus, in this stub. The Meizu
     * SDK calls them with the results of push switch, tag and alias requests.
     */
    public abstract void onPushStatus(Context context, PushSwitchStatus status);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public abstract void onNotificationArrived(Context context, MzPushMessage mzPushMessage);

    public abstract void onNotificationClicked(Context context, MzPushMessage mzPushMessage);

    public abstract void onNotificationDeleted(Context context, MzPushMessage mzPushMessage);
}
