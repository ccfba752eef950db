// Stand-in for the HiChip SDK's command structures: each layout (little-endian) is built and
// parsed for real.
package com.hichip.content;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

public class HiChipDefines {

    private static ByteBuffer le(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Display settings, 16 bytes: u32Channel, u32Flip, u32Mirror, u32Mode. */
    public static class HI_P2P_S_DISPLAY {
        public int u32Channel, u32Flip, u32Mirror, u32Mode;

        public HI_P2P_S_DISPLAY(byte[] data) {
            ByteBuffer bb = le(data);
            u32Channel = bb.getInt();
            u32Flip = bb.getInt();
            u32Mirror = bb.getInt();
            u32Mode = bb.getInt();
        }

        public byte[] parseContent() {
            byte[] out = new byte[16];
            le(out).putInt(u32Channel).putInt(u32Flip).putInt(u32Mirror).putInt(u32Mode);
            return out;
        }
    }

    /** Local date and time, 8 bytes: u16 year, u8 month (1-12), day, wday, hour, minute, second. */
    public static class HI_P2P_S_TIME {
        public short u16Year;
        public byte u8Month, u8Day, u8Wday, u8Hour, u8Minute, u8Second;

        public HI_P2P_S_TIME(byte[] data, int off) {
            u16Year = le(data).getShort(off);
            u8Month = data[off + 2];
            u8Day = data[off + 3];
            u8Wday = data[off + 4];
            u8Hour = data[off + 5];
            u8Minute = data[off + 6];
            u8Second = data[off + 7];
        }

        public HI_P2P_S_TIME(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            u16Year = (short) c.get(Calendar.YEAR);
            u8Month = (byte) (c.get(Calendar.MONTH) + 1);
            u8Day = (byte) c.get(Calendar.DAY_OF_MONTH);
            u8Wday = (byte) c.get(Calendar.DAY_OF_WEEK);
            u8Hour = (byte) c.get(Calendar.HOUR_OF_DAY);
            u8Minute = (byte) c.get(Calendar.MINUTE);
            u8Second = (byte) c.get(Calendar.SECOND);
        }

        public byte[] parseContent() {
            byte[] out = new byte[8];
            le(out).putShort(u16Year).put(u8Month).put(u8Day).put(u8Wday).put(u8Hour).put(u8Minute).put(u8Second);
            return out;
        }

        public long getTimeInMillis() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(u16Year, u8Month - 1, u8Day, u8Hour, u8Minute, u8Second);
            return c.getTimeInMillis();
        }
    }

    /**
     * One recording of the list reply: sizeof() bytes apart; the first 24 are sStartTime,
     * sEndTime, u32Type, u32Size, then 16 reserved.
     */
    public static class HI_P2P_FILE_INFO {
        public HI_P2P_S_TIME sStartTime, sEndTime;
        public int u32Type, u32Size;

        public HI_P2P_FILE_INFO(byte[] data) {
            sStartTime = new HI_P2P_S_TIME(data, 0);
            sEndTime = new HI_P2P_S_TIME(data, 8);
            u32Type = le(data).getInt(16);
            u32Size = le(data).getInt(20);
        }

        public static int sizeof() {
            return 40;
        }
    }

    /** Recording list request, 24 bytes: u32Channel, sStartTime, sEndTime, s8Type, 3 reserved. */
    public static class HI_P2P_S_PB_LIST_REQ {
        public static byte[] parseContent(int channel, long startTime, long endTime, byte type) {
            byte[] out = new byte[24];
            le(out).putInt(channel).put(new HI_P2P_S_TIME(startTime).parseContent())
                    .put(new HI_P2P_S_TIME(endTime).parseContent()).put(type);
            return out;
        }
    }
}
