/*
 * Stand-in for the Circle style of the ybq Android-SpinKit library: a small working replacement
 * written from this app's calls (new Circle(); setColor(int); ProgressBar indeterminate drawable).
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** Twelve dots round a circle growing and shrinking in sequence. */
public class Circle extends Sprite {
    private static final int DOTS = 12;

    @Override
    protected long period() {
        return 1200;
    }

    @Override
    protected void drawFrame(Canvas canvas, Rect b, float phase) {
        float size = Math.min(b.width(), b.height());
        float dot = size / 12f;
        for (int i = 0; i < DOTS; i++) {
            canvas.save();
            canvas.rotate(i * 360f / DOTS, b.exactCenterX(), b.exactCenterY());
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY() - size / 2f + dot, dot * pulse(phase, -i / (float) DOTS), paint);
            canvas.restore();
        }
    }
}
