// Stand-in for the OPPO push SDK's callback.
package com.coloros.mcssdk.callback;

public interface PushCallback {
    void onRegister(int code, String msg);

    void onUnRegister(int code);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onSetPushTime(int code, String message);
}
