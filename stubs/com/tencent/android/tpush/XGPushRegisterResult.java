// Stand-in for the Tencent XG push SDK's registration result.
package com.tencent.android.tpush;

/**
 * Lacks the SDK class's getAccount and getTicket.
 */
public class XGPushRegisterResult {
    private final String token, deviceId;
    private final long accessId;

    XGPushRegisterResult(String token, long accessId, String deviceId) {
        this.token = token;
        this.accessId = accessId;
        this.deviceId = deviceId;
    }

    public String getToken() { return token; }

    public long getAccessId() { return accessId; }

    public String getDeviceId() { return deviceId; }
}
