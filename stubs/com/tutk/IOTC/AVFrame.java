package com.tutk.IOTC;

/**
 * Stand-in for a TUTK AV frame: the data with its 16-byte frame info (AVIOCTRLDEFs.SFrameInfo).
 * Audio flags: sample rate index << 2 | data bits << 1 | channels.
 */
public class AVFrame {
    static final int[] SAMPLE_RATES = {8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000};

    private final short codecId;
    private final byte flags;
    public final byte[] frmData;
    public final int frmNo;

    public AVFrame(int frmNo, byte state, byte[] frameInfo, byte[] data, int size) {
        this.frmNo = frmNo;
        this.codecId = (short) Packet.byteArrayToShort_Little(frameInfo, 0);
        this.flags = frameInfo[2];
        this.frmData = java.util.Arrays.copyOf(data, size);
    }

    public short getCodecId() {
        return codecId;
    }

    public byte getFlags() {
        return flags;
    }

    public static int getSamplerate(byte flags) {
        int i = (flags & 0xFF) >>> 2;
        return i < SAMPLE_RATES.length ? SAMPLE_RATES[i] : SAMPLE_RATES[0];
    }
}
