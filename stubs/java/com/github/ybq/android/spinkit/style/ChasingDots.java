/*
 * Stand-in for the ChasingDots style of the ybq Android-SpinKit library: a small working replacement
 * written from this app's calls (new ChasingDots(); setColor(int); ProgressBar indeterminate drawable).
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** Two dots on opposite sides of a turning circle, growing and shrinking in turn. */
public class ChasingDots extends Sprite {
    @Override
    protected long period() {
        return 2000;
    }

    @Override
    protected void drawFrame(Canvas canvas, Rect b, float phase) {
        float size = Math.min(b.width(), b.height());
        float dot = size / 5f;
        canvas.save();
        canvas.rotate(phase * 360f, b.exactCenterX(), b.exactCenterY());
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY() - size / 2f + dot, dot * pulse(phase * 2f, 0f), paint);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY() + size / 2f - dot, dot * pulse(phase * 2f, 0.5f), paint);
        canvas.restore();
    }
}
