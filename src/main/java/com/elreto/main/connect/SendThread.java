/*
 * Broadcasts one UDP packet carrying the Wi-Fi credentials and the phone's address, again and
 * again until stopped. run builds the packet once and then sends it every interval from a socket
 * that is closed when the loop ends.
 */
package com.elreto.main.connect;

import com.elreto.main.constant.SmartConfigConstant;
import com.elreto.main.log.SmartLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Sends the Wi-Fi name, the password and the phone's address (so the device knows where to send
 * its notice) to the device being set up, every SMARTCFG_PACKET_INTERVAL ms until stopRun.
 * Packet: [ssid length][ssid][password length][password][local IPv4 as WifiInfo gives it, little-endian].
 */
public class SendThread extends Thread {
    private static final String TAG = "SendThread";
    private final String ssid;
    private final String password;
    private final int localIp;
    /**
     * Volatile, so the loop sees a stopRun call made from another thread.
     */
    private volatile boolean run = true;

    public SendThread(String ssid, String password, int localIp) {
        this.ssid = ssid;
        this.password = password;
        this.localIp = localIp;
    }

    @Override
    public void run() {
        byte[] s = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] p = password.getBytes(StandardCharsets.UTF_8);
        // Each string gets one length byte, plus four bytes for the address: ssid "ab" and
        // password "1234" give 1+2+1+4+4 = 12 bytes.
        ByteBuffer packet = ByteBuffer.allocate(s.length + p.length + 6).order(ByteOrder.LITTLE_ENDIAN);
        packet.put((byte) s.length).put(s).put((byte) p.length).put(p).putInt(localIp);
        try (DatagramSocket socket = new DatagramSocket()) {
            DatagramPacket out = new DatagramPacket(packet.array(), packet.capacity(),
                    InetAddress.getByName(SmartConfigConstant.BROADCAST_ADDR), SmartConfigConstant.UDPSendPort);
            while (run) {
                socket.send(out);
                // run is checked only after each sleep, so the thread ends up to one interval
                // after stopRun; an interrupt ends it at once through the catch.
                Thread.sleep(SmartConfigConstant.SMARTCFG_PACKET_INTERVAL);
            }
        } catch (Exception e) {
            SmartLog.loge(TAG, "send failed: " + e);
        }
    }

    public void stopRun() {
        run = false;
    }
}
