/*
 * Holds one reusable frame slot: a byte array of fixed size, a header, a frame number that starts
 * at -1, and the inUse flag that FrameBufferPool manages.
 */
package com.ixrelor.ipcam.lib.control;

import java.nio.ByteBuffer;

public class FrameBuffer {
    public int index = 0;
    public boolean inUse = false;
    public int frameNo = 0;
    public FrameHeader header = null;
    public byte[] buffer = null;
    public int length = 0;
    public YUVData yuvData = null;

    public FrameBuffer(int i, int frameSize) {
        index = i;
        frameNo = -1;
        header = new FrameHeader();
        buffer = new byte[frameSize];
        // Starts as a YUVData of size 0 by 0 with an empty direct buffer, so the field is never
        // null.
        yuvData = new YUVData(0, 0, ByteBuffer.allocateDirect(0));
    }

}
