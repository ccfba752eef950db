package com.calroro.camplayer.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.calroro.camplayer.R;
import com.calroro.camplayer.callback.PrelocationCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** What J16's presets rest on: a set point turns to it, a label too long for its length byte is refused. */
@RunWith(RobolectricTestRunner.class)
public class PrelocationAlertDialogTest {
    public static class Host extends Activity implements PrelocationCallback {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onPrelocationAction(int index) {
            calls.add("go " + index);
        }

        @Override
        public void onPrelocationEdit(int index, String info) {
            calls.add("edit " + index + " " + info);
        }
    }

    private static void define(AlertDialog points, String label) {
        points.findViewById(R.id.prelocale4).performLongClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.locaText)).setText(label);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void setPointTurnsAndOverlongLabelIsRefused() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PrelocationAlertDialog dialog = new PrelocationAlertDialog(host);
        dialog.initAction(new Integer[] { R.id.prelocale1, R.id.prelocale2, R.id.prelocale3, R.id.prelocale4, R.id.prelocale5,
                R.id.prelocale6 }, new Integer[] { R.drawable.ic_unarrive1, R.drawable.ic_unarrive2, R.drawable.ic_unarrive3,
                R.drawable.ic_unarrive4, R.drawable.ic_unarrive5, R.drawable.ic_unarrive6 });
        HashMap<String, String> points = new HashMap<>();
        points.put("1", "门口");
        dialog.showAlertDialog(points);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.prelocale2).performClick();

        dialog.showAlertDialog(points);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        define(shown, "一二三四五六七八九");
        define(shown, "窗边");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[go 1, edit 3 窗边]", host.calls.toString());
    }
}
