// Stand-in for the OPPO push SDK's manager (the push service can't be had): registering answers the callback with
// a new register id, or a failure code when the key or secret is missing.
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() { return INSTANCE; }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            callback.onRegister(-1, "missing app key or secret");
        } else {
            callback.onRegister(0, UUID.randomUUID().toString().replace("-", ""));
        }
    }
}
