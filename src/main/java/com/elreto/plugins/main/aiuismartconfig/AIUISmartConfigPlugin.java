/*
 * Cordova plugin that configures a device's Wi-Fi in two phases and reports progress to one kept
 * JavaScript callback. The smartConfig action starts a SendThread with the network name and
 * password while SmartConfigClient waits for a NotifyMessage. When one arrives, sending stops and
 * launchUDPTask switches process to "udpBroadcast", starts UDP receiving, arms a timeout Timer and
 * broadcasts an encoded id string every second. Replies from UDPConnect reach mHandler: state 0 is
 * reported on a success reply and 2 on a timeout.
 */
package com.elreto.plugins.main.aiuismartconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.smartconfig.client.SmartConfigClient;
import com.iflytek.smartconfig.listener.RecvListener;
import com.iflytek.smartconfig.message.NotifyMessage;
import com.elreto.main.connect.SendThread;
import com.elreto.main.connect.UDPConnect;
import com.elreto.main.constant.SmartConfigConstant;
import com.elreto.main.util.LightUpScreenUtil;
import com.elreto.main.util.NetWorkUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Action
 * （1）：smartConfig（发送wifi信息进行配网，成功后广播设备信息）
 *
 * （2）：stopSmartConfig（停止配网）
 *
 */

public class AIUISmartConfigPlugin extends CordovaPlugin{

    public static final String TAG = "AIUISmartConfigPlugin";

    private static String apHid;
    private static String apUid;
    private SendThread mSendThread;
    private Context mContext;

    private Timer opsTimeoutTimer;
    private TimerTask opsTimeoutTask;

    private CallbackContext mAIUIConfigCallbackContext;

    private UDPConnect mUDPConnect;

    private boolean isTimedOut;
    private boolean isCanceled;
    private String process = "";
    /**
     * Volatile because the broadcast thread reads it while the main and timer threads clear it;
     * static, so it is shared by every instance.
     */
    public static volatile boolean run;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        LightUpScreenUtil.init(cordova.getActivity());

        mContext = cordova.getActivity();
        mAIUIConfigCallbackContext = null;

        // mHandler is already built here, since field initializers run before initialize, so
        // UDPConnect gets a live handler for its replies.
        mUDPConnect = new UDPConnect(SmartConfigConstant.SmartConfigType.AIUISMARTCFG, mHandler);
        mUDPConnect.init(SmartConfigConstant.UDPSendPort, SmartConfigConstant.UDPRecvPort);
        mUDPConnect.setTimeout(SmartConfigConstant.AIUI_RECV_TIMEOUT);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(action.equals("smartConfig")) {
            run = true;
            isCanceled = false;
            isTimedOut = false;
            process = "smartConfig";

            mAIUIConfigCallbackContext = callbackContext;

            String ssid = args.getString(0);
            String password = args.getString(1);
            // The third argument needs at least three dash-separated parts: "12-x-34" gives uid 12
            // and hid 34, and the middle part is ignored. Fewer parts throw
            // ArrayIndexOutOfBoundsException.
            String[] infoSplit = args.getString(2).split("-");
            apUid = infoSplit[0];
            apHid = infoSplit[2];

            smartConfig(ssid, password, apUid, apHid, callbackContext);

        } else if (action.equals("stopSmartConfig")){
            stopSmartConfig();
        }else {
            return false;
        }
        return true;
    }

    private void smartConfig(String ssid, String password, String uid, String hid, CallbackContext callbackContext) {
        int localIP = NetWorkUtil.getLocalIP(mContext);

        SmartConfigClient.setPacketInterval(SmartConfigConstant.SMARTCFG_PACKET_INTERVAL);
        SmartConfigClient.setRecvTimeOut(SmartConfigConstant.SMART_CFG_TIMEOUT);

        startSendAndListen(ssid, password, localIP);
    }

    private void stopSmartConfig(){
        // Before any smartConfig, process is empty, so only the cancel flag is set.
        isCanceled = true;
        if (process.equals("smartConfig")) {
            stopSendAndListen();
        } else if (process.equals("udpBroadcast")) {
            run = false;
            mUDPConnect.stopUDPEvent();
            opsTimeoutTimer.cancel();
        }
    }

    private void sendConfigStateBack(int state) {
        if( mAIUIConfigCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, state);
            // Kept so later states can still reach the same JavaScript callback.
            pluginResult.setKeepCallback(true);
            mAIUIConfigCallbackContext.sendPluginResult(pluginResult);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String info = (String)msg.obj;
            if (info.equals("success") || info.equals("shutdown") || info.equals("addok")) {
                opsTimeoutTimer.cancel();
                // A reply that comes after a stop or timeout, or outside the broadcast phase,
                // reports nothing.
                if (!isCanceled && !isTimedOut && process.equals("udpBroadcast")) {
                    sendConfigStateBack(0);
                }
            }
        }
    };

    private class OpsTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread. Setting isTimedOut keeps any later success reply from
            // being reported, and clearing run ends the broadcast loop.
            opsTimeoutTimer.cancel();
            isTimedOut = true;
            run = false;
            sendConfigStateBack(2);
        }
    }

    // create and start the thread, listener is also started in this part.
    private void startSendAndListen(String ssid, String password, int ip) {

        // A second smartConfig while a SendThread is running keeps the old thread and listener,
        // though the new callback has already replaced the old one.
        if(this.mSendThread == null) {
            this.mSendThread = new SendThread(ssid, password, ip);
            this.mSendThread.start();
            SmartConfigClient.startListen(mRecvListener);
        }
    }

    //结束线程和结束监听
    private void stopSendAndListen() {
        if(this.mSendThread != null) {

            this.mSendThread.stopRun();
            // Cleared so the next smartConfig can start a fresh thread.
            this.mSendThread = null;
            SmartConfigClient.stopListen();
        }
    }

    private String genFormattedInfo() {

        // Each id is parsed as a decimal int, XORed with 0xaabbccdd and printed as eight hex
        // digits; hid 1 and uid 2 give "smarthic:aabbccdcaabbccdf". Non-numeric ids throw
        // NumberFormatException.
        int hicid = 0xaabbccdd ^ Integer.valueOf(apHid);
        int uid = 0xaabbccdd ^ Integer.valueOf(apUid);
        String hic_info = String.format("%08x", hicid);
        String uid_info = String.format("%08x", uid);
        String info = "smarthic:"+ hic_info  + uid_info;
        return info;
    }

    private RecvListener mRecvListener = new RecvListener() {
        @Override
        public void onError(int code) {
            // Stops sending and listening without sending any state back.
            stopSendAndListen();
        }

        @Override
        public void onReceived(NotifyMessage msg) {
            stopSendAndListen();
            launchUDPTask();
        }

        @Override
        public void onReceiveTimeOut() {
            stopSendAndListen();
            sendConfigStateBack(2);
        }

    };

    private void launchUDPTask() {

        process = "udpBroadcast";

        mUDPConnect.recvData();

        // Cancels a timer left from an earlier run, so only one timeout stays pending.
        if (opsTimeoutTimer != null) {
            opsTimeoutTimer.cancel();
        }
        opsTimeoutTimer = new Timer();
        opsTimeoutTask = new OpsTimerTask();
        opsTimeoutTimer.schedule(opsTimeoutTask, SmartConfigConstant.AIUI_SMART_CFG_TIMEOUT);
        new Thread(mSendData).start();
    }

    private Runnable mSendData = new Runnable() {

        @Override
        public void run() {

            try {
                while(AIUISmartConfigPlugin.run) {
                    // Called each second; each call holds the screen awake for the system sleep
                    // time again.
                    LightUpScreenUtil.postponeScreenSleep();
                    mUDPConnect.sendData(SmartConfigConstant.BROADCAST_ADDR, genFormattedInfo());
                    // The flag is checked once a second, so the loop may end up to a second after
                    // run is cleared.
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };
}
