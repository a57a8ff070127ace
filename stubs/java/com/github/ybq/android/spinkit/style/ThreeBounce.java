/*
 * Stand-in for the ThreeBounce style of the ybq Android-SpinKit library: a small working replacement
 * written from this app's calls (new ThreeBounce(); setColor(int); ProgressBar indeterminate drawable).
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** Three dots in a row growing and shrinking one after another. */
public class ThreeBounce extends Sprite {
    @Override
    protected long period() {
        return 1400;
    }

    @Override
    protected void drawFrame(Canvas canvas, Rect b, float phase) {
        float size = Math.min(b.width(), b.height());
        float slot = size / 3f;
        float left = b.exactCenterX() - size / 2f;
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(left + slot * (i + 0.5f), b.exactCenterY(), slot / 2f * pulse(phase, i * 0.15f), paint);
        }
    }
}
