package com.p2p.pppp_api;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a CS2 PPCS camera (the far end of PPCS_APIs): a plain in-memory device with one
 * byte stream per channel each way. A run adds a device, puts in bytes (or whole packets built with
 * the helpers below) and reads what the project wrote. Layouts, little-endian: channel 0 commands
 * with a 24-byte head {0x76768888, length, type, 0, 0, 0}; channel 2 live frames with the 32-byte
 * AVStreamIOHead; channels 3 and 5 with its 16-byte head; channel 4 with the 12-byte
 * DownloadRecFileStreamHead; channel 1 talk audio, 16-byte head + 160 bytes.
 */
public class PpcsDevice {
    public static final int CMD_MAGIC = 0x76768888;
    static final Map<String, PpcsDevice> devices = new HashMap<>();

    public final String did;
    public boolean online = true;
    public String remoteIP = "127.0.0.1";
    public String localIP = "127.0.0.1";
    /** Connection mode told by PPCS_Check. */
    public int mode = 0;
    final Map<Integer, ByteArrayOutputStream> toApp = new HashMap<>();
    final Map<Integer, ByteArrayOutputStream> fromApp = new HashMap<>();

    PpcsDevice(String did) {
        this.did = did;
    }

    public static synchronized PpcsDevice add(String did) {
        PpcsDevice d = new PpcsDevice(did);
        devices.put(did, d);
        return d;
    }

    public static synchronized void clear() {
        devices.clear();
    }

    static synchronized PpcsDevice find(String did) {
        return devices.get(did);
    }

    static ByteArrayOutputStream stream(Map<Integer, ByteArrayOutputStream> map, int ch) {
        ByteArrayOutputStream s = map.get(ch);
        if (s == null) {
            s = new ByteArrayOutputStream();
            map.put(ch, s);
        }
        return s;
    }

    /** Bytes the device sends on channel ch. */
    public synchronized void put(int ch, byte[]... parts) {
        for (byte[] p : parts) {
            stream(toApp, ch).write(p, 0, p.length);
        }
        notifyAll();
    }

    /** Takes all that the project wrote on channel ch so far. */
    public synchronized byte[] written(int ch) {
        byte[] b = stream(fromApp, ch).toByteArray();
        stream(fromApp, ch).reset();
        return b;
    }

    synchronized void write(int ch, byte[] b, int len) {
        stream(fromApp, ch).write(b, 0, len);
        notifyAll();
    }

    /** Waits up to timeoutMs for size bytes on ch; returns what it could take. */
    synchronized byte[] read(int ch, int size, long timeoutMs, PPCS_APIs.Session s) {
        long end = System.currentTimeMillis() + timeoutMs;
        ByteArrayOutputStream st = stream(toApp, ch);
        while (st.size() < size && !s.closed) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(Math.min(left, 50));
            } catch (InterruptedException e) {
                break;
            }
        }
        byte[] all = st.toByteArray();
        int n = Math.min(size, all.length);
        st.reset();
        st.write(all, n, all.length - n);
        byte[] out = new byte[n];
        System.arraycopy(all, 0, out, 0, n);
        return out;
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A command reply on channel 0: 24-byte head + body. */
    public void putCommand(int type, byte[] body) {
        put(0, le(24).putInt(CMD_MAGIC).putInt(body.length).putInt(type).array(), body);
    }

    /** The commands written on channel 0 so far, each {type, body}. */
    public List<Object[]> writtenCommands() {
        ByteBuffer b = ByteBuffer.wrap(written(0)).order(ByteOrder.LITTLE_ENDIAN);
        List<Object[]> res = new ArrayList<>();
        while (b.remaining() >= 24 && b.getInt() == CMD_MAGIC) {
            int len = b.getInt();
            int type = b.getInt();
            b.position(b.position() + 12);
            byte[] body = new byte[len];
            b.get(body);
            res.add(new Object[]{type, body});
        }
        return res;
    }

    /** A live frame on channel 2: 32-byte head {flag, length, pts, frame type, frame count, online, codec, 0}. */
    public void putLive(int flag, int frameType, int frameCount, int onlineNum, byte[] data) {
        put(2, le(32).putInt(flag).putInt(data.length).putInt(frameCount * 40).putInt(frameType)
                .putInt(frameCount).putInt(onlineNum).putInt(3).array(), data);
    }

    /** A playback or audio frame on channel ch (3 or 5): 16-byte head {flag, length, pts, frame type}. */
    public void putStream(int ch, int flag, int frameType, int pts, byte[] data) {
        put(ch, le(16).putInt(flag).putInt(data.length).putInt(pts).putInt(frameType).array(), data);
    }

    /** A download packet on channel 4: 12-byte head {flag, size, file flag, 3 reserved}. */
    public void putDownload(int flag, int fileFlag, byte[] data) {
        put(4, le(12).putInt(flag).putInt(data.length).put((byte) fileFlag).array(), data);
    }
}
