/*
 * Drives one of the started app's Cordova plugins inside a Robolectric test and collects its
 * results in a list. Plugin threads may add to that list while the test thread polls it. The
 * constructor rewrites the shared static ports, addresses and timeouts and then starts
 * MainActivity. Because wifi, device and plugin use that activity and those ports, they must come
 * after the constructor, and exec needs plugin to have run first. await pumps the main looper so
 * that results posted to it arrive.
 */
package com.elreto.main.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.elbefen.smarthic.app.AppStartTest;
import com.elbefen.smarthic.app.MainActivity;
import com.elreto.main.constant.SmartConfigConstant;
import com.elreto.main.update.UpdateManager;
import com.espressif.iot.esptouch.EsptouchTask;
import com.iflytek.smartconfig.client.SmartConfigClient;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.UdpDevice;

/**
 * Runs a set-up plugin of the started app as Cordova does (execute with a CallbackContext) on 127.0.0.1,
 * with the device stand-in on ports from base up and the code's timeouts cut to timeout ms.
 */
public class PluginRun {
    /**
     * Copy-on-write because results are added from the plugin's own threads while await reads the
     * size and tests compare the whole list.
     */
    public final List<String> results = new CopyOnWriteArrayList<>();
    public final Activity activity;
    private CordovaPlugin plugin;
    /**
     * Id "1" and no web view: results go only into this list, never to JavaScript.
     */
    private final CallbackContext callback = new CallbackContext("1", null) {
        @Override
        public void sendPluginResult(PluginResult r) {
            // String results are stored as their text and any other type as getMessage's text
            // form, so every test compares plain strings.
            results.add(r.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? r.getStrMessage() : r.getMessage());
        }
    };

    public PluginRun(int base, int timeout) {
        // These fields are static and outlive each test, so every run sets all of them. Each test
        // class picks its own base, and the seven consecutive ports (for example 40100 to 40106)
        // then stay apart from other tests.
        SmartConfigConstant.LOCAL_ADDR = "127.0.0.1";
        SmartConfigConstant.BROADCAST_ADDR = "127.0.0.1";
        SmartConfigConstant.UDPSendPort = base;
        SmartConfigConstant.UDPRecvPort = base + 1;
        SmartConfigConstant.REG_UDPSendPort = base + 2;
        SmartConfigConstant.REG_UDPRecvPort = base + 3;
        SmartConfigConstant.ICareCameraRecvPort = base + 4;
        EsptouchTask.PORT = base + 5;
        SmartConfigClient.PORT = base + 6;
        // One timeout for every waiting step; a test can still lower a single field after
        // construction.
        SmartConfigConstant.REG_CFG_TIMEOUT = SmartConfigConstant.REG_RECV_TIMEOUT = timeout;
        SmartConfigConstant.SMART_CFG_TIMEOUT = SmartConfigConstant.RECV_TIMEOUT = timeout;
        SmartConfigConstant.AIUI_SMART_CFG_TIMEOUT = SmartConfigConstant.AIUI_RECV_TIMEOUT = timeout;
        SmartConfigConstant.ICARE_SMART_CFG_TIMEOUT = SmartConfigConstant.ICARE_RECV_TIMEOUT = timeout;
        EsptouchTask.TIMEOUT = timeout;
        // Set before the activity starts, because the app start issues the update query; a
        // loopback URL keeps that query off the network.
        UpdateManager.QUERY_URL = "http://127.0.0.1:9/version.xml";
        // setup drives the activity through create, start and resume, so the app's start-up
        // plugins run here.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the device stand-in on this run's ports; answer is its reply to the identity ("" none). */
    public UdpDevice device(String answer) throws Exception {
        // Base is read back from the static field, so the ports match the most recent constructor;
        // each name pairs with the port that constructor gave it.
        int base = SmartConfigConstant.UDPSendPort;
        return new UdpDevice("cfg=" + base, "reply=" + (base + 1), "reg=" + (base + 2), "regReply=" + (base + 3),
                "icare=" + (base + 4), "esp=" + (base + 5), "notify=" + (base + 6), "answer=" + answer).start();
    }

    /** The phone on Wi-Fi: access point bssid, address 127.0.0.1. */
    public void wifi(String bssid) {
        // The completed supplicant state and the loopback address make the phone look connected to
        // the given access point.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The app's own plugin of that service name, created by its PluginManager as Cordova does. */
    public PluginRun plugin(String service) throws Exception {
        // Written before getPlugin, which creates and initializes the plugin on its first request,
        // so a setting read at that point has a value.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        // Reads the activity's appView field as declared in CordovaActivity.
        CordovaWebView appView = AppStartTest.field(activity, CordovaActivity.class, "appView");
        plugin = appView.getPluginManager().getPlugin(service);
        return this;
    }

    public void exec(String action, String... args) throws Exception {
        // The arguments go as a JSON array of strings, so ("Office", "secret", "12-x-34") becomes
        // ["Office","secret","12-x-34"].
        plugin.execute(action, new JSONArray(args), callback);
    }

    /** Waits up to ms for n results, running the main looper meanwhile. */
    public List<String> await(int n, long ms) throws Exception {
        // Returns the live list, which may hold fewer than n results on timeout or more if results
        // keep arriving. Waiting for one more than expected lets a test show that no extra result
        // came within ms.
        long end = System.currentTimeMillis() + ms;
        while (results.size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle delivers anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }
}
