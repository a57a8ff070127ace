/*
 * Stand-in for the Pulse style of the ybq Android-SpinKit library: a small working replacement
 * written from this app's calls (new Pulse(); setColor(int); ProgressBar indeterminate drawable).
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** A circle that grows from nothing while fading out. */
public class Pulse extends Sprite {
    @Override
    protected long period() {
        return 1000;
    }

    @Override
    protected void drawFrame(Canvas canvas, Rect b, float phase) {
        setAlphaFraction(1f - phase);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f * phase, paint);
    }
}
