/*
 * Tests SmartConfigPlugin. The Wi-Fi credentials and the access point's BSSID reach the UdpDevice
 * first, then the identity is sent and the device's answer decides the result. The result is 0 on
 * success and 2 when the device answers otherwise or does not answer in time.
 */
package com.elreto.plugins.main.smartconfig;

import static org.junit.Assert.assertEquals;

import com.elreto.main.connect.PluginRun;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UdpDevice;

@RunWith(RobolectricTestRunner.class)
public class SmartConfigPluginTest {

    /** ESP-Touch gives the device the Wi-Fi, then the identity's "success" gives 0. */
    @Test
    public void esptouchThenSuccessGivesZero() throws Exception {
        PluginRun run = new PluginRun(40300, 3000);
        // The BSSID given here reaches the device without colons, as "112233445566".
        run.wifi("11:22:33:44:55:66");
        UdpDevice device = run.device("success");
        run.plugin("SmartConfigPlugin").exec("smartConfig", "Office", "secret", "12-x-34");
        assertEquals(Arrays.asList("0"), run.await(1, 3000));
        device.stop();
        assertEquals(Arrays.asList("Office", "secret", "112233445566"), Arrays.asList(device.ssid, device.pwd, device.apBssid));
        assertEquals("smarthic:aabbccffaabbccd1", device.received.get(0));
    }

    /** A reply that is not success ends the listening; the timer then gives 2. */
    @Test
    public void otherReplyThenTimeoutGivesTwo() throws Exception {
        PluginRun run = new PluginRun(40310, 1000);
        run.wifi("11:22:33:44:55:66");
        // Answers the identity with "busy" instead of success.
        UdpDevice device = run.device("busy");
        run.plugin("SmartConfigPlugin").exec("smartConfig", "Office", "secret", "12-x-34");
        // Waiting for two results within twice the timeout shows the single 2 is the only result.
        assertEquals(Arrays.asList("2"), run.await(2, 2000));
        device.stop();
        // Only one identity: after a reply that is not success, nothing more is sent.
        assertEquals(1, device.received.size());
    }

    /** No device answers ESP-Touch: 2 once its time is up. */
    @Test
    public void noDeviceInEsptouchGivesTwo() throws Exception {
        // No device and a 500 ms limit, so the 2 must arrive well inside the 2000 ms wait.
        PluginRun run = new PluginRun(40320, 500);
        run.wifi("11:22:33:44:55:66");
        run.plugin("SmartConfigPlugin").exec("smartConfig", "Office", "secret", "12-x-34");
        assertEquals(Arrays.asList("2"), run.await(2, 2000));
    }
}
