package com.calroro.camplayer.cmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataTransUtilTest {
    @Test
    public void littleEndianAtAnOffsetWithHighBytes() {
        byte[] b = { 9, (byte) 0x78, (byte) 0x56, (byte) 0x34, (byte) 0x92, (byte) 0xff, (byte) 0x80 };
        assertEquals(0x92345678, DataTransUtil.byteArrayToInt_Little(b, 1));
        assertEquals((short) 0x80ff, DataTransUtil.byteArrayToShort_Little(b, 5));
        assertArrayEquals(new byte[] { (byte) 0x78, (byte) 0x56, (byte) 0x34, (byte) 0x92 }, DataTransUtil.intToByteArray_Little(0x92345678));
        assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0x80 }, DataTransUtil.shortToByteArray_Little((short) 0x80ff));
    }
}
