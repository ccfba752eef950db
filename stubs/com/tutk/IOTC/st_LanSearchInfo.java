package com.tutk.IOTC;

/** Stand-in for one TUTK LAN search answer: NUL-padded UID and IP. */
public class st_LanSearchInfo {
    public byte[] UID = new byte[21];
    public byte[] IP = new byte[16];
    public int port;
}
