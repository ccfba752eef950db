/*
 * Plain holder for one outgoing device command. Its public fields are set by the constructor, and
 * cmdbuf is kept by reference.
 */
package com.ixrelor.ipcam.lib.control;

/**
 * One command for a device: did picks the session, cmdparam is the ioctrl type sent with cmdbuf.
 */
public class CMD_Head {
    public String did;
    public int cmdtype;
    public int cmdparam;
    public byte[] cmdbuf;

    public CMD_Head(String did, int cmdtype, int cmdparam, byte[] cmdbuf) {
        this.did = did;
        this.cmdtype = cmdtype;
        this.cmdparam = cmdparam;
        this.cmdbuf = cmdbuf;
    }
}
