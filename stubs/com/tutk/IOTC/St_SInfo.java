package com.tutk.IOTC;

/** Stand-in for the TUTK session info filled by IOTC_Session_Check. */
public class St_SInfo {
    public int Mode;
    public byte[] UID;
}
