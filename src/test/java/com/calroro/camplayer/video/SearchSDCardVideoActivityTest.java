/*
 * Opens SearchSDCardVideoActivity and picks the last-hour option, which must finish with RESULT_OK
 * and a data bundle whose START TIME and END TIME span one hour.
 */
package com.calroro.camplayer.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.calroro.camplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchSDCardVideoActivityTest {
    @Test
    public void lastHourGivesTheRangeInTheResult() {
        SearchSDCardVideoActivity a = Robolectric.buildActivity(SearchSDCardVideoActivity.class).setup().get();
        // Only the difference between the two times is checked, since both ends depend on the
        // clock when the click runs.
        a.findViewById(R.id.sd_card_hour_ll).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bundle data = shadowOf(a).getResultIntent().getBundleExtra("data");
        assertEquals(3600000L, data.getLong("END TIME") - data.getLong("START TIME"));
    }
}
