/*
 * Title bar view that inflates its own layout into itself and wires both buttons to one click
 * handler. That handler reports which side was tapped to a single registered listener. Buttons
 * only become visible through setButton, and nothing here hides them again.
 */
package com.calroro.camplayer.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroro.camplayer.R;

// 标题栏：左边返回按钮(0)，中间标题，右边按钮(1)
public class PageViewLayout extends LinearLayout implements View.OnClickListener {
    public static final int NAVIGATION_BUTTON_LEFT = 0;
    public static final int NAVIGATION_BUTTON_RIGHT = 1;

    public interface NavigationBarButtonListener {
        void OnNavigationButtonClick(int which);
    }

    private NavigationBarButtonListener mListener;
    private final TextView title;
    private final Button left, right;

    public PageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated children become this layout's own and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.title_view_in_all_main_view, this, true);
        title = (TextView) findViewById(R.id.title_middle);
        left = (Button) findViewById(R.id.btn_return);
        right = (Button) findViewById(R.id.btn_finish);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    // 显示左(0)或右(1)按钮
    public void setButton(int which) {
        (which == NAVIGATION_BUTTON_RIGHT ? right : left).setVisibility(View.VISIBLE);
    }

    public void setRightBtnText(String text) {
        right.setText(text);
    }

    public void setNavigationBarButtonListener(NavigationBarButtonListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Any click that is not from the right button is reported as the left one; clicks
            // before a listener is set are dropped.
            mListener.OnNavigationButtonClick(v == right ? NAVIGATION_BUTTON_RIGHT : NAVIGATION_BUTTON_LEFT);
        }
    }
}
