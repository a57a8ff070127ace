/*
 * Stand-in for the FoldingCube style of the ybq Android-SpinKit library: a small working replacement
 * written from this app's calls (new FoldingCube(); setColor(int); ProgressBar indeterminate drawable).
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** Four quarter squares of a turned square appearing one by one, then disappearing. */
public class FoldingCube extends Sprite {
    @Override
    protected long period() {
        return 2400;
    }

    @Override
    protected void drawFrame(Canvas canvas, Rect b, float phase) {
        float half = Math.min(b.width(), b.height()) * 0.35f;
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        canvas.save();
        canvas.rotate(45f, cx, cy);
        int[][] quarters = {{-1, -1}, {0, -1}, {0, 0}, {-1, 0}};
        for (int i = 0; i < 4; i++) {
            // Quarter i appears at phase i/8 and goes at 1/2 + (i+1)/8: on in order, then off in order.
            boolean shown = phase >= i / 8f && phase < 0.5f + (i + 1) / 8f;
            if (shown) {
                float x = cx + quarters[i][0] * half;
                float y = cy + quarters[i][1] * half;
                canvas.drawRect(x, y, x + half, y + half, paint);
            }
        }
        canvas.restore();
    }
}
