package com.p2p.pppp_api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the CS2 PPCS P2P API: sessions to the in-memory PpcsDevice objects. A timeout of
 * 0xFFFFFFFF waits until the bytes come or the session closes.
 */
public class PPCS_APIs {
    // Result codes of this stand-in; -3 (time out) is the one the project tests for.
    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_INVALID_ID = -4;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED = -12;
    public static final int ERROR_PPCS_INVALID_PARAMETER = -5;

    static class Session {
        final PpcsDevice device;
        volatile boolean closed;

        Session(PpcsDevice device) {
            this.device = device;
        }
    }

    static boolean initialized = false;
    static int nextHandle = 0;
    static final Map<Integer, Session> sessions = new HashMap<>();

    public static synchronized int PPCS_Initialize(byte[] parameter) {
        initialized = parameter != null;
        return initialized ? ERROR_PPCS_SUCCESSFUL : ERROR_PPCS_INVALID_PARAMETER;
    }

    public static synchronized int PPCS_DeInitialize() {
        for (int h : sessions.keySet().toArray(new Integer[0])) {
            PPCS_Close(h);
        }
        initialized = false;
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static synchronized int PPCS_Connect(String did, byte enableLanSearch, int udpPort) {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        PpcsDevice d = PpcsDevice.find(did);
        if (d == null) {
            return ERROR_PPCS_INVALID_ID;
        }
        if (!d.online) {
            return ERROR_PPCS_DEVICE_NOT_ONLINE;
        }
        sessions.put(nextHandle, new Session(d));
        return nextHandle++;
    }

    static synchronized Session session(int handle) {
        return sessions.get(handle);
    }

    public static int PPCS_Close(int handle) {
        Session s;
        synchronized (PPCS_APIs.class) {
            s = sessions.remove(handle);
        }
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        s.closed = true;
        synchronized (s.device) {
            s.device.notifyAll();
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Check(int handle, st_PPCS_Session info) {
        Session s = session(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (!s.device.online) {
            return ERROR_PPCS_SESSION_CLOSED;
        }
        info.remoteIP = s.device.remoteIP;
        info.myLocalIP = s.device.localIP;
        info.mode = s.device.mode;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Reads size[0] bytes of channel ch; on a time out size[0] tells how many came. */
    public static int PPCS_Read(int handle, byte ch, byte[] buf, int[] size, int timeoutMs) {
        Session s = session(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        int want = Math.min(size[0], buf.length);
        byte[] got = s.device.read(ch, want, timeoutMs == 0xFFFFFFFF ? Long.MAX_VALUE / 2 : timeoutMs & 0xFFFFFFFFL, s);
        System.arraycopy(got, 0, buf, 0, got.length);
        size[0] = got.length;
        if (got.length == want) {
            return ERROR_PPCS_SUCCESSFUL;
        }
        return s.closed ? ERROR_PPCS_SESSION_CLOSED : ERROR_PPCS_TIME_OUT;
    }

    public static int PPCS_Write(int handle, byte ch, byte[] buf, int size) {
        Session s = session(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        s.device.write(ch, buf, size);
        return size;
    }
}
