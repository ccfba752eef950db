/*
 * Runs only the UDP phase of provisioning. execute("smartConfig") parses the ids from one info
 * argument, starts listening through UDPConnect, and launches a thread that broadcasts the encoded
 * ids once per second while the static run flag stays true. Device replies come back through
 * mHandler and report 0 to the kept JavaScript callback unless the caller cancelled. Unlike
 * SmartConfigPlugin, there is no Esptouch step, no timer and no process state.
 */
package com.elreto.plugins.main.sysconfig;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.elreto.main.connect.UDPConnect;
import com.elreto.main.constant.SmartConfigConstant;
import com.elreto.main.log.SmartLog;
import com.elreto.main.util.LightUpScreenUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SysConfigPlugin extends CordovaPlugin {

    public String TAG = "SysConfigPlugin";
    /**
     * Static flag polled by the send loop; stopSysConfig or a device reply clears it, since this
     * path has no timer.
     */
    public static volatile boolean run = false;
    private CallbackContext mSysConfigCallbackContext;
    private boolean isCanceled;
    private UDPConnect mUDPConnect;

    private static String apUid;
    private static String apHid;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String info = (String) msg.obj;
            if (info.equals("success")||info.equals("shutdown")
                    ||info.equals("addok")){
                // There is no timeout flag here, so only cancellation suppresses the success
                // report.
                if (!isCanceled){
                    sendConfigStateBack(0);
                }
            }
        }
    };

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        //提前初始化屏幕保活工具类
        LightUpScreenUtil.init(cordova.getActivity());
        mSysConfigCallbackContext = null;
        mUDPConnect = new UDPConnect(SmartConfigConstant.SmartConfigType.SYSCFG, mHandler);
        mUDPConnect.init(SmartConfigConstant.UDPSendPort, SmartConfigConstant.UDPRecvPort);
        // A fixed value is set once, since there is no Esptouch time to subtract.
        mUDPConnect.setTimeout(0);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("smartConfig")) {
            SmartLog.logi(TAG,"SysConfigPlugin aaa");
            run = true;
            isCanceled = false;
            mSysConfigCallbackContext = callbackContext;
            // Here info is the first argument, not the third; for example, "5-a-7" gives apUid "5"
            // and apHid "7". Fewer than three dash parts throws ArrayIndexOutOfBoundsException.
            String info = args.getString(0);

            String[] infoSplit = info.split("-");
            SysConfigPlugin.apUid = infoSplit[0];
            SysConfigPlugin.apHid = infoSplit[2];

            launchUDPTask();
        } else if (action.equals("stopSmartConfig")){
            SmartLog.logi(TAG,"SysConfigPlugin bbb");
            stopSysConfig();
        } else{
            return false;
        }
        return true;
    }

    /**
     * Clearing run ends the send loop within about a second; there is no timer to cancel.
     */
    private void stopSysConfig() {
        isCanceled = true;
        run = false;
        mUDPConnect.stopUDPEvent();
    }

    private void sendConfigStateBack(int state) {
        if (mSysConfigCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, state);
            pluginResult.setKeepCallback(true);
            mSysConfigCallbackContext.sendPluginResult(pluginResult);
        }
    }

    private void launchUDPTask() {
        // Listening starts before the send thread sends its first broadcast.
        mUDPConnect.recvData();
        new Thread(mSendData).start();
    }

    private Runnable mSendData = new Runnable() {
        @Override
        public void run() {
            try {
                // Each call to launchUDPTask starts another thread; every thread polls the same
                // static flag.
                while(SysConfigPlugin.run) {
                    LightUpScreenUtil.postponeScreenSleep();
                    mUDPConnect.sendData(SmartConfigConstant.BROADCAST_ADDR,genFormattedInfo());
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    private String genFormattedInfo() {
        // Uses the same encoding as SmartConfigPlugin; for example, apHid "7" and apUid "5" become
        // 0xaabbccda and 0xaabbccd8, giving "smarthic:aabbccdaaabbccd8".
        int hicid = Integer.valueOf(apHid).intValue();
        int uid = Integer.valueOf(apUid).intValue();
        hicid = hicid ^ 0xaabbccdd;
        uid = uid ^ 0xaabbccdd;

        String hic_info = String.format("%08x",hicid);
        String uid_info = String.format("%08x",uid);
        String info = "smarthic:" + hic_info + uid_info;
        return info;
    }

}
