/*
 * Tests RegConfigPlugin's requestRegInfo, which asks the UdpDevice for its registration info and
 * returns it as JSON, or "timeout" when no reply comes within REG_CFG_TIMEOUT.
 */
package com.elreto.plugins.main.regconfig;

import static org.junit.Assert.assertEquals;

import com.elreto.main.connect.PluginRun;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UdpDevice;

@RunWith(RobolectricTestRunner.class)
public class RegConfigPluginTest {

    /** The device's reply gives its address (port 80 for the local address) and its Wi-Fi name. */
    @Test
    public void replyGivesAddressAndSsid() throws Exception {
        PluginRun run = new PluginRun(40200, 1000);
        UdpDevice device = run.device("success");
        run.plugin("RegConfigPlugin").exec("requestRegInfo");
        assertEquals(Arrays.asList("{\"ip\":\"127.0.0.1:80\",\"ssid\":\"HomeNet\"}"), run.await(1, 1000));
        // Lets the second request arrive before the device stops and its list is read.
        Thread.sleep(200);
        device.stop();
        // one request to the local and one to the broadcast address
        assertEquals(Arrays.asList("requestRegInfo", "requestRegInfo"), device.received);
    }

    /** No device: "timeout" after REG_CFG_TIMEOUT. */
    @Test
    public void noDeviceGivesTimeout() throws Exception {
        PluginRun run = new PluginRun(40210, 500);
        run.plugin("RegConfigPlugin").exec("requestRegInfo");
        // Waits for two results so that a second one after "timeout" would show.
        assertEquals(Arrays.asList("timeout"), run.await(2, 1000));
    }
}
