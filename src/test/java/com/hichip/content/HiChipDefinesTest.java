package com.hichip.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

/** The layouts the recording list (IO 8193/16729) and the flip (IO 12549/12550) rest on. */
public class HiChipDefinesTest {
    @Test
    public void listRequestAndFileInfoShareTheTimeLayout() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 6, 7, 8);
        long start = c.getTimeInMillis(), end = start + 3723000;
        byte[] req = HiChipDefines.HI_P2P_S_PB_LIST_REQ.parseContent(2, start, end, (byte) 1);
        assertEquals(24, req.length);
        assertArrayEquals(new byte[] { 2, 0, 0, 0, (byte) 0xe8, 7, 3, 5, 3, 6, 7, 8 }, Arrays.copyOf(req, 12));
        assertEquals(1, req[20]);

        byte[] record = new byte[24];
        System.arraycopy(req, 4, record, 0, 16);
        record[16] = 1;
        HiChipDefines.HI_P2P_FILE_INFO info = new HiChipDefines.HI_P2P_FILE_INFO(record);
        assertEquals(start, info.sStartTime.getTimeInMillis());
        assertEquals(end, info.sEndTime.getTimeInMillis());
        assertEquals(1, info.u32Type);
        assertArrayEquals(Arrays.copyOfRange(req, 4, 12), info.sStartTime.parseContent());
    }

    @Test
    public void displayKeepsOtherFieldsWhenFlipAndMirrorChange() {
        byte[] in = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0 };
        HiChipDefines.HI_P2P_S_DISPLAY d = new HiChipDefines.HI_P2P_S_DISPLAY(in);
        d.u32Flip = 1;
        d.u32Mirror = 1;
        assertArrayEquals(new byte[] { 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 5, 0, 0, 0 }, d.parseContent());
    }
}
