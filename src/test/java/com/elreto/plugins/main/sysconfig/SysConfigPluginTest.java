/*
 * Tests SysConfigPlugin, which broadcasts the identity derived from its single argument. It
 * repeats the broadcast until the device answers or stopSmartConfig closes the socket. A success
 * answer gives 0, and stopping gives no result at all.
 */
package com.elreto.plugins.main.sysconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elreto.main.connect.PluginRun;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UdpDevice;

@RunWith(RobolectricTestRunner.class)
public class SysConfigPluginTest {

    /** The identity goes out, the device's "success" gives 0. */
    @Test
    public void identityAnsweredWithSuccessGivesZero() throws Exception {
        PluginRun run = new PluginRun(40100, 3000);
        UdpDevice device = run.device("success");
        // Only the id argument is given, with no Wi-Fi credentials.
        run.plugin("SysConfigPlugin").exec("smartConfig", "12-x-34");
        assertEquals(Arrays.asList("0"), run.await(1, 3000));
        device.stop();
        // 34 ^ 0xaabbccdd, then 12 ^ 0xaabbccdd
        assertEquals("smarthic:aabbccffaabbccd1", device.received.get(0));
    }

    /** With a silent device the identity goes out each second until stopSmartConfig; no result. */
    @Test
    public void stopEndsTheBroadcast() throws Exception {
        PluginRun run = new PluginRun(40110, 3000);
        // An empty answer means the device never replies, so the broadcast keeps going.
        UdpDevice device = run.device("");
        run.plugin("SysConfigPlugin").exec("smartConfig", "12-x-34");
        // 1.5 s with no result expected, enough for at least two sends at one per second.
        run.await(1, 1500);
        run.exec("stopSmartConfig");
        // Counted right after the stop; the count must not grow over the next 1.5 s.
        int sent = device.received.size();
        assertTrue(sent >= 2);
        run.await(1, 1500);
        device.stop();
        assertEquals(sent, device.received.size());
        assertEquals(Collections.emptyList(), run.results);
    }

    /** stopSmartConfig before any smartConfig, when no socket is open yet, ends quietly. */
    @Test
    public void stopBeforeStartEndsQuietly() throws Exception {
        PluginRun run = new PluginRun(40120, 3000);
        run.plugin("SysConfigPlugin").exec("stopSmartConfig");
        assertEquals(Collections.emptyList(), run.results);
    }
}
