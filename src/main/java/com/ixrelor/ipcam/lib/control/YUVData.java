/*
 * Holds one decoded picture; the buffer holds width*height*3/2 bytes, so 640x480 gives 460800.
 */
package com.ixrelor.ipcam.lib.control;

import java.nio.ByteBuffer;

/**
 * A decoded picture: I420 planes (Y, then U, then V) of width x height.
 */
public class YUVData {
    public int width;
    public int height;
    public ByteBuffer yuvbuffer;

    public YUVData(int width, int height, ByteBuffer yuvbuffer) {
        this.width = width;
        this.height = height;
        this.yuvbuffer = yuvbuffer;
    }
}
