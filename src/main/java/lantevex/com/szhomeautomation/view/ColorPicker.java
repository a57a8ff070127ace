/*
 * Draws a sweep-gradient ring, a centre disc in the current colour and a marker, all sized from
 * the view's half-width on each frame. The only state is hue, which touch events set from the
 * finger's angle around the centre. Saturation and value stay at 1, so getColor is always a pure
 * hue.
 */
package lantevex.com.szhomeautomation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue ring. Touching or dragging on it reports the colour under the finger (full saturation and
 * value) through onColorSelected; lifting the finger reports the final colour through
 * afterColorSelected. The centre shows the selected colour.
 */
public class ColorPicker extends View {
    private static final int DEFAULT_SIZE_DP = 200;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float hue = 0f;
    private ColorListener colorListener;

    public interface ColorListener {
        /** Called while the finger moves on the ring. */
        void onColorSelected(int color);

        /** Called once when the finger is lifted. */
        void afterColorSelected(int color);
    }

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.WHITE);
        centerPaint.setStyle(Paint.Style.FILL);
    }

    public void setColorListener(ColorListener listener) {
        this.colorListener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default 200 dp side (400 px at density 2, for example) is adjusted by each spec
        // through resolveSize. The smaller of width and height is then used for both, so the view
        // is square.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int w = resolveSize(size, widthMeasureSpec);
        int h = resolveSize(size, heightMeasureSpec);
        int side = Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            // Seven stops at 0, 60, ... 300 and 360 % 360 = 0 degrees, so the ring ends on red
            // where it began and closes without a seam; null positions spread the stops evenly.
            colors[i] = Color.HSVToColor(new float[]{(i * 60) % 360, 1f, 1f});
        }
        ringPaint.setShader(new SweepGradient(w / 2f, h / 2f, colors, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float stroke = radius * 0.25f;
        float ringRadius = radius - stroke / 2f;
        ringPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, ringRadius, ringPaint);
        centerPaint.setColor(getColor());
        canvas.drawCircle(cx, cy, radius * 0.4f, centerPaint);
        double angle = Math.toRadians(hue);
        markerPaint.setStrokeWidth(stroke * 0.12f);
        canvas.drawCircle(cx + (float) (ringRadius * Math.cos(angle)),
                cy + (float) (ringRadius * Math.sin(angle)), stroke * 0.4f, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag; the fall-through lets the
                // first touch set the hue too.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Any point except the very centre sets the hue, not only points on the ring.
                if (updateHue(dx, dy) && colorListener != null) {
                    colorListener.onColorSelected(getColor());
                }
                return true;
            case MotionEvent.ACTION_UP:
                // afterColorSelected fires even if the lift point is at the centre, reporting the
                // last hue.
                updateHue(dx, dy);
                if (colorListener != null) {
                    colorListener.afterColorSelected(getColor());
                }
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Screen angle (clockwise from 3 o'clock) = hue, matching the sweep gradient. */
    private boolean updateHue(float dx, float dy) {
        // Points within 1 px of the centre give no reliable direction, so the hue is kept.
        if (dx * dx + dy * dy < 1f) {
            return false;
        }
        // atan2 gives -180 to 180 with y pointing down. A finger straight below the centre (dx 0,
        // dy 50) gives 90, and dx -10, dy -10 gives -135, which is stored as 225.
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
        hue = degrees < 0 ? degrees + 360f : degrees;
        invalidate();
        return true;
    }
}
