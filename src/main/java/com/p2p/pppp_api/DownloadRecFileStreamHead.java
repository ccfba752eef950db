/*
 * Parses a 12-byte header for record-file download packets: a 32-bit flag and a 32-bit size read
 * through Util.byteArrayToInt_Little, a one-byte file flag at offset 8, and three reserved bytes
 * from offset 9.
 */
package com.p2p.pppp_api;

import com.ixrelor.ipcam.lib.util.Util;

public class DownloadRecFileStreamHead {
	
    public static final int LEN_HEAD = 12;
    public static final int HI_P2P_CONVERT_START_FRAME_FLAG = 115;
    public static final int HI_P2P_CONVERT_MIDDLE_FRAME_FLAG = 1;
    public static final int HI_P2P_CONVERT_END_FRAME_FLAG = 2;
    public static final int HI_P2P_ICARE_DEV_FLAG = -2004318072;
    
    /**
     * The array must hold at least LEN_HEAD bytes. A shorter array throws when bytes 8 to 11 are
     * read or copied, so the caller must check the length first.
     */
    public DownloadRecFileStreamHead(byte[] ioHead) {
        u32Flag = Util.byteArrayToInt_Little(ioHead, 0);
        u32Size = Util.byteArrayToInt_Little(ioHead, 4);
        sFileFlag = ioHead[8];
        System.arraycopy(ioHead, 9, sReserved, 0, 3);
    }
    
    public int u32Flag;     ///< 标记
    public int u32Size;     ///< 数据包的大小
    public byte sFileFlag;     ///< 文件标记
    public byte[] sReserved = new byte[3];
}
