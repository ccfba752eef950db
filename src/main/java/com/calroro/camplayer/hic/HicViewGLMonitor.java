/*
 * Plain View that, on each draw, asks its camera for a snapshot bitmap and stretches it to fill
 * the view.
 */
package com.calroro.camplayer.hic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

// 显示HiChip摄像头画面：绘制摄像头最近的一帧
public class HicViewGLMonitor extends View {
    private HicCamera mCamera;
    private final Rect dst = new Rect();

    public HicViewGLMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCamera(HicCamera camera) {
        mCamera = camera;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing beyond the default when no camera is set or no frame is available; it
        // redraws only when something invalidates it, since nothing here schedules a redraw.
        Bitmap frame = mCamera == null ? null : mCamera.getSnapshot();
        if (frame != null) {
            // A null source rect means the whole bitmap is used, and the aspect ratio is not kept.
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(frame, null, dst, null);
        }
    }
}
