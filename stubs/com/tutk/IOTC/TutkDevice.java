package com.tutk.IOTC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for a TUTK camera (the far end of IOTCAPIs / AVAPIs): a plain in-memory device.
 * A run adds a device, puts in what it answers (ioctrl replies, video and audio frames, LAN search
 * presence) and reads what the project sent (ioctrls, audio). Frame infos use the 16-byte layout of
 * AVIOCTRLDEFs.SFrameInfo.
 */
public class TutkDevice {
    static final Map<String, TutkDevice> devices = new HashMap<>();

    /** One ioctrl or frame on an AV channel. */
    public static class Msg {
        public final int channel, type;
        public final byte[] data, info;

        Msg(int channel, int type, byte[] data, byte[] info) {
            this.channel = channel;
            this.type = type;
            this.data = data;
            this.info = info;
        }
    }

    public final String uid;
    public String password;
    /** Answers LAN searches. */
    public boolean onLan = true;
    /** A sleeping device refuses connections until woken (IOTC_WakeUp_WakeDevice). */
    public boolean asleep = false;
    public boolean online = true;
    /** Session mode told by IOTC_Session_Check. */
    public int mode = 2;
    /** What the project sent: ioctrls and audio frames, in order. */
    public final LinkedBlockingQueue<Msg> ioctrlsIn = new LinkedBlockingQueue<>();
    public final LinkedBlockingQueue<Msg> audioIn = new LinkedBlockingQueue<>();
    final Map<Integer, LinkedBlockingQueue<Msg>> ioctrlOut = new HashMap<>();
    final Map<Integer, LinkedBlockingQueue<Msg>> videoOut = new HashMap<>();
    final Map<Integer, LinkedBlockingQueue<Msg>> audioOut = new HashMap<>();
    int frameNo = 0;

    TutkDevice(String uid, String password) {
        this.uid = uid;
        this.password = password;
    }

    public static synchronized TutkDevice add(String uid, String password) {
        TutkDevice d = new TutkDevice(uid, password);
        devices.put(uid, d);
        return d;
    }

    public static synchronized void clear() {
        devices.clear();
    }

    static synchronized TutkDevice find(String uid) {
        return devices.get(uid);
    }

    static synchronized List<TutkDevice> all() {
        return new ArrayList<>(devices.values());
    }

    synchronized LinkedBlockingQueue<Msg> queue(Map<Integer, LinkedBlockingQueue<Msg>> map, int channel) {
        LinkedBlockingQueue<Msg> q = map.get(channel);
        if (q == null) {
            q = new LinkedBlockingQueue<>();
            map.put(channel, q);
        }
        return q;
    }

    /** A reply of the device on AV channel channel. */
    public void putIoctrl(int channel, int type, byte[] data) {
        queue(ioctrlOut, channel).add(new Msg(channel, type, data, null));
    }

    /** A video frame; iFrame sets flag bit 0. */
    public void putVideo(int channel, int codecId, boolean iFrame, int onlineNum, byte[] data) {
        byte[] info = AVIOCTRLDEFs.SFrameInfo.parseContent((short) codecId, (byte) (iFrame ? 1 : 0), (byte) 0,
                (byte) onlineNum, (int) System.currentTimeMillis());
        queue(videoOut, channel).add(new Msg(channel, frameNo++, data, info));
    }

    /** An audio frame; flags as AVFrame reads them (sample rate index << 2 | bits << 1 | channels). */
    public void putAudio(int channel, int codecId, int flags, byte[] data) {
        byte[] info = AVIOCTRLDEFs.SFrameInfo.parseContent((short) codecId, (byte) flags, (byte) 0, (byte) 0,
                (int) System.currentTimeMillis());
        queue(audioOut, channel).add(new Msg(channel, frameNo++, data, info));
    }
}
