/*
 * Sends Wi-Fi credentials to a camera over two channels at once and reports the outcome to
 * JavaScript. A smartConfig call starts a UDP broadcast of the device identifiers every second,
 * guarded by a one-shot timeout. At the same time it plays the SSID and password, encoded as
 * audio, through the speaker and listens on a UDP port for a reply framed by a marker string. A
 * one-second countdown of 60 ticks shuts down the audio and the listener on success, cancel or
 * expiry. Results reach JavaScript through a callback kept open for several messages: 0 when the
 * UDP handler sees a completion reply, 2 on timeout.
 */
package com.elreto.plugins.main.icaresmartconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.raltazo.echo.EchoCancel;
import com.elreto.main.connect.UDPConnect;
import com.elreto.main.constant.SmartConfigConstant;
import com.elreto.main.log.SmartLog;
import com.elreto.main.util.LightUpScreenUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ICareSmartConfigPlugin extends CordovaPlugin {
    public static final String TAG = "ICareCameraConfigPlugin";

    private Context mContext;

    private CallbackContext mICareCameraConfigCallbackContext;

    /**
     * Static and volatile because the broadcast thread reads it on each loop; clearing it ends the
     * once-per-second sends after the current sleep.
     */
    public static volatile boolean run = false;

    /**
     * Tells stopSmartConfig which phase to undo; launchUDPTask overwrites the smartConfig value
     * set in execute, so after a start it holds udpBroadcast.
     */
    private String process = "";

    /**
     * Set by stopSmartConfig and read by the countdown and the UDP handler; both flags are reset
     * only at the start of each smartConfig call.
     */
    private boolean isCanceled;
    private boolean isTimedOut;

    /**
     * Filled from the third smartConfig argument and read by genFormattedInfo for every broadcast;
     * both must parse as decimal integers.
     */
    private static String apUid;
    private static String apHid;

    private UDPConnect mUDPConnect;
    private Timer opsTimeoutTimer;
    private TimerTask opsTimeoutTask;

    /**
     * Seconds left in the audio countdown; set to 60 per run and reduced by one each tick.
     */
    private int configtime = 0;
    /**
     * isconfig keeps the listener loop alive, isconfigok is raised by the listener on a marker
     * match, and isstop halts further audio passes.
     */
    private boolean isconfig;
    private boolean isconfigok;
    private boolean isstop;
    private Timer timer;
    /**
     * Created lazily by the listener thread; resetConfigEnv closes and clears it, which also makes
     * a blocked receive return with an exception.
     */
    private DatagramSocket receiver = null;

    /**
     * Created on the first smartConfig and reused for later calls.
     */
    private AudioTrack mAudioTrack;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Initialised here because the broadcast thread postpones screen sleep on each send.
        LightUpScreenUtil.init(cordova.getActivity());
        mContext = cordova.getActivity();
        mICareCameraConfigCallbackContext = null;
        // Replies collected by the UDP connection arrive as messages on mHandler; the receive
        // timeout bounds each wait.
        mUDPConnect = new UDPConnect(SmartConfigConstant.SmartConfigType.ICARESMARTCFG, mHandler);
        mUDPConnect.init(SmartConfigConstant.UDPSendPort, SmartConfigConstant.UDPRecvPort);
        mUDPConnect.setTimeout(SmartConfigConstant.ICARE_RECV_TIMEOUT);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("smartConfig")) {
            // Per-run flags are reset so a cancel or timeout from an earlier run does not silence
            // this run's results.
            run = true;
            isCanceled = false;
            isTimedOut = false;
            process = "smartConfig";
            mICareCameraConfigCallbackContext = callbackContext;
            String ssid = args.getString(0);
            String password = args.getString(1);
            // Expects at least three dash-separated fields: the first becomes the uid and the
            // third the hid, the second is ignored. Fewer fields throw before anything starts.
            String[] infoSplit = args.getString(2).split("-");
            apUid = infoSplit[0];
            apHid = infoSplit[2];
            launchUDPTask();
            isstop = false;
            // 16 kHz mono 16-bit PCM in stream mode with a 640-byte buffer, matching the 640-byte
            // chunks the playback thread writes. Speaker routing and maximum music volume are
            // applied only when the track is first created.
            if (null == mAudioTrack) {
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, 640, AudioTrack.MODE_STREAM);
                if (mAudioTrack != null) {
                    mAudioTrack.play();
                    EchoCancel.setplayertospeaker(mContext);

                    AudioManager audioManager = (AudioManager) mContext
                            .getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    int max = audioManager
                            .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
                }
            }

            // The payload is the letter S, the SSID, a newline and the password. A null encoding
            // skips both worker threads, but the countdown below still runs.
            String ssid_pwd = "S" + ssid + "\n" + password;
            SmartLog.logi(TAG, "ssid: " + ssid);
            final byte[] audiodata = EchoCancel.voiceEncode(ssid_pwd, ssid_pwd.length());
            if (audiodata == null) {
                SmartLog.logi(TAG, "Encode error!");
            } else {
                isconfig = true;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (isconfig) {
                            try {
                                // Opened on the first pass, bound to the camera reply port on the
                                // broadcast address.
                                if (receiver == null) {
                                    receiver =
                                            new DatagramSocket(SmartConfigConstant.ICareCameraRecvPort,
                                                    InetAddress.getByName(SmartConfigConstant.BROADCAST_ADDR));
                                    receiver.setReuseAddress(true);
                                }

                                // The buffer holds 100 bytes but at most 41 are read: bytes 0-10
                                // are the start marker, 12-28 the device id and 30-40 the end
                                // marker, each trimmed; bytes 11 and 29 are skipped.
                                DatagramPacket inPacket = new DatagramPacket(new byte[100], 41);
                                receiver.receive(inPacket);
                                byte[] respdata = inPacket.getData();
                                if (respdata.length > 0) {
                                    String startflag = new String(Arrays.copyOfRange(respdata, 0, 11)).trim();
                                    String did = new String(Arrays.copyOfRange(respdata, 12, 29)).trim();
                                    String endflag = new String(Arrays.copyOfRange(respdata, 30, 41)).trim();

                                    SmartLog.logi(TAG, "startflag: " + startflag + "--did: " + did + "--endflag: " + endflag);
                                    // Only a reply with both markers equal to iotcare_lan,
                                    // ignoring case, counts as success; the device id is only
                                    // logged.
                                    if (startflag.equalsIgnoreCase("iotcare_lan") && endflag.equalsIgnoreCase("iotcare_lan")) {
                                        isconfigok = true;
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println("Thread error: " + e);
                            }
                        }
                    }
                }).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Plays the whole clip up to nine times with a two-second pause after each
                        // pass, stopping before the next pass once isstop is set.
                        for (int i = 0; i < 9; i++) {
                            if (isstop) {
                                break;
                            }

                            int playcnt = 0;
                            int playsize = audiodata.length;
                            // Writes in 640-byte chunks with the remainder last; for example, 1500
                            // bytes go out as 640, 640 and 220.
                            while (playsize > 0) {
                                if (playsize >= 640) {
                                    mAudioTrack.write(audiodata, playcnt, 640);
                                    playcnt += 640;
                                    playsize -= 640;
                                } else {
                                    mAudioTrack.write(audiodata, playcnt, playsize);
                                    playsize = 0;
                                }
                            }

                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            SmartLog.logi(TAG, "Audiotrack ongoing with i = " + i);
                        }
                    }
                }).start();
            }

            isconfigok = false;
            configtime = 60;
            // Any countdown left from an earlier call is cancelled, so only one countdown runs.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Each tick checks in this order: cancel, then success, then expiry.
                    if (isCanceled) {
                        SmartLog.logi(TAG, "User click on CANCEL button");
                        resetConfigEnv();
                    } else if (isconfigok) {
                        // Time used is the number of elapsed ticks; a success seen with 45 left
                        // logs 15.
                        SmartLog.logi(TAG, "Config wifi success... time used: " + (60 - configtime));
                        resetConfigEnv();
                    } else {
                        // Starting from 60, the count decrements on 60 ticks and ends the run on
                        // the 61st.
                        if (configtime > 0) {
                            configtime--;
                            SmartLog.logi(TAG, "Is configuring wifi");
                        } else {
                            SmartLog.logi(TAG, "Configuring wifi failed");
                            resetConfigEnv();
                        }
                    }
                }
            };
            // The first tick runs at once, then one every 1000 ms.
            timer.schedule(task, 0, 1000);
        } else if (action.equals("stopSmartConfig")) {
            stopSmartConfig();
        } else {
            // An unknown action returns false, which Cordova reports to the caller as an invalid
            // action.
            return false;
        }

        return true;
    }

    /**
     * Stops the audio side of a run. isconfig is cleared before the socket closes so the listener
     * exits instead of reopening it; the next run opens a new socket.
     */
    private void resetConfigEnv() {
        isconfig = false;
        timer.cancel();
        isstop = true;
        if (receiver != null) {
            receiver.close();
        }
        receiver = null;
    }

    /**
     * Before any smartConfig, process is empty and only the flag is set. Cancel only sets a flag,
     * which the countdown acts on at its next tick.
     */
    private void stopSmartConfig() {
        SmartLog.logi(TAG, "zaaaaa");
        isCanceled = true;
        if (process.equals("smartConfig")) {
            SmartLog.logi(TAG, "Process SmartConfig");
        } else if (process.equals("udpBroadcast")) {
            SmartLog.logi(TAG, "Process UDPBroadcast");
            // Stopping the broadcast, the UDP event and the timeout means neither a reply result
            // nor a timeout result reaches JavaScript after a cancel.
            run = false;
            mUDPConnect.stopUDPEvent();
            opsTimeoutTimer.cancel();
        }
    }

    /**
     * keepCallback lets the same JavaScript callback receive later results; nothing is sent before
     * the first smartConfig stores a callback.
     */
    private void sendConfigStateBack(int state) {
        if (mICareCameraConfigCallbackContext != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, state);
            pluginResult.setKeepCallback(true);
            mICareCameraConfigCallbackContext.sendPluginResult(pluginResult);
        }
    }

    /**
     * Starts receiving replies, arms a one-shot timeout that replaces any earlier one, then starts
     * the broadcast thread, which runs until run is cleared.
     */
    private void launchUDPTask() {
        process = "udpBroadcast";
        mUDPConnect.recvData();
        if (opsTimeoutTimer != null) {
            opsTimeoutTimer.cancel();
        }
        opsTimeoutTimer = new Timer();
        opsTimeoutTask = new OpsTimerTask();
        opsTimeoutTimer.schedule(opsTimeoutTask, SmartConfigConstant.ICARE_SMART_CFG_TIMEOUT);
        new Thread(mSendData).start();
    }

    private Runnable mSendData = new Runnable() {
        @Override
        public void run() {
            try {
                while (run) {
                    LightUpScreenUtil.postponeScreenSleep();
                    mUDPConnect.sendData(SmartConfigConstant.BROADCAST_ADDR, genFormattedInfo());
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fires once after the smart-config timeout: marks the run as timed out so later replies are
     * ignored, stops the broadcast and reports state 2.
     */
    private class OpsTimerTask extends TimerTask {
        @Override
        public void run() {
            opsTimeoutTimer.cancel();
            isTimedOut = true;
            run = false;
            sendConfigStateBack(2);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String info = (String) msg.obj;
            // Only these three replies end the wait; any other string is ignored and the timeout
            // stays armed. The timer is cancelled even when the run was already cancelled or timed
            // out.
            if (info.equals("success") || info.equals("shutdown") || info.equals("addok")) {
                opsTimeoutTimer.cancel();
                if (isCanceled || isTimedOut) {
                    //Do nothing if user has canceled the config or the config timed out already
                } else {
                    if (process.equals("udpBroadcast")) {
                        sendConfigStateBack(0);
                    }
                }
            }
        }
    };

    /**
     * Each id is parsed as a decimal int, XORed with the fixed mask and written as eight lowercase
     * hex digits, hid first, giving smarthic: followed by 16 hex characters. A non-numeric id
     * throws NumberFormatException inside the broadcast thread.
     */
    private String genFormattedInfo() {
        int hicid = Integer.valueOf(apHid) ^ 0xaabbccdd;
        int uid = Integer.valueOf(apUid) ^ 0xaabbccdd;
        String hic_info = String.format("%08x", hicid);
        String uid_info = String.format("%08x", uid);
        String info = "smarthic:" + hic_info + uid_info;
        return info;
    }
}
