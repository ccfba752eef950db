/*
 * Pairs a reply's ioctrl type with its body; the body array is kept as passed.
 */
package com.ixrelor.ipcam.lib.control;

/**
 * A device reply: its ioctrl type and body. The readers reuse their type array, so it is copied.
 */
public class Ret_Cmd {
    public int[] ioCtrlType;
    public byte[] data;

    public Ret_Cmd(int[] ioCtrlType, byte[] data) {
        this.ioCtrlType = ioCtrlType.clone();
        this.data = data;
    }
}
