/*
 * Converts between little-endian byte arrays and Java ints and shorts.
 */
package com.calroro.camplayer.cmd;

// 小端字节序与整数之间的转换
public class DataTransUtil {

    public static int byteArrayToInt_Little(byte[] b, int from) {
        // Each byte is masked with 0xff to stop sign extension; bytes 01 02 03 04 read as
        // 0x04030201.
        return (b[from] & 0xff) | ((b[from + 1] & 0xff) << 8) | ((b[from + 2] & 0xff) << 16) | ((b[from + 3] & 0xff) << 24);
    }

    public static short byteArrayToShort_Little(byte[] b, int from) {
        return (short) ((b[from] & 0xff) | ((b[from + 1] & 0xff) << 8));
    }

    public static byte[] shortToByteArray_Little(short value) {
        // The byte casts keep only the low 8 bits of each shifted value.
        return new byte[] { (byte) value, (byte) (value >> 8) };
    }

    public static byte[] intToByteArray_Little(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }
}
