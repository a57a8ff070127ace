/*
 * Stand-in for the Sprite base class of the ybq Android-SpinKit library: a small working
 * replacement written from this app's calls (new Style(); setColor(int); used as a ProgressBar's
 * indeterminate drawable).
 */
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * An animated loading drawable. ProgressBar starts it (Animatable) when it first draws it. While
 * running and visible, every draw schedules the next frame about 16 ms later, so it animates for
 * as long as it is drawn. Subclasses draw one frame for a phase in [0, 1) of their period.
 */
public abstract class Sprite extends Drawable implements Animatable {

    private static final long FRAME_DELAY = 16;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xFFFFFFFF;
    private int alpha = 255;
    private boolean running;
    private long startTime;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
        }
    };

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    /** Length of one animation cycle in milliseconds. */
    protected abstract long period();

    /** Draws one frame into {@code bounds} with the paint already set to the colour. */
    protected abstract void drawFrame(Canvas canvas, Rect bounds, float phase);

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        float phase = running ? ((now - startTime) % period()) / (float) period() : 0f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha(baseAlpha());
        drawFrame(canvas, bounds, phase);
        if (running && isVisible()) {
            scheduleSelf(nextFrame, now + FRAME_DELAY);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            unscheduleSelf(nextFrame);
        } else if (changed) {
            invalidateSelf();
        }
        return changed;
    }

    /** Sets the paint alpha to {@code fraction} (0..1) of the colour's own alpha. */
    protected void setAlphaFraction(float fraction) {
        paint.setAlpha((int) (baseAlpha() * Math.max(0f, Math.min(1f, fraction))));
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Wave shape 0..1..0 over one phase, shifted by {@code offset}. */
    protected static float pulse(float phase, float offset) {
        float p = phase - offset;
        p -= (float) Math.floor(p);
        return (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * p));
    }

    /** The colour's own alpha combined with setAlpha. */
    private int baseAlpha() {
        return (color >>> 24) * alpha / 255;
    }
}
