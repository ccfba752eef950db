/*
 * Small I/O and array helpers.
 */
package com.calroro.camplayer.util;

import java.io.IOException;
import java.io.InputStream;

public class DataUtil {
    // 读取一次到达的数据，流结束时返回null
    public static String readFromInputStream(InputStream in) throws IOException {
        byte[] buf = new byte[4096];
        // A single read returns at most 4096 bytes and possibly only part of a message; the bytes
        // are decoded with the default charset.
        int n = in.read(buf);
        if (n <= 0) {
            return null;
        }
        return new String(buf, 0, n);
    }

    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        // Throws if begin plus count runs past the end of src.
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }
}
