/*
 * Prepares native services when the Cordova plugin loads: it checks for an app update using the
 * host activity, starts the camera SDK, and empties the shared camera list so a session starts
 * without stale entries. JavaScript calls are accepted under any action name but do nothing.
 */
package com.elreto.plugins.main.caminit;

import android.content.Context;

import com.hichip.sdk.HiChipSDK;
import com.elreto.main.update.UpdateManager;
import com.calroro.camplayer.constant.PlayerConstant;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CaminitPlugin extends CordovaPlugin {
    private Context context;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        context = cordova.getActivity();
        UpdateManager um = new UpdateManager(context);
        um.checkUpdateInfo();
        initSDK();
        // Cleared after SDK init is requested, so any earlier camera entries are dropped on each
        // plugin load.
        PlayerConstant.CameraList.clear();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returns true for every action and never uses the callback, so a JavaScript caller
        // receives neither a success nor an error result.
        return true;
    }

    private void initSDK() {
        // Both callbacks are empty, so the SDK start result is neither logged nor reported.
        HiChipSDK.init(new HiChipSDK.HiChipInitCallback() {
            @Override
            public void onSuccess(int arg0, int arg1) {
            }

            @Override
            public void onFali(int arg0, int arg1) {
            }
        });
    }
}
