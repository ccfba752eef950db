/*
 * Asks devices on the local network for their registration details and passes each answer to
 * JavaScript. requestRegInfo sends the request text once to a local address and once to the
 * broadcast address, listens for replies and arms a one-shot timeout. Each reply cancels the
 * timeout and is returned as JSON holding the sender's ip with a port and its ssid. If no reply
 * arrives in time, the string timeout is returned instead. The callback is kept open so several
 * results can share it.
 */
package com.elreto.plugins.main.regconfig;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elreto.main.connect.UDPConnect;
import com.elreto.main.constant.SmartConfigConstant;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegConfigPlugin extends CordovaPlugin {
    public static final String TAG = "RegConfigPlugin";

    /**
     * Static flag set on every execute and cleared by the timeout task.
     */
    public static boolean run = true;

    private CallbackContext mCallbackContext;

    /**
     * Targets of each request in send order: the local address first, then broadcast.
     */
    private String[] ips = new String[]{SmartConfigConstant.LOCAL_ADDR, SmartConfigConstant.BROADCAST_ADDR};

    private UDPConnect mUDPConnect;
    private Timer opsTimeoutTimer;
    private TimerTask opsTimeoutTask;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mCallbackContext = null;
        mUDPConnect = new UDPConnect(SmartConfigConstant.SmartConfigType.REGCFG, mHandler);
        mUDPConnect.init(SmartConfigConstant.REG_UDPSendPort, SmartConfigConstant.REG_UDPRecvPort);
        mUDPConnect.setTimeout(SmartConfigConstant.REG_RECV_TIMEOUT);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // run and the callback are set before the action is checked, so even an unknown action
        // replaces the stored callback.
        run = true;
        mCallbackContext = callbackContext;
        if (action.equals("requestRegInfo")) {
            launchUDPEvent(ips, "requestRegInfo", SmartConfigConstant.REG_CFG_TIMEOUT);
        } else {
            return false;
        }
        return true;
    }

    private void launchUDPEvent(String[] ips, String info, int timeout) {
        mUDPConnect.recvData();
        // An earlier timer is cancelled first, so only the latest request can report timeout.
        if (opsTimeoutTimer != null) {
            opsTimeoutTimer.cancel();
        }
        opsTimeoutTimer = new Timer();
        opsTimeoutTask = new OpsTimerTask();
        opsTimeoutTimer.schedule(opsTimeoutTask, timeout);
        for (int i = 0; i < ips.length; i++) {
            mUDPConnect.sendData(ips[i], info);
        }
    }

    /**
     * keepCallback lets one JavaScript callback receive every reply and the timeout; nothing is
     * sent before execute stores a callback.
     */
    private void sendConfigStateBack(String state) {
        if (mCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, state);
            pluginResult.setKeepCallback(true);
            mCallbackContext.sendPluginResult(pluginResult);
        }
    }

    private class OpsTimerTask extends TimerTask {
        @Override
        public void run() {
            opsTimeoutTimer.cancel();
            run = false;
            sendConfigStateBack("timeout");
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any reply cancels the timeout, so no timeout string follows the first answer; later
            // replies are still forwarded.
            opsTimeoutTimer.cancel();
            Bundle bundle = msg.getData();
            String ip = bundle.getString("ip");
            String ssid = bundle.getString("ssid");
            JSONObject object = null;
            try {
                object = new JSONObject();
                // The port depends on the sender: a reply from LOCAL_ADDR gets :80 and any other
                // sender gets :2890.
                if (ip.equals(SmartConfigConstant.LOCAL_ADDR)) {
                    object.put("ip", ip + ":80");
                } else {
                    object.put("ip", ip + ":2890");
                }
                object.put("ssid", ssid);
                sendConfigStateBack(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
