package com.p2p.pppp_api;

/** Stand-in for the PPCS session info filled by PPCS_Check. */
public class st_PPCS_Session {
    String remoteIP = "";
    String myLocalIP = "";
    int mode = -1;

    public String getRemoteIP() {
        return remoteIP;
    }

    public String getMyLocalIP() {
        return myLocalIP;
    }

    public int getMode() {
        return mode;
    }
}
