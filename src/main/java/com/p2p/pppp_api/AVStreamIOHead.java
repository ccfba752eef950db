/*
 * Decodes frame headers from the stream in two layouts. setData copies 16 bytes and reads four
 * 32-bit fields through Util.byteArrayToInt_Little at offsets 0, 4, 8 and 12. setRealStreamHead
 * reads a 32-byte header into seven such fields plus four reserved bytes. newHead builds a
 * separate compact layout: a 3-byte length and a 1-byte type, padded with zeros to 16 bytes.
 * getStreamIOType and getDataSize decode that layout from the copied bytes.
 */
package com.p2p.pppp_api;

import com.ixrelor.ipcam.lib.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AVStreamIOHead {
    
    public static final int LEN_HEAD = 16;
    public static final int LEN_REAL_HEAD = 32;
    
    /**
     * These flag values are fields that can be reassigned, unlike the final frame-type constants
     * below, so code that compares against them sees whatever value was last set.
     */
    public static int HI_P2P_VIDEO_FRAME_FLAG = 428216305;
    public static int HI_P2P_AUDIO_FRAME_FLAG = 428216306;
    public static int HI_P2P_START_FRAME_FLAG = 428213528;
    public static int HI_P2P_END_FRAME_FLAG = 553649432;
    public static int HI_P2P_TARGET_FRAME_FLAG = 428213536;
    
    public static final int HI_FRAME_OTHER = 0;
    public static final int HI_P2P_VIDEO_FRAME_I = 1;
    public static final int HI_P2P_VIDEO_FRAME_P = 2;

    public AVStreamIOHead() {
        
    }
    
    public AVStreamIOHead(byte[] streamHead) {
        setData(streamHead);
    }

    /**
     * Only setData fills this buffer; setRealStreamHead leaves it alone, so after only
     * setRealStreamHead both getters read zeros.
     */
    byte[] streamIOHead = new byte[LEN_HEAD];
    public int u32AVFrameFlag;		    // FRAME FLAG : HI_P2P_VIDEO_FRAME_FLAG/HI_P2P_AUDIO_FRAME_FLAG
    public int u32AVFrameLen;			// FRAME LEN
    public int u32AVFramePTS;			// PTS Timestamp
    public int u32VFrameType;			// if video frame, Type FrameType_t: I Frame or P Frame
    public int u32VideoFrameCount;        // video frame count
    public int onlineNum;                 // online num 
    public int codecid;		            // codec id
    public byte[] szReserved = new byte[4];  				// reserved
    
    // 3 byte (frame len) + 1 byte (frame type) = 4 byte
    public static byte[] newHead(int frameLen, int frameType) {
        // The buffer starts filled with zeros and is 16 bytes long, so bytes 4–15 of the returned
        // array are always zero.
        ByteBuffer head = ByteBuffer.allocate(AVStreamIOHead.LEN_HEAD);
        head.order(ByteOrder.LITTLE_ENDIAN);
        // The length is written low byte first and is limited to 24 bits; any higher bits are
        // dropped. For example, 70000 (0x011170) is written as 0x70, 0x11, 0x01.
        head.put((byte)(frameLen & 0xFF));
        head.put((byte)((frameLen >> 8) & 0xFF));
        head.put((byte)((frameLen >> 16) & 0xFF));
        head.put((byte)frameType);
        return head.array();
    }

    public void setRealStreamHead(byte[] streamHead) {
        // Shorter or null input is ignored and leaves every field at its previous value.
        if(streamHead == null || streamHead.length < LEN_REAL_HEAD) {
            return;
        }
        u32AVFrameFlag = Util.byteArrayToInt_Little(streamHead, 0);
        u32AVFrameLen = Util.byteArrayToInt_Little(streamHead, 4);
        u32AVFramePTS = Util.byteArrayToInt_Little(streamHead, 8);
        u32VFrameType = Util.byteArrayToInt_Little(streamHead, 12);
        u32VideoFrameCount = Util.byteArrayToInt_Little(streamHead, 16);
        onlineNum = Util.byteArrayToInt_Little(streamHead, 20);
        codecid = Util.byteArrayToInt_Little(streamHead, 24);
        // Offset 28 fills the reserved bytes, completing the 32-byte header.
        System.arraycopy(streamHead, 28, szReserved, 0, szReserved.length);
    }
    
    public void setData(byte[] streamHead) {
        // Shorter or null input is ignored, so the buffer and the fields keep their previous
        // contents.
        if(streamHead == null || streamHead.length < LEN_HEAD) {
            return;
        }
        // The raw bytes are kept for the compact-layout getters, while the same bytes are also
        // read as four 32-bit fields; both views cover the same 16 bytes.
        System.arraycopy(streamHead, 0, streamIOHead, 0, LEN_HEAD);
        u32AVFrameFlag = Util.byteArrayToInt_Little(streamHead, 0);
        u32AVFrameLen = Util.byteArrayToInt_Little(streamHead, 4);
        u32AVFramePTS = Util.byteArrayToInt_Little(streamHead, 8);
        u32VFrameType = Util.byteArrayToInt_Little(streamHead, 12);
    }

    public int getStreamIOType() {
        // 3 byte (frame len) + 1 byte (frame type) = 4 byte
        return streamIOHead[3]&0xFF;
    }

    // data size NOT include LEN_HEAD
    public int getDataSize() {
        // Reverses newHead's byte order. For example, bytes 0x70, 0x11, 0x01 give 70000.
        return (streamIOHead[2]&0xFF) << 16 | 
               (streamIOHead[1]&0xFF) << 8 | 
               (streamIOHead[0]&0xFF);
    }
}
