package com.elreto.plugins.main.aiuismartconfig;

import static org.junit.Assert.assertEquals;

import com.elreto.main.connect.PluginRun;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UdpDevice;

@RunWith(RobolectricTestRunner.class)
public class AIUISmartConfigPluginTest {

    /** J5: SendThread gives the device the Wi-Fi, its notice starts the identity, "success" gives 0. */
    @Test
    public void credentialsNoticeThenSuccessGivesZero() throws Exception {
        PluginRun run = new PluginRun(40400, 3000);
        run.wifi("11:22:33:44:55:66");
        UdpDevice device = run.device("success");
        run.plugin("AIUISmartConfigPlugin").exec("smartConfig", "Office", "secret", "12-x-34");
        assertEquals(Arrays.asList("0"), run.await(1, 3000));
        device.stop();
        assertEquals(Arrays.asList("Office", "secret"), Arrays.asList(device.ssid, device.pwd));
        assertEquals("smarthic:aabbccffaabbccd1", device.received.get(0));
    }

    /** Stopped before the device's notice: the sending ends, no identity, no result. */
    @Test
    public void stopBeforeNoticeEndsSending() throws Exception {
        PluginRun run = new PluginRun(40410, 3000);
        run.wifi("11:22:33:44:55:66");
        run.plugin("AIUISmartConfigPlugin").exec("smartConfig", "Office", "secret", "12-x-34");
        run.await(1, 300);
        run.exec("stopSmartConfig");
        UdpDevice device = run.device("success");
        run.await(1, 1000);
        device.stop();
        assertEquals(null, device.pwd);
        assertEquals(Collections.emptyList(), run.results);
    }
}
