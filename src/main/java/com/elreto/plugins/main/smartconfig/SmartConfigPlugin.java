/*
 * Provisions a device over Wi-Fi in two phases for a Cordova JavaScript caller.
 * execute("smartConfig") runs an Esptouch broadcast of the network credentials on an AsyncTask.
 * When the library reports a device through mIEsptouchListener, the plugin switches to a UDP
 * phase: it broadcasts an encoded id string every second and listens for replies, which arrive
 * through mHandler and report state 0. The ops timer or a failed Esptouch result reports 2. The
 * shared process string records the active phase, so stopSmartConfig knows whether to interrupt
 * Esptouch or end the UDP loop and timer.
 */
package com.elreto.plugins.main.smartconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.elreto.main.connect.UDPConnect;
import com.elreto.main.constant.SmartConfigConstant;
import com.elreto.main.log.SmartLog;
import com.elreto.main.util.LightUpScreenUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SmartConfigPlugin extends CordovaPlugin {

    public static final String TAG = "SmartConfigPlugin";
    /**
     * Static and volatile so that the send thread sees a change made by stopSmartConfig or
     * OpsTimerTask on another thread; the send loop runs only while it is true.
     */
    public static volatile boolean run = false;
    private Timer opsTimeoutTimer;
    private TimerTask opsTimeoutTask;
    private CallbackContext mSmartConfigCallbackContext;
    private Context mContext;
    /**
     * Holds "" before the first call, "smartConfig" while Esptouch runs, and "udpBroadcast" once
     * launchUDPTask has started.
     */
    private String process = "";
    private boolean isCanceled;
    private boolean isTimedOut;
    private IEsptouchTask mEsptouchTask;
    /**
     * Guards creation of mEsptouchTask against interrupt() from stopSmartConfig, so the stop
     * either sees null or a task whose listener is already set.
     */
    private final Object mLock = new Object();
    private EspWifiAdminSimple mWifiAdmin;
    private UDPConnect mUDPConnect;

    /**
     * Static values parsed in execute and read by genFormattedInfo on the send thread.
     */
    private static String apUid;
    private static String apHid;

    /**
     * Together with mEndSmartConfigTime, this measures time spent in Esptouch so the UDP-phase
     * timeouts cover only what remains of the overall budget.
     */
    private long mStartSmartConfigTime;
    private long mEndSmartConfigTime;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String info = (String)msg.obj;
            // Only these three replies count; any other string is ignored.
            if (info.equals("success")||info.equals("shutdown")
                    ||info.equals("addok")){
                // cancel the timer
                opsTimeoutTimer.cancel();
                // report success unless cancelled or timed out
                if (!isCanceled &&!isTimedOut && process.equals("udpBroadcast")){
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
        mContext = cordova.getActivity();
        mWifiAdmin = new EspWifiAdminSimple(mContext);
        mSmartConfigCallbackContext = null;
        // One UDPConnect per plugin instance, wired to mHandler so received replies come back as
        // messages.
        mUDPConnect = new UDPConnect(SmartConfigConstant.SmartConfigType.SMARTCFG, mHandler);
        mUDPConnect.init(SmartConfigConstant.UDPSendPort, SmartConfigConstant.UDPRecvPort);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Expects ssid, password, and info as dash-separated parts; for example, "12-x-34" gives
        // apUid "12" and apHid "34". A split with fewer than three parts throws
        // ArrayIndexOutOfBoundsException out of execute. Results arrive later through the kept
        // callback.
        if(action.equals("smartConfig")) {
            run = true;
            isCanceled = false;
            isTimedOut = false;
            process = "smartConfig";
            mSmartConfigCallbackContext = callbackContext;
            mStartSmartConfigTime = System.currentTimeMillis();
            final String ssid = args.getString(0);
            final String password = args.getString(1);
            final String info = args.getString(2);
            SmartLog.logi(TAG, "Received info: " + info);
            String[] infoSplit = info.split("-");
            SmartConfigPlugin.apUid = infoSplit[0];
            SmartConfigPlugin.apHid = infoSplit[2];


            // Esptouch is given the BSSID of the network the phone is connected to right now.
            String bssid = mWifiAdmin.getWifiConnectedBssid();

            new EsptouchAsyncTask().execute(new String[]{ssid, bssid, password, SmartConfigPlugin.apUid, SmartConfigPlugin.apHid});
        } else if (action.equals("stopSmartConfig")) {
            stopSmartConfig();
        } else {
            return false;
        }
        return true;
    }

    private void stopSmartConfig() {
        isCanceled = true;
        // With process still "", neither branch runs, so only isCanceled is set.
        if (process.equals("smartConfig")) {
            synchronized (mLock) {
                if (mEsptouchTask != null) {
                    mEsptouchTask.interrupt();
                }
            }
        } else if (process.equals("udpBroadcast")) {
            run = false;
            mUDPConnect.stopUDPEvent();
            opsTimeoutTimer.cancel();
        }
    }

    private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            // Asking for a single result lets executeForResults return after the first device
            // answers or after the library's own timeout.
            int taskResultCount = 1;
            synchronized (mLock) {
                String apSsid = params[0];
                String apBssid = params[1];
                String apPassword = params[2];
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, false, mContext);
                mEsptouchTask.setEsptouchListener(mIEsptouchListener);
            }
            // Blocks this background thread.
            List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(taskResultCount);
            return resultList;
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            // A summary of at most five results is built only when the first result is neither
            // cancelled nor failed; a failed one, when no device answered in time, reports 2.
            IEsptouchResult firstResult = result.get(0);

            // A cancelled result reports nothing. A successful one returns without reporting,
            // because success comes later from a UDP reply.
            if (!firstResult.isCancelled()) {
                int count = 0;
                int maxDisplayCount = 5;
                if (firstResult.isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    for (IEsptouchResult resultInList : result) {
                        sb.append("Esptouch success, bssid = "
                                + resultInList.getBssid()
                                + ",InetAddress = "
                                + resultInList.getInetAddress()
                                .getHostAddress() + "\n");
                        count++;
                        if (count >= maxDisplayCount) {
                            break;
                        }
                    }
                    if (count < result.size()) {
                        sb.append("\nthere's " + (result.size() - count)
                                + " more result(s) without showing\n");
                    }
                    return;
                }
                sendConfigStateBack(2);
            }
        }
    }

    private IEsptouchListener mIEsptouchListener = new IEsptouchListener() {

        @Override
        public void onEsptouchResultAdded(IEsptouchResult result) {
            mEndSmartConfigTime = System.currentTimeMillis();
            launchUDPTask();
        }
    };

    /**
     * State 0 means a device replied, and 2 means failure or timeout. Keeping the callback open
     * lets one JavaScript callback receive several results.
     */
    private void sendConfigStateBack(int state) {
        if (mSmartConfigCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, state);
            pluginResult.setKeepCallback(true);
            mSmartConfigCallbackContext.sendPluginResult(pluginResult);
        }
    }

    private class OpsTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread. Clearing run ends the send loop, and isTimedOut stops a
            // late reply in mHandler from also reporting 0.
            opsTimeoutTimer.cancel();
            isTimedOut = true;
            SmartConfigPlugin.run = false;
            sendConfigStateBack(2);
        }
    }

    private void launchUDPTask() {
        process = "udpBroadcast";
        // Both timeouts shrink by the Esptouch time; for example, after 20000 ms in Esptouch, the
        // receive timeout is RECV_TIMEOUT - 20000. If the elapsed time exceeds SMART_CFG_TIMEOUT,
        // the delay is negative and Timer.schedule throws IllegalArgumentException.
        mUDPConnect.setTimeout((int)(SmartConfigConstant.RECV_TIMEOUT - (mEndSmartConfigTime - mStartSmartConfigTime)));
        mUDPConnect.recvData();
        if (opsTimeoutTimer != null) {
            opsTimeoutTimer.cancel();
        }
        // A cancelled Timer cannot be scheduled again, so each launch creates a new Timer and
        // task.
        opsTimeoutTimer = new Timer();
        opsTimeoutTask = new OpsTimerTask();
        opsTimeoutTimer.schedule(opsTimeoutTask, SmartConfigConstant.SMART_CFG_TIMEOUT - (mEndSmartConfigTime - mStartSmartConfigTime));
        new Thread(mSendData).start();
    }

    private Runnable mSendData = new Runnable() {
        @Override
        public void run() {
            try {
                // Sends once per second; because run is checked only before each send, the loop
                // can take up to a second to notice it was cleared.
                while(SmartConfigPlugin.run) {
                    LightUpScreenUtil.postponeScreenSleep();
                    mUDPConnect.sendData(SmartConfigConstant.BROADCAST_ADDR,genFormattedInfo());
                    SmartLog.logi(TAG, "Send info: " + genFormattedInfo());
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    private String genFormattedInfo() {
        // Both ids must parse as decimal ints or Integer.valueOf throws NumberFormatException. For
        // example, apHid "1" and apUid "2" become 0xaabbccdc and 0xaabbccdf, giving
        // "smarthic:aabbccdcaabbccdf". %08x prints a negative int as its 8-digit two's-complement
        // form, so each part is always 8 hex digits.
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
