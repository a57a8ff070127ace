/*
 * Stand-in for SmoothSwitch of the Mixiaoxiao SmoothCompoundButton library: a small working
 * replacement written from this app's calls.
 */
package com.mixiaoxiao.smoothcompoundbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Switch: a rounded track with a white round thumb; green track with the thumb on the right when
 * checked, grey track with the thumb on the left when not. Default size 48x28dp.
 */
public class SmoothSwitch extends SmoothCompoundButton {

    private final RectF track = new RectF();

    public SmoothSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(dp(48) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(dp(28) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float height = Math.min(h, w / 2f);
        float left = getPaddingLeft();
        float top = getPaddingTop() + (h - height) / 2f;
        track.set(left, top, left + w, top + height);
        float radius = height / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isChecked() ? CHECKED_COLOR : UNCHECKED_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        float thumbRadius = radius * 0.8f;
        float cx = isChecked() ? left + w - radius : left + radius;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }
}
