/*
 * Shows a row of three dots in which exactly one is green and the others grey. The green dot moves
 * left to right and covers the row once every cycle ms. onDraw works out the lit dot from the
 * uptime clock and posts itself again after a third of a cycle while the view is visible.
 */
package com.calroro.camplayer.animation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.calroro.camplayer.R;

// 监听指示：一排圆点，依次点亮，cycle毫秒转一圈
public class MonIndicator extends View {
    private static final int DOTS = 3;
    private final float radius, spacing;
    private final int cycle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MonIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.monindicator);
        radius = a.getDimension(R.styleable.monindicator_indiCircleRadius, 8);
        spacing = a.getDimension(R.styleable.monindicator_indiCircleSpacing, 8);
        // Clamped to at least 1 so the modulo and division in onDraw never divide by zero.
        cycle = Math.max(1, a.getInt(R.styleable.monindicator_cycle, 1500));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the fallback radius 8 and spacing 8 this asks for 3*16 + 2*8 = 64 px wide and 16 px
        // high.
        setMeasuredDimension(resolveSize((int) (DOTS * 2 * radius + (DOTS - 1) * spacing), widthMeasureSpec),
                resolveSize((int) (2 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With cycle 1500 and 700 ms into the cycle, 700*3/1500 = 1, so the middle dot is lit.
        int lit = (int) (SystemClock.uptimeMillis() % cycle * DOTS / cycle);
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(i == lit ? Color.GREEN : Color.GRAY);
            // Dot centres start at radius and step by 2*radius + spacing: 8, 32, 56 with the
            // fallback values.
            canvas.drawCircle(radius + i * (2 * radius + spacing), radius, radius, paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(cycle / DOTS);
        }
    }
}
