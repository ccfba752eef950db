// Stand-in for the OPPO push SDK's empty callback to extend.
package com.coloros.mcssdk.callback;

public class PushAdapter implements PushCallback {
    public void onRegister(int code, String msg) {}

    public void onUnRegister(int code) {}

    public void onGetPushStatus(int code, int status) {}

    public void onGetNotificationStatus(int code, int status) {}

    public void onSetPushTime(int code, String message) {}
}
