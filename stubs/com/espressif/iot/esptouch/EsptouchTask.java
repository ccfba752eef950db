// Stand-in for the ESP-Touch SDK (com.espressif.iot.esptouch): a plain working equivalent over UDP on loopback.
// It sends the Wi-Fi name, the access point's BSSID and the password to SmartConfigConstant.BROADCAST_ADDR:PORT
// and takes the devices' answers to the same socket.
// Packet to the device: [ssid length][ssid][6-byte AP bssid][password length][password][hidden 0/1].
// Answer from a device: [ssid length + password length][6-byte device bssid][4-byte device IPv4 address].
package com.espressif.iot.esptouch;

import android.content.Context;

import com.elreto.main.constant.SmartConfigConstant;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {
    /** Port the devices listen on, and how long a task looks for them. */
    public static int PORT = 7001;
    public static int TIMEOUT = 58000;
    private static final int INTERVAL = 100;

    private final byte[] mPacket;
    private final int mCheck;
    private IEsptouchListener mListener;
    private volatile boolean mInterrupted;
    private volatile DatagramSocket mSocket;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
        byte[] ssid = apSsid.getBytes(StandardCharsets.UTF_8);
        byte[] pwd = apPassword.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ssid.length);
        out.write(ssid, 0, ssid.length);
        out.write(macBytes(apBssid), 0, 6);
        out.write(pwd.length);
        out.write(pwd, 0, pwd.length);
        out.write(isSsidHidden ? 1 : 0);
        mPacket = out.toByteArray();
        mCheck = (ssid.length + pwd.length) & 0xff;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        mListener = listener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        // Nothing marks the task as run, so it can be executed again. The ESP-Touch SDK instead
        // throws IllegalStateException on a second execute of the same task.
        long end = System.currentTimeMillis() + TIMEOUT;
        try (DatagramSocket socket = new DatagramSocket()) {
            mSocket = socket;
            socket.setSoTimeout(INTERVAL);
            DatagramPacket out = new DatagramPacket(mPacket, mPacket.length,
                    InetAddress.getByName(SmartConfigConstant.BROADCAST_ADDR), PORT);
            byte[] buf = new byte[11];
            // An expectTaskResultCount of 0 or less keeps this loop from running, so only the
            // single failure result comes back. The ESP-Touch SDK instead treats such a count as
            // no limit.
            while (!mInterrupted && results.size() < expectTaskResultCount && System.currentTimeMillis() < end) {
                socket.send(out);
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    socket.receive(in);
                    if (in.getLength() != 11 || (buf[0] & 0xff) != mCheck) {
                        continue;
                    }
                    Result r = new Result(true, false, macString(Arrays.copyOfRange(buf, 1, 7)),
                            InetAddress.getByAddress(Arrays.copyOfRange(buf, 7, 11)));
                    if (!contains(results, r.bssid)) {
                        results.add(r);
                        if (mListener != null) {
                            mListener.onEsptouchResultAdded(r);
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // no answer in this round: send again
                }
            }
        } catch (Exception e) {
            // a closed socket after interrupt() ends the task
        }
        if (results.isEmpty()) {
            results.add(new Result(false, mInterrupted, null, null));
        }
        return results;
    }

    @Override
    public void interrupt() {
        mInterrupted = true;
        DatagramSocket socket = mSocket;
        if (socket != null) {
            socket.close();
        }
    }

    private static boolean contains(List<IEsptouchResult> results, String bssid) {
        for (IEsptouchResult r : results) {
            if (bssid.equals(r.getBssid())) {
                return true;
            }
        }
        return false;
    }

    private static byte[] macBytes(String bssid) {
        byte[] mac = new byte[6];
        if (bssid != null) {
            String hex = bssid.replace(":", "");
            for (int i = 0; i < 6; i++) {
                mac[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        }
        return mac;
    }

    private static String macString(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static class Result implements IEsptouchResult {
        final boolean suc;
        final boolean cancelled;
        final String bssid;
        final InetAddress address;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress address) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.bssid = bssid;
            this.address = address;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return address;
        }
    }
}
