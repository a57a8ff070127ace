/*
 * Stand-in for the WanderingCubes style of the ybq Android-SpinKit library: a small working replacement
 * written from this app's calls (new WanderingCubes(); setColor(int); ProgressBar indeterminate drawable).
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** Two small squares travelling round the edge of a square, half a lap apart. */
public class WanderingCubes extends Sprite {
    @Override
    protected long period() {
        return 1800;
    }

    @Override
    protected void drawFrame(Canvas canvas, Rect b, float phase) {
        float size = Math.min(b.width(), b.height());
        float cube = size / 4f;
        float travel = size - cube;
        float left = b.exactCenterX() - size / 2f;
        float top = b.exactCenterY() - size / 2f;
        for (int i = 0; i < 2; i++) {
            float p = (phase + i * 0.5f) % 1f * 4f;
            int side = (int) p;
            float f = (p - side) * travel;
            float x = side == 0 ? f : side == 1 ? travel : side == 2 ? travel - f : 0;
            float y = side == 0 ? 0 : side == 1 ? f : side == 2 ? travel : travel - f;
            canvas.drawRect(left + x, top + y, left + x + cube, top + y + cube, paint);
        }
    }
}
