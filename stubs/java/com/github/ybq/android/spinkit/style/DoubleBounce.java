/*
 * Stand-in for the DoubleBounce style of the ybq Android-SpinKit library: a small working replacement
 * written from this app's calls (new DoubleBounce(); setColor(int); ProgressBar indeterminate drawable).
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** Two overlapping circles growing and shrinking in turn. */
public class DoubleBounce extends Sprite {
    @Override
    protected long period() {
        return 2000;
    }

    @Override
    protected void drawFrame(Canvas canvas, Rect b, float phase) {
        float radius = Math.min(b.width(), b.height()) / 2f;
        for (int i = 0; i < 2; i++) {
            setAlphaFraction(0.6f);
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius * pulse(phase, i * 0.5f), paint);
        }
    }
}
