/*
 * Draws a loading spinner with three parts: a full circle in the background colour as a track, a
 * quarter arc in the circle colour that turns once per second, and optional centred text. All
 * sizes and colours are read once from the circleloader attributes in the constructor. onDraw
 * works out the arc position from the uptime clock. While the view is visible, onDraw also
 * schedules its own next frame, so the spin needs no outside timer.
 */
package com.calroro.camplayer.animation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.calroro.camplayer.R;

// 加载中：转动的圆弧，中间显示文字
public class CircleLoader extends View {
    private final String text;
    private final float radius, strokeWidth;
    private final int circleColor, bgColor;
    /**
     * arcPaint draws both the track and the moving arc, so its colour is set again before each of
     * the two draws.
     */
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.circleloader);
        text = a.getString(R.styleable.circleloader_text);
        textPaint.setTextSize(a.getDimension(R.styleable.circleloader_textSize, 32));
        textPaint.setFakeBoldText(a.getBoolean(R.styleable.circleloader_textFakeBold, false));
        textPaint.setColor(a.getColor(R.styleable.circleloader_textColor, Color.WHITE));
        textPaint.setTextAlign(Paint.Align.CENTER);
        radius = a.getDimension(R.styleable.circleloader_circleRadius, 40);
        strokeWidth = a.getDimension(R.styleable.circleloader_circleStrokeWidth, 6);
        circleColor = a.getColor(R.styleable.circleloader_circleColor, Color.CYAN);
        bgColor = a.getColor(R.styleable.circleloader_backgroundColor, Color.DKGRAY);
        // The attribute values are copied into fields and paints first, so the TypedArray can be
        // recycled here.
        a.recycle();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for room for the circle plus one stroke width on each side; with the fallback
        // values 40 and 6 this is 92 px square, and resolveSize lets the parent's spec override
        // it.
        int size = (int) (2 * (radius + strokeWidth));
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setColor(bgColor);
        canvas.drawCircle(cx, cy, radius, arcPaint);
        arcPaint.setColor(circleColor);
        // The start angle follows the clock at one full turn per 1000 ms: 250 ms past a whole
        // second the arc starts at 90 degrees and sweeps 90 more.
        canvas.drawArc(oval, SystemClock.uptimeMillis() % 1000 * 360 / 1000f, 90, false, arcPaint);
        if (text != null) {
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down until the glyphs sit centred on cy.
            canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
        // Redraws about every 40 ms only while visible; once hidden, the next onDraw schedules
        // nothing, and the loop starts again when the view is drawn again.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(40);
        }
    }
}
