/*
 * Reads the four bytes starting at from as a little-endian int: 78 56 34 12 gives 0x12345678.
 */
package com.ixrelor.ipcam.lib.util;

public class Util {
    public static int byteArrayToInt_Little(byte[] b, int from) {
        return (b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8 | (b[from + 2] & 0xFF) << 16 | (b[from + 3] & 0xFF) << 24;
    }
}
