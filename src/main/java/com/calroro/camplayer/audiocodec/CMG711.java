/*
 * Encodes 16-bit little-endian PCM into G.711 A-law, one output byte per sample.
 */
package com.calroro.camplayer.audiocodec;

// G.711 A-law 编码：16位小端PCM -> 每个采样一个字节
public class CMG711 {

    private static byte linearToALaw(int pcm) {
        int mask;
        if (pcm >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            // Negative samples are folded with one's complement, so -32768 becomes 32767 and still
            // fits the 15-bit magnitude.
            pcm = -pcm - 1;
        }
        if (pcm > 0x7FFF) pcm = 0x7FFF;
        int exp = 7;
        for (int m = 0x4000; (pcm & m) == 0 && exp > 0; m >>= 1) exp--;
        // Example: 1000 has its top bit at 0x200, giving exp 2; 1000 >> 5 leaves mantissa 15, and
        // (0x2F ^ 0xD5) gives 0xFA.
        int mant = (pcm >> (exp == 0 ? 4 : exp + 3)) & 0x0F;
        return (byte) (((exp << 4) | mant) ^ mask);
    }

    // in[off..off+len) 为PCM16，结果写入out[0..len/2)，可与in为同一数组
    public int encode(byte[] in, int off, int len, byte[] out) {
        int n = len / 2;
        for (int i = 0; i < n; i++) {
            // The low byte comes first; an odd len leaves the final byte unread.
            int pcm = (short) ((in[off + 2 * i] & 0xff) | (in[off + 2 * i + 1] << 8));
            out[i] = linearToALaw(pcm);
        }
        return n;
    }
}
