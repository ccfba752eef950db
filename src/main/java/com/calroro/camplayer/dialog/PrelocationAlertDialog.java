/*
 * Builds the preset position dialog from a map of defined labels and passes each choice to the
 * hosting Activity through PrelocationCallback. initAction must supply the point layout ids and
 * default arrow images before showAlertDialog runs, because the loop sizes itself from
 * pointLayoutIds. Tapping a defined point dismisses the dialog and asks to move there. Tapping an
 * undefined point, or long-pressing any point, opens a name dialog, and an accepted label goes to
 * onPrelocationEdit.
 */
package com.calroro.camplayer.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroro.camplayer.R;
import com.calroro.camplayer.base.DataShow;
import com.calroro.camplayer.callback.PrelocationCallback;

import java.util.HashMap;

/**
 * 预置位对话框：六个点位，已定义的显示名称和到达箭头，点击转到该点位；
 * 未定义的点击（或任一点位长按）输入名称定义。Activity须实现PrelocationCallback。
 */
public class PrelocationAlertDialog {
    // 名称按字节长度单字节传送，超过此长度不接受
    public static final int MAX_LABEL_BYTES = 24;
    /**
     * Images for defined points, indexed in the same order as the point layouts.
     */
    private static final int[] ARRIVED = { R.drawable.ic_arrive1, R.drawable.ic_arrive2, R.drawable.ic_arrive3,
            R.drawable.ic_arrive4, R.drawable.ic_arrive5, R.drawable.ic_arrive6 };

    private final Activity mActivity;
    private final PrelocationCallback mCallback;
    private Integer[] pointLayoutIds;
    private Integer[] arrows;
    private AlertDialog mDialog;

    public PrelocationAlertDialog(Activity activity) {
        mActivity = activity;
        // The cast throws ClassCastException at construction if the Activity does not implement
        // PrelocationCallback.
        mCallback = (PrelocationCallback) activity;
    }

    public void initAction(Integer[] pointLayoutIds, Integer[] arrows) {
        this.pointLayoutIds = pointLayoutIds;
        this.arrows = arrows;
    }

    public void showAlertDialog(HashMap<String, String> points) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.prelocation_main, null);
        for (int i = 0; i < pointLayoutIds.length; i++) {
            final int index = i;
            // Keys are the zero-based indices as strings; a present key marks the point as
            // defined, so key "2" names the third point.
            final String label = points.get(String.valueOf(i));
            ViewGroup point = (ViewGroup) view.findViewById(pointLayoutIds[i]);
            ((ImageView) point.getChildAt(0)).setImageResource(label != null ? ARRIVED[i] : arrows[i]);
            ((TextView) point.getChildAt(1)).setText(label != null ? label : mActivity.getString(R.string.point) + (i + 1));
            point.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (label != null) {
                        // mDialog is assigned after the loop but before show, so it is set by the
                        // time any click arrives.
                        mDialog.dismiss();
                        mCallback.onPrelocationAction(index);
                    } else {
                        showEditDialog(index);
                    }
                }
            });
            point.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showEditDialog(index);
                    // Returning true consumes the long press so the ordinary click does not fire
                    // as well.
                    return true;
                }
            });
        }
        mDialog = new AlertDialog.Builder(mActivity).setTitle(R.string.point_set_title).setView(view)
                .setNegativeButton(R.string.cancel, null).create();
        mDialog.show();
    }

    /**
     * The point list stays open underneath and is dismissed only when a valid label is confirmed.
     */
    private void showEditDialog(final int index) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.dialog, null);
        final EditText input = (EditText) view.findViewById(R.id.locaText);
        new AlertDialog.Builder(mActivity).setTitle(R.string.point_define_title).setView(view)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Whitespace is trimmed before both checks; bytes are counted in the
                        // platform charset, which is UTF-8 on Android, so eight Chinese characters
                        // at three bytes each reach the 24-byte limit.
                        String label = input.getText().toString().trim();
                        // An empty or too-long label only shows a tip; the name dialog still
                        // closes, because the positive button closes it, so the user has to open
                        // it again.
                        if (label.isEmpty()) {
                            DataShow.showTip(mActivity, R.string.point_define_error_content);
                        } else if (label.getBytes().length > MAX_LABEL_BYTES) {
                            DataShow.showTip(mActivity, R.string.point_define_exceed_content);
                        } else {
                            // Closes the point list too, so the callback runs with both dialogs
                            // gone.
                            if (mDialog != null) mDialog.dismiss();
                            mCallback.onPrelocationEdit(index, label);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }
}
