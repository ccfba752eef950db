package com.tutk.IOTC;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the TUTK IOTC platform API: sessions to the in-memory TutkDevice objects.
 */
public class IOTCAPIs {
    // Error codes of this stand-in; -64 (device asleep) is the one the project tests for.
    public static final int IOTC_ER_NOT_INITIALIZED = -1;
    public static final int IOTC_ER_UNKNOWN_UID = -2;
    public static final int IOTC_ER_DEVICE_OFFLINE = -3;
    public static final int IOTC_ER_INVALID_SID = -4;
    public static final int IOTC_ER_DEVICE_SLEEPING = -64;
    static final int VERSION = 0x01020304;

    static boolean initialized = false;
    static int nextSid = 0;
    /** Session id -> device; a reserved id maps to null until connected. */
    static final Map<Integer, TutkDevice> sessions = new HashMap<>();

    public static synchronized int IOTC_Initialize2(int udpPort) {
        initialized = true;
        return 0;
    }

    public static synchronized int IOTC_DeInitialize() {
        sessions.clear();
        AVAPIs.closeAll();
        initialized = false;
        return 0;
    }

    public static void IOTC_Get_Version(int[] version) {
        version[0] = VERSION;
    }

    public static synchronized int IOTC_Get_SessionID() {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        int sid = nextSid++;
        sessions.put(sid, null);
        return sid;
    }

    public static synchronized int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        if (!sessions.containsKey(sid)) {
            return IOTC_ER_INVALID_SID;
        }
        TutkDevice d = TutkDevice.find(uid);
        if (d == null) {
            return IOTC_ER_UNKNOWN_UID;
        }
        if (!d.online) {
            return IOTC_ER_DEVICE_OFFLINE;
        }
        if (d.asleep) {
            return IOTC_ER_DEVICE_SLEEPING;
        }
        sessions.put(sid, d);
        return sid;
    }

    public static int IOTC_WakeUp_WakeDevice(String uid) {
        TutkDevice d = TutkDevice.find(uid);
        if (d == null) {
            return IOTC_ER_UNKNOWN_UID;
        }
        d.asleep = false;
        return 0;
    }

    public static synchronized void IOTC_Connect_Stop_BySID(int sid) {
        if (sessions.containsKey(sid) && sessions.get(sid) == null) {
            sessions.remove(sid);
        }
    }

    public static synchronized void IOTC_Session_Close(int sid) {
        sessions.remove(sid);
        AVAPIs.closeSession(sid);
    }

    public static synchronized int IOTC_Session_Check(int sid, St_SInfo info) {
        TutkDevice d = sessions.get(sid);
        if (d == null) {
            return IOTC_ER_INVALID_SID;
        }
        if (!d.online) {
            return IOTC_ER_DEVICE_OFFLINE;
        }
        info.Mode = d.mode;
        info.UID = d.uid.getBytes();
        return 0;
    }

    static synchronized TutkDevice device(int sid) {
        return sessions.get(sid);
    }

    /** The lowest channel above 0 that no AV index of this session uses. */
    public static int IOTC_Session_Get_Free_Channel(int sid) {
        if (device(sid) == null) {
            return IOTC_ER_INVALID_SID;
        }
        int ch = 1;
        while (AVAPIs.channelInUse(sid, ch)) {
            ch++;
        }
        return ch;
    }

    /** The devices that answer on the LAN; the in-memory ones answer at once. */
    public static st_LanSearchInfo[] IOTC_Lan_Search(int[] num, int timeoutMs) {
        List<TutkDevice> all = TutkDevice.all();
        all.removeIf(d -> !d.onLan);
        st_LanSearchInfo[] res = new st_LanSearchInfo[all.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = new st_LanSearchInfo();
            byte[] uid = all.get(i).uid.getBytes();
            System.arraycopy(uid, 0, res[i].UID, 0, Math.min(uid.length, res[i].UID.length));
            byte[] ip = "127.0.0.1".getBytes();
            System.arraycopy(ip, 0, res[i].IP, 0, ip.length);
        }
        num[0] = res.length;
        return res;
    }
}
