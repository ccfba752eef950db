/*
 * Carries the header of one received frame, filled either from raw frame-info bytes by parse or
 * from an AVFrameHead by setHead.
 */
package com.ixrelor.ipcam.lib.control;

import com.ixrelor.ipcam.lib.util.Util;
import com.p2p.pppp_api.AVFrameHead;

/**
 * The head of one frame. parse reads the 16-byte frame info (little-endian): codec id u16 at 0,
 * flags u8 at 2 (bit 0 set for an I frame), online count u8 at 4, timestamp u32 at 12.
 */
public class FrameHeader {
    public int codecId;
    public int frameType;
    public int flags;
    public int onlineCount;
    public long timestamp;
    public int dataSize;

    public void parse(byte[] info, int len) {
        // Bytes 0x34, 0x12 give codecId 0x1234.
        codecId = (info[0] & 0xFF) | (info[1] & 0xFF) << 8;
        flags = info[2] & 0xFF;
        frameType = flags & 1;
        onlineCount = info[4] & 0xFF;
        // The mask keeps the timestamp unsigned: bytes FF FF FF FF give 4294967295, not -1.
        timestamp = Util.byteArrayToInt_Little(info, 12) & 0xFFFFFFFFL;
        // dataSize comes from len, not from the info bytes.
        dataSize = len;
    }

    public void setHead(AVFrameHead head) {
        codecId = head.nCodecID;
        flags = head.flag;
        frameType = head.flag & 1;
        onlineCount = head.nOnlineNum;
        timestamp = head.nTimeStamp;
        dataSize = head.nDataSize;
    }
}
