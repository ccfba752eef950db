/*
 * Exercises AIUISmartConfigPlugin through PluginRun. smartConfig sends the Wi-Fi credentials to
 * the UdpDevice, the device's notice starts the identity exchange, and the device's reply decides
 * the result string. Each test uses its own port base so the static ports do not clash.
 */
package com.elreto.plugins.main.aiuismartconfig;

import static org.junit.Assert.assertEquals;

import com.elreto.main.connect.PluginRun;
import com.elreto.main.constant.SmartConfigConstant;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UdpDevice;

@RunWith(RobolectricTestRunner.class)
public class AIUISmartConfigPluginTest {

    /** SendThread gives the device the Wi-Fi, its notice starts the identity, "success" gives 0. */
    @Test
    public void credentialsNoticeThenSuccessGivesZero() throws Exception {
        PluginRun run = new PluginRun(40400, 3000);
        run.wifi("11:22:33:44:55:66");
        // Started before exec so that the sending finds a listener.
        UdpDevice device = run.device("success");
        run.plugin("AIUISmartConfigPlugin").exec("smartConfig", "Office", "secret", "12-x-34");
        assertEquals(Arrays.asList("0"), run.await(1, 3000));
        device.stop();
        assertEquals(Arrays.asList("Office", "secret"), Arrays.asList(device.ssid, device.pwd));
        // The identity built from "12-x-34", as worked in SysConfigPluginTest: 34 and then 12,
        // each XOR 0xaabbccdd.
        assertEquals("smarthic:aabbccffaabbccd1", device.received.get(0));
    }

    /** Stopped before the device's notice: the sending ends, no identity, no result. */
    @Test
    public void stopBeforeNoticeEndsSending() throws Exception {
        PluginRun run = new PluginRun(40410, 3000);
        run.wifi("11:22:33:44:55:66");
        run.plugin("AIUISmartConfigPlugin").exec("smartConfig", "Office", "secret", "12-x-34");
        // A 300 ms window in which no result is expected; await returns the still empty list.
        run.await(1, 300);
        run.exec("stopSmartConfig");
        // Started only after the stop, so any credentials reaching it would mean the sending went
        // on.
        UdpDevice device = run.device("success");
        run.await(1, 1000);
        device.stop();
        assertEquals(null, device.pwd);
        assertEquals(Collections.emptyList(), run.results);
    }

    /** No notice in time gives 2, and the next start gives the device its new Wi-Fi. */
    @Test
    public void noNoticeGivesTwoThenNewStartSendsNewWifi() throws Exception {
        PluginRun run = new PluginRun(40420, 3000);
        // Lowered after construction so that only this wait times out, while the other timeouts
        // stay at 3000.
        SmartConfigConstant.SMART_CFG_TIMEOUT = 500;
        run.wifi("11:22:33:44:55:66");
        run.plugin("AIUISmartConfigPlugin").exec("smartConfig", "Office", "secret", "12-x-34");
        assertEquals(Arrays.asList("2"), run.await(1, 2000));
        UdpDevice device = run.device("success");
        run.exec("smartConfig", "Home", "pass", "12-x-34");
        // Results accumulate over the run, so the first start's 2 stays ahead of the new 0.
        assertEquals(Arrays.asList("2", "0"), run.await(2, 3000));
        device.stop();
        assertEquals(Arrays.asList("Home", "pass"), Arrays.asList(device.ssid, device.pwd));
    }
}
