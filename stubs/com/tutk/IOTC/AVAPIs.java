package com.tutk.IOTC;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the TUTK AV API: AV channels over IOTCAPIs sessions to in-memory TutkDevice
 * objects. Receiving waits at most a short while (RECV_WAIT_MS) and returns AV_ER_TIMEOUT.
 */
public class AVAPIs {
    // Error codes of this stand-in; -20009 (wrong password) is the one the project tests for.
    public static final int AV_ER_INVALID_ARG = -20000;
    public static final int AV_ER_INVALID_SID = -20001;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_TIMEOUT = -20012;
    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20013;
    public static int RECV_WAIT_MS = 100;
    static final int VERSION = 0x02010000;

    static class Av {
        final int sid, channel;
        final TutkDevice device;

        Av(int sid, int channel, TutkDevice device) {
            this.sid = sid;
            this.channel = channel;
            this.device = device;
        }
    }

    static int nextIndex = 0;
    static final Map<Integer, Av> avs = new HashMap<>();

    public static int avInitialize(int maxChannels) {
        return maxChannels;
    }

    public static int avGetAVApiVer() {
        return VERSION;
    }

    static synchronized Av av(int index) {
        return avs.get(index);
    }

    static synchronized void closeAll() {
        avs.clear();
    }

    static synchronized void closeSession(int sid) {
        avs.values().removeIf(a -> a.sid == sid);
    }

    static synchronized boolean channelInUse(int sid, int channel) {
        for (Av a : avs.values()) {
            if (a.sid == sid && a.channel == channel) {
                return true;
            }
        }
        return false;
    }

    static synchronized int open(int sid, int channel) {
        TutkDevice d = IOTCAPIs.device(sid);
        if (d == null) {
            return AV_ER_INVALID_SID;
        }
        int index = nextIndex++;
        avs.put(index, new Av(sid, channel, d));
        return index;
    }

    public static int avClientStart2(int sid, String account, String password, int timeoutSec, int[] servType, int channel, int[] resend) {
        TutkDevice d = IOTCAPIs.device(sid);
        if (d == null) {
            return AV_ER_INVALID_SID;
        }
        if (!d.password.equals(password)) {
            return AV_ER_WRONG_VIEWACCorPWD;
        }
        servType[0] = 0;
        resend[0] = 0;
        return open(sid, channel);
    }

    public static int avServStart(int sid, byte[] account, byte[] password, int timeoutSec, int servType, int channel) {
        return open(sid, channel);
    }

    public static synchronized void avClientStop(int index) {
        avs.remove(index);
    }

    public static void avServStop(int index) {
        avClientStop(index);
    }

    /** Stops a client start still waiting on the channel: none waits here. */
    public static void avClientExit(int sid, int channel) {
    }

    public static void avClientCleanVideoBuf(int index) {
        Av a = av(index);
        if (a != null) {
            a.device.queue(a.device.videoOut, a.channel).clear();
        }
    }

    public static void avClientCleanAudioBuf(int index) {
        Av a = av(index);
        if (a != null) {
            a.device.queue(a.device.audioOut, a.channel).clear();
        }
    }

    public static int avSendIOCtrl(int index, int type, byte[] data, int len) {
        Av a = av(index);
        if (a == null) {
            return AV_ER_INVALID_SID;
        }
        a.device.ioctrlsIn.add(new TutkDevice.Msg(a.channel, type, java.util.Arrays.copyOf(data, len), null));
        return 0;
    }

    public static int avSendAudioData(int index, byte[] data, int len, byte[] frameInfo, int infoLen) {
        Av a = av(index);
        if (a == null) {
            return AV_ER_INVALID_SID;
        }
        a.device.audioIn.add(new TutkDevice.Msg(a.channel, 0, java.util.Arrays.copyOf(data, len), java.util.Arrays.copyOf(frameInfo, infoLen)));
        return 0;
    }

    static TutkDevice.Msg take(LinkedBlockingQueue<TutkDevice.Msg> q) {
        try {
            return q.poll(RECV_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    public static int avRecvIOCtrl(int index, int[] type, byte[] buf, int maxLen, int timeoutMs) {
        Av a = av(index);
        if (a == null) {
            return AV_ER_INVALID_SID;
        }
        TutkDevice.Msg m = take(a.device.queue(a.device.ioctrlOut, a.channel));
        if (m == null) {
            return AV_ER_TIMEOUT;
        }
        if (m.data.length > maxLen) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        type[0] = m.type;
        System.arraycopy(m.data, 0, buf, 0, m.data.length);
        return m.data.length;
    }

    static int recvFrame(boolean video, int index, byte[] buf, int bufLen, byte[] info, int infoLen, int[] frameNo) {
        Av a = av(index);
        if (a == null) {
            return AV_ER_INVALID_SID;
        }
        TutkDevice.Msg m = take(a.device.queue(video ? a.device.videoOut : a.device.audioOut, a.channel));
        if (m == null) {
            return AV_ER_TIMEOUT;
        }
        frameNo[0] = m.type;
        if (m.data.length > bufLen) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        System.arraycopy(m.data, 0, buf, 0, m.data.length);
        System.arraycopy(m.info, 0, info, 0, Math.min(infoLen, m.info.length));
        return m.data.length;
    }

    public static int avRecvFrameData2(int index, byte[] buf, int bufLen, int[] outBufSize, int[] outFrameSize,
                                       byte[] info, int infoLen, int[] outInfoSize, int[] frameNo) {
        int n = recvFrame(true, index, buf, bufLen, info, infoLen, frameNo);
        if (n >= 0) {
            outBufSize[0] = n;
            outFrameSize[0] = n;
            outInfoSize[0] = AVIOCTRLDEFs.SFrameInfo.LEN;
        }
        return n;
    }

    public static int avRecvAudioData(int index, byte[] buf, int bufLen, byte[] info, int infoLen, int[] frameNo) {
        return recvFrame(false, index, buf, bufLen, info, infoLen, frameNo);
    }
}
