/*
 * Draws RIPPLES filled circles centred in the view, spaced evenly through one period, each growing
 * from zero to the shorter half-side while its alpha falls from 120 to zero. Every value comes
 * from the uptime clock at draw time, so no animation state is stored, and onDraw keeps the
 * animation going by scheduling its own next frame while the view is shown.
 */
package lantevex.com.szhomeautomation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Decorative view: concentric rings that spread from the centre and fade out, repeating. */
public class WaterRippleView extends View {
    private static final int RIPPLES = 3;
    private static final long PERIOD_MS = 2400;
    private static final long FRAME_MS = 40;
    private static final int COLOR = 0x2196F3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaterRippleView(Context context) {
        this(context, null);
    }

    public WaterRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < RIPPLES; i++) {
            // Each ring is offset by PERIOD_MS / RIPPLES = 800 ms; at now = 1000 ring 1 gives
            // (1800 % 2400) / 2400 = 0.75, so it is drawn at 0.75 of maxRadius with alpha (int)
            // (120 * 0.25) = 30.
            float phase = ((now + i * PERIOD_MS / RIPPLES) % PERIOD_MS) / (float) PERIOD_MS;
            int alpha = (int) (120 * (1f - phase));
            // COLOR has no bits above the low 24, so the OR puts alpha alone in the top byte;
            // alpha stays within 0..120 and fits there.
            paint.setColor((alpha << 24) | COLOR);
            canvas.drawCircle(cx, cy, maxRadius * phase, paint);
        }
        // Once the view is no longer shown, redraws stop being scheduled; a later draw starts the
        // cycle again.
        if (isShown()) {
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
