package com.decoder.util;

import android.content.Context;

import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native H.264 decoder: hands the NAL units on to jcodec's pure-Java decoder and
 * gives the picture out as I420 (Y, U, V planes).
 */
public class H264Decoder {
    private final org.jcodec.codecs.h264.H264Decoder decoder = new org.jcodec.codecs.h264.H264Decoder();
    private byte[][] work = null;
    private Picture picture = null;
    private boolean frameReady = false;

    public H264Decoder(Context context, int type) {
    }

    /** Decodes one access unit (Annex B) of len bytes from data. */
    public void consumeNalUnitsFromDirectBuffer(ByteBuffer data, int len, long timestamp) {
        ByteBuffer in = data.duplicate();
        in.position(0).limit(len);
        frameReady = false;
        try {
            if (work == null) {
                work = new byte[3][1920 * 1088];
            }
            Picture p = decoder.decodeFrame(in, work);
            if (p != null) {
                picture = p;
                frameReady = true;
            }
        } catch (RuntimeException e) {
            // an undecodable unit leaves the last picture and no frame ready
        }
    }

    public int getWidth() {
        return picture == null ? 0 : picture.getCroppedWidth();
    }

    public int getHeight() {
        return picture == null ? 0 : picture.getCroppedHeight();
    }

    public int getOutputByteSize() {
        return getWidth() * getHeight() * 3 / 2;
    }

    public boolean isFrameReady() {
        return frameReady;
    }

    /** Writes the picture as I420 into out; 0 on success. */
    public int decodeFrameToDirectBuffer(ByteBuffer out) {
        if (!frameReady || out.capacity() < getOutputByteSize()) {
            return -1;
        }
        out.clear();
        for (int plane = 0; plane < 3; plane++) {
            int shift = plane == 0 ? 0 : 1;
            int w = getWidth() >> shift, h = getHeight() >> shift;
            int stride = picture.getPlaneWidth(plane);
            int x0 = picture.getStartX() >> shift, y0 = picture.getStartY() >> shift;
            byte[] d = picture.getPlaneData(plane);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // jcodec keeps samples as value - 128
                    out.put((byte) (d[(y0 + y) * stride + x0 + x] + 128));
                }
            }
        }
        out.flip();
        frameReady = false;
        return 0;
    }
}
