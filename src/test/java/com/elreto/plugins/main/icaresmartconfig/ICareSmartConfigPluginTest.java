/*
 * Tests ICareSmartConfigPlugin, which plays the Wi-Fi credentials as audio and then counts down
 * until a camera's iotcare_lan frame arrives on ICareCameraRecvPort. The first test routes every
 * AudioTrack write to the UdpDevice, which records what it heard; the second test sends the frame
 * itself. Success is detected through the plugin's log lines, because the result string alone does
 * not show the countdown ending.
 */
package com.elreto.plugins.main.icaresmartconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elreto.main.connect.PluginRun;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import standin.UdpDevice;

@RunWith(RobolectricTestRunner.class)
public class ICareSmartConfigPluginTest {

    /** The device hears the Wi-Fi in the tones, its iotcare_lan frame ends the countdown, "success" gives 0. */
    @Test
    public void tonesHeardFrameSeenAndSuccessGivesZero() throws Exception {
        PluginRun run = new PluginRun(40500, 5000);
        UdpDevice device = run.device("success");
        // The listener interface cannot throw checked exceptions, so failures are wrapped.
        ShadowAudioTrack.OnAudioDataWrittenListener mic = (track, data, format) -> {
            try {
                device.hear(data);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
        // The listener list is static, so the finally block removes this listener to keep later
        // tests from being fed.
        ShadowAudioTrack.addAudioDataListener(mic);
        try {
            run.plugin("ICareSmartConfigPlugin").exec("smartConfig", "Office", "secret", "12-x-34");
            assertEquals(Arrays.asList("0"), run.await(1, 3000));
            long end = System.currentTimeMillis() + 3000;
            // The log line may follow the result, so it is polled for up to three seconds.
            while (!logged("Config wifi success") && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        } finally {
            ShadowAudioTrack.removeAudioDataListener(mic);
            device.stop();
        }
        // The heard text is S, the SSID, a newline, then the password.
        assertEquals("SOffice\nsecret", device.heard);
        assertTrue(logged("Config wifi success"));
        assertEquals("smarthic:aabbccffaabbccd1", device.received.get(0));
    }

    /** A second start before the countdown ends replaces it: the camera's frame ends one countdown, once. */
    @Test
    public void secondStartReplacesTheCountdown() throws Exception {
        PluginRun run = new PluginRun(40510, 3000);
        run.plugin("ICareSmartConfigPlugin").exec("smartConfig", "Office", "secret", "12-x-34");
        // The second start comes at once, so two countdowns would run if the first were not
        // replaced.
        run.exec("smartConfig", "Office", "secret", "12-x-34");
        // The frame is 11 + 1 + 17 + 1 + 11 characters, and all 41 bytes are sent below.
        byte[] frame = "iotcare_lan\0ICARE-123456-ABCD\0iotcare_lan".getBytes(StandardCharsets.US_ASCII);
        try (DatagramSocket camera = new DatagramSocket()) {
            for (int i = 0; i < 30 && !logged("Config wifi success"); i++) {
                // ICareCameraRecvPort is base + 4, so 40514 for base 40510. The frame is sent
                // every 100 ms, at most 30 times, until the success line appears.
                camera.send(new DatagramPacket(frame, 41, InetAddress.getLoopbackAddress(), 40514));
                Thread.sleep(100);
            }
        }
        // Gives a second, unreplaced countdown time to log its own success line before the lines
        // are counted.
        Thread.sleep(2500);
        int success = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ICareSmartConfigPlugin.TAG)) {
            success += item.msg.startsWith("Config wifi success") ? 1 : 0;
        }
        assertEquals(1, success);
    }

    /**
     * Matches by prefix among the log lines recorded under the plugin's TAG.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ICareSmartConfigPlugin.TAG)) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }
}
