/*
 * Stand-in for SmoothCheckBox of the Mixiaoxiao SmoothCompoundButton library: a small working
 * replacement written from this app's calls.
 */
package com.mixiaoxiao.smoothcompoundbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Check box: a filled green rounded square with a white tick when checked, a grey outlined square
 * when not. Default size 24dp.
 */
public class SmoothCheckBox extends SmoothCompoundButton {

    private final RectF box = new RectF();

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = dp(24);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(w, h);
        float stroke = Math.max(2f, side / 10f);
        float left = getPaddingLeft() + (w - side) / 2f;
        float top = getPaddingTop() + (h - side) / 2f;
        box.set(left + stroke / 2f, top + stroke / 2f, left + side - stroke / 2f, top + side - stroke / 2f);
        float radius = side / 6f;
        paint.setStrokeWidth(stroke);
        if (isChecked()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(CHECKED_COLOR);
            canvas.drawRoundRect(box, radius, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(0xFFFFFFFF);
            canvas.drawLine(left + side * 0.25f, top + side * 0.52f, left + side * 0.43f, top + side * 0.70f, paint);
            canvas.drawLine(left + side * 0.43f, top + side * 0.70f, left + side * 0.76f, top + side * 0.33f, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(UNCHECKED_COLOR);
            canvas.drawRoundRect(box, radius, radius, paint);
        }
    }
}
