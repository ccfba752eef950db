package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-in for the TUTK ioctrl structures the project builds, all little-endian.
 */
public class AVIOCTRLDEFs {

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** {int channel, 4 reserved}. */
    public static class SMsgAVIoctrlAVStream {
        public static byte[] parseContent(int channel) {
            return le(8).putInt(channel).array();
        }
    }

    /** Frame info: {u16 codec, u8 flags, u8 cam index, u8 online count, 3 reserved, u32 reserved, u32 timestamp}. */
    public static class SFrameInfo {
        public static final int LEN = 16;

        public static byte[] parseContent(short codecId, byte flags, byte camIndex, byte onlineNum, int timestamp) {
            return le(LEN).putShort(codecId).put(flags).put(camIndex).put(onlineNum).putInt(12, timestamp).array();
        }
    }

    /** {u8 control, u8 speed, u8 point, u8 limit, u8 aux, u8 channel, 2 reserved}. */
    public static class SMsgAVIoctrlPtzCmd {
        public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
            return new byte[]{control, speed, point, limit, aux, channel, 0, 0};
        }
    }

    /** {int channel, u8 mode, 3 reserved}. */
    public static class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] parseContent(int channel, byte mode) {
            return le(8).putInt(channel).put(mode).array();
        }
    }

    /** A day and time: {u16 year, u8 month, u8 day, u8 weekday, u8 hour, u8 minute, u8 second}, GMT. */
    static byte[] timeDay(long utcMillis) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        c.setTimeInMillis(utcMillis);
        return le(8).putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
                .put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) (c.get(Calendar.DAY_OF_WEEK) - 1))
                .put((byte) c.get(Calendar.HOUR_OF_DAY)).put((byte) c.get(Calendar.MINUTE))
                .put((byte) c.get(Calendar.SECOND)).array();
    }

    /** {int channel, time start, time end, u8 event, u8 status, 2 reserved}. */
    public static class SMsgAVIoctrlListEventReq {
        public static byte[] parseConent(int channel, long startUtcMillis, long endUtcMillis, byte event, byte status) {
            return le(24).putInt(channel).put(timeDay(startUtcMillis)).put(timeDay(endUtcMillis)).put(event).put(status).array();
        }
    }

    /** {int channel, int command, int param, time (8 bytes), 4 reserved}. */
    public static class SMsgAVIoctrlPlayRecord {
        public static byte[] parseContent(int channel, int command, int param, byte[] time) {
            return le(24).putInt(channel).putInt(command).putInt(param).put(time, 0, Math.min(8, time.length)).array();
        }
    }
}
