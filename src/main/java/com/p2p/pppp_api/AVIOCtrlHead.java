/*
 * Holds a 4-byte control header and decodes two 16-bit little-endian fields from it: the I/O type
 * from bytes 0–1 and the data size from bytes 2–3.
 */
package com.p2p.pppp_api;

import java.util.Arrays;

public class AVIOCtrlHead {
    
    public static final int LEN_HEAD = 4;

    public AVIOCtrlHead() {
        
    }
    
    public AVIOCtrlHead(byte[] ioHead) {
        setData(ioHead);
    }
    
    byte[] ioHead = new byte[AVIOCtrlHead.LEN_HEAD];
    
    public void setData(byte[] data) {
        // Arrays that are null or too short zero the header, so both getters then return 0 instead
        // of stale values.
        if(data == null || data.length < LEN_HEAD) {
            Arrays.fill(ioHead, (byte)0);
            return;
        }
        System.arraycopy(data, 0, ioHead, 0, ioHead.length);
    }

    public int getStreamIOType() {
        return (ioHead[0]&0xFF) | 
               (ioHead[1]&0xFF) << 8;
    }

    /**
     * For example, bytes 2 and 3 equal to 0x10 and 0x02 give 0x0210, which is 528.
     */
    public int getDataSize() {
        return (ioHead[2]&0xFF) | 
               (ioHead[3]&0xFF) << 8;
    }
    
}
