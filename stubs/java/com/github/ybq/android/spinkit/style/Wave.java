/*
 * Stand-in for the Wave style of the ybq Android-SpinKit library: a small working replacement
 * written from this app's calls (new Wave(); setColor(int); ProgressBar indeterminate drawable).
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** Five vertical bars whose heights rise and fall one after another. */
public class Wave extends Sprite {
    private static final int BARS = 5;

    @Override
    protected long period() {
        return 1200;
    }

    @Override
    protected void drawFrame(Canvas canvas, Rect b, float phase) {
        float size = Math.min(b.width(), b.height());
        float left = b.exactCenterX() - size / 2f;
        float slot = size / BARS;
        for (int i = 0; i < BARS; i++) {
            float h = size * (0.4f + 0.6f * pulse(phase, i * 0.1f));
            float x = left + i * slot + slot * 0.15f;
            canvas.drawRect(x, b.exactCenterY() - h / 2f, x + slot * 0.7f, b.exactCenterY() + h / 2f, paint);
        }
    }
}
