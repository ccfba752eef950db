/*
 * A dialog that shows a given view centered in its window, with a width and height given in dp and
 * turned into pixels.
 */
package com.elreto.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 居中显示给定内容的对话框，宽高以 dp 计
 */
public class CamCallDialog extends Dialog {

    public CamCallDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        float density = context.getResources().getDisplayMetrics().density;
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Pixels are dp times density, truncated: 300 dp at density 2.5 gives 750 px.
        // setAttributes must follow these edits for them to apply.
        params.width = (int) (width * density);
        params.height = (int) (height * density);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
