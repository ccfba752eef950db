/*
 * Lets the user pick a time range for searching recordings and returns it to the caller. Four
 * preset rows each return at once a range that ends now. The custom row opens a dialog in which
 * the shared from and to calendars are edited through date and time pickers, with four buttons
 * showing their current values. result packs the range into a Bundle, sets RESULT_OK and finishes;
 * the title bar button finishes without setting a result.
 */
package com.calroro.camplayer.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.calroro.camplayer.R;
import com.calroro.camplayer.base.CameraTools;
import com.calroro.camplayer.base.PageViewLayout;

import java.util.Calendar;

/** 选择录像搜索时间段，结果 Bundle "data"：long "START TIME"、"END TIME" (毫秒) */
public class SearchSDCardVideoActivity extends Activity implements View.OnClickListener {
    /**
     * Kept as long so the multiples below stay in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;
    /**
     * These hold the custom range while its dialog is open; each opening resets them, so earlier
     * picks are not kept.
     */
    private final Calendar from = Calendar.getInstance(), to = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_sdcard_video);
        PageViewLayout nb = (PageViewLayout) findViewById(R.id.title_top);
        nb.setTitle(getString(R.string.title_search_video));
        nb.setButton(PageViewLayout.NAVIGATION_BUTTON_LEFT);
        nb.setNavigationBarButtonListener(new PageViewLayout.NavigationBarButtonListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                finish();
            }
        });
        for (int id : new int[] { R.id.sd_card_hour_ll, R.id.sd_card_half_day_ll, R.id.sd_card_a_day_ll,
                R.id.sd_card_week_ll, R.id.sd_card_self_ll }) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Every preset range ends at the current moment; the week row, for example, returns now -
        // 604,800,000 ms as its start.
        long now = System.currentTimeMillis();
        int id = v.getId();
        if (id == R.id.sd_card_hour_ll) {
            result(now - HOUR, now);
        } else if (id == R.id.sd_card_half_day_ll) {
            result(now - 12 * HOUR, now);
        } else if (id == R.id.sd_card_a_day_ll) {
            result(now - 24 * HOUR, now);
        } else if (id == R.id.sd_card_week_ll) {
            result(now - 7 * 24 * HOUR, now);
        } else if (id == R.id.sd_card_self_ll) {
            showSelfDialog(now);
        }
    }

    /**
     * Finishes right after setting the result, so each path that calls this closes the screen.
     */
    private void result(long start, long end) {
        Bundle data = new Bundle();
        data.putLong("START TIME", start);
        data.putLong("END TIME", end);
        Intent intent = new Intent();
        intent.putExtra("data", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 自定义时间段：分别选择起止日期和时间
    private void showSelfDialog(long now) {
        // The custom range starts out as the last hour.
        to.setTimeInMillis(now);
        from.setTimeInMillis(now - HOUR);
        View view = getLayoutInflater().inflate(R.layout.popview_search_event, null);
        final Button[] btns = { (Button) view.findViewById(R.id.from_data_btn), (Button) view.findViewById(R.id.from_time_btn),
                (Button) view.findViewById(R.id.to_data_btn), (Button) view.findViewById(R.id.to_time_btn) };
        // The dialog has no built-in buttons; its own OK and cancel views below close it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.title_search_dialog).setView(view).create();
        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                // Buttons 0 and 1 edit from and buttons 2 and 3 edit to; the even ones pick a date
                // and the odd ones a time.
                final Calendar cal = (b == btns[0] || b == btns[1]) ? from : to;
                if (b == btns[0] || b == btns[2]) {
                    new DatePickerDialog(SearchSDCardVideoActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker p, int y, int m, int d) {
                            // Only year, month and day change, and both the picker and Calendar
                            // count months from 0, so m passes straight through; the hour and
                            // minute stay as they were.
                            cal.set(y, m, d);
                            showTimes(btns);
                        }
                    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
                } else {
                    new TimePickerDialog(SearchSDCardVideoActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker p, int h, int m) {
                            // Only hour and minute change; seconds and milliseconds stay as they
                            // were when the dialog opened.
                            cal.set(Calendar.HOUR_OF_DAY, h);
                            cal.set(Calendar.MINUTE, m);
                            showTimes(btns);
                        }
                    }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
                }
            }
        };
        for (Button b : btns) {
            b.setOnClickListener(pick);
        }
        // Fills the buttons with the default range before the user touches any of them.
        showTimes(btns);
        view.findViewById(R.id.seach_event_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or reversed range is ignored and the dialog stays open, so this path
                // never returns a start that is not before the end.
                if (from.getTimeInMillis() < to.getTimeInMillis()) {
                    dialog.dismiss();
                    result(from.getTimeInMillis(), to.getTimeInMillis());
                }
            }
        });
        view.findViewById(R.id.seach_event_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the activity stays on the preset list.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showTimes(Button[] btns) {
        // Both strings have the form yyyy-MM-dd HH:mm:ss: characters 0 to 10 are the date and 11
        // to 16 are HH:mm, so seconds are not shown.
        String f = CameraTools.sdfTimeSec(from.getTimeInMillis()), t = CameraTools.sdfTimeSec(to.getTimeInMillis());
        btns[0].setText(f.substring(0, 10));
        btns[1].setText(f.substring(11, 16));
        btns[2].setText(t.substring(0, 10));
        btns[3].setText(t.substring(11, 16));
    }
}
