/*
 * Stand-in for the RotatingCircle style of the ybq Android-SpinKit library: a small working replacement
 * written from this app's calls (new RotatingCircle(); setColor(int); ProgressBar indeterminate drawable).
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** A disc flipping round its vertical axis. */
public class RotatingCircle extends Sprite {
    @Override
    protected long period() {
        return 1200;
    }

    @Override
    protected void drawFrame(Canvas canvas, Rect b, float phase) {
        float radius = Math.min(b.width(), b.height()) * 0.4f;
        float scaleX = Math.max(0.05f, Math.abs((float) Math.cos(Math.PI * phase)));
        canvas.save();
        canvas.scale(scaleX, 1f, b.exactCenterX(), b.exactCenterY());
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, paint);
        canvas.restore();
    }
}
