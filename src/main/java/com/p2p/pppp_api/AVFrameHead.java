/*
 * Fills its public fields from the first 16 bytes of a buffer, and callers read them after
 * setData.
 */
package com.p2p.pppp_api;

import com.ixrelor.ipcam.lib.util.Util;

/**
 * The head of one PPCS frame, 16 bytes little-endian: codec id u16 at 0, flag u8 at 2,
 * online count u8 at 4, data size u32 at 8, timestamp u32 at 12.
 */
public class AVFrameHead {
    public static final int LEN_HEAD = 16;

    public int nCodecID;
    public int flag;
    public int nOnlineNum;
    public int nDataSize;
    public long nTimeStamp;

    public void setData(byte[] data) {
        // Null or shorter input leaves every field at its previous value.
        if (data == null || data.length < LEN_HEAD) {
            return;
        }
        nCodecID = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
        flag = data[2] & 0xFF;
        nOnlineNum = data[4] & 0xFF;
        nDataSize = Util.byteArrayToInt_Little(data, 8);
        // The mask keeps the u32 timestamp non-negative in the long, so a raw int of -1 becomes
        // 4294967295.
        nTimeStamp = Util.byteArrayToInt_Little(data, 12) & 0xFFFFFFFFL;
    }
}
