/*
 * Shows short toasts from any thread by posting them to a handler bound to the main looper.
 */
package com.calroro.camplayer.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

// 提示信息，可在任意线程调用，在主线程显示
public class DataShow {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showTip(final Context context, final int resId) {
        // The string resource is resolved at once on the calling thread; only the toast waits for
        // the main thread.
        showTip(context, context.getString(resId));
    }

    public static void showTip(final Context context, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
