/*
 * Stand-in for the RotatingPlane style of the ybq Android-SpinKit library: a small working replacement
 * written from this app's calls (new RotatingPlane(); setColor(int); ProgressBar indeterminate drawable).
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** A square that turns once per cycle. */
public class RotatingPlane extends Sprite {
    private final RectF rect = new RectF();

    @Override
    protected long period() {
        return 1200;
    }

    @Override
    protected void drawFrame(Canvas canvas, Rect b, float phase) {
        float half = Math.min(b.width(), b.height()) * 0.35f;
        canvas.save();
        canvas.rotate(phase * 180f, b.exactCenterX(), b.exactCenterY());
        rect.set(b.exactCenterX() - half, b.exactCenterY() - half, b.exactCenterX() + half, b.exactCenterY() + half);
        canvas.drawRect(rect, paint);
        canvas.restore();
    }
}
