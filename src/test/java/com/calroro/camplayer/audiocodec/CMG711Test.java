/*
 * Checks that CMG711.encode turns little-endian 16-bit PCM into one A-law byte per sample, writing
 * into the same buffer it reads.
 */
package com.calroro.camplayer.audiocodec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CMG711Test {
    @Test
    public void encodesPcm16LittleEndianToALawInPlace() {
        // samples 0, -1, 32767, -32768, 256, -4096
        byte[] buf = { 0, 0, -1, -1, -1, 0x7f, 0, (byte) 0x80, 0, 1, 0, (byte) 0xf0 };
        // The 12 input bytes give 6 output bytes, and the returned count is that output length.
        assertEquals(6, new CMG711().encode(buf, 0, buf.length, buf));
        assertArrayEquals(new byte[] { (byte) 0xD5, 0x55, (byte) 0xAA, 0x2A, (byte) 0xC5, 0x1A },
                java.util.Arrays.copyOf(buf, 6));
    }
}
