/*
 * Builds a modal loading dialog whose layout is made entirely in code: a white rounded panel
 * holding an animated ShapeView above a TextView, on a transparent window. Builder keeps the text
 * and the two cancel flags and applies them only in build(), which makes a new dialog on each
 * call. ShapeView needs no timer object: each draw derives shape, colour and height from the
 * uptime clock and schedules the next draw while the view is shown.
 */
package lantevex.com.szhomeautomation.view.loadingview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Modal loading dialog: a bouncing shape (circle, square, triangle in turn) above a line of text.
 * Built with {@link Builder}; the views are made in code.
 */
public class ShapeLoadingDialog extends Dialog {
    /**
     * Filled and shown or hidden by Builder.build, after the constructor has added it to the
     * layout.
     */
    private final TextView textView;

    private ShapeLoadingDialog(Context context) {
        super(context);
        // A window feature has to be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Pixel sizes below are dp times density; at density 2.0 the padding is 48 px and the
        // shape view 112 by 224 px.
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int pad = (int) (24 * dp);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * dp);
        content.setBackground(background);

        int shapeSize = (int) (56 * dp);
        // The shape view is twice as tall as it is wide so the shape, 0.6 of the width, has the
        // rest of the height to rise and fall in.
        content.addView(new ShapeView(context), new LinearLayout.LayoutParams(shapeSize, shapeSize * 2));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF616161);
        textView.setPadding(0, (int) (12 * dp), 0, 0);
        content.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        // Clearing the window background leaves only the rounded panel visible; getWindow can
        // return null, hence the check.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence loadText;
        /**
         * Both flags default to true, so a dialog built without calls to the setters can be
         * dismissed with back or an outside touch.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder loadText(CharSequence text) {
            this.loadText = text;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public ShapeLoadingDialog build() {
            ShapeLoadingDialog dialog = new ShapeLoadingDialog(context);
            dialog.textView.setText(loadText);
            // A null text collapses the TextView with GONE, so its top padding takes no space; any
            // non-null text keeps it visible.
            dialog.textView.setVisibility(loadText == null ? View.GONE : View.VISIBLE);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }

    /** Draws one shape that rises and falls once per period and changes form at each landing. */
    private static class ShapeView extends View {
        /**
         * One full rise and fall takes PERIOD_MS, and the shape changes each period, so one colour
         * and form is shown per bounce.
         */
        private static final long PERIOD_MS = 800;
        private static final int[] COLORS = {0xFFE53935, 0xFF1E88E5, 0xFF43A047};
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ShapeView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long now = SystemClock.uptimeMillis();
            // shape cycles 0, 1, 2 once per period; at now = 2000, 2000 / 800 = 2 gives the
            // triangle, and phase (2000 % 800) / 800 = 0.5 gives lift 1, the top of the bounce.
            int shape = (int) ((now / PERIOD_MS) % 3);
            float phase = (now % PERIOD_MS) / (float) PERIOD_MS;
            float size = getWidth() * 0.6f;
            float travel = getHeight() - size;
            // 0 at the ends of the period (bottom), 1 in the middle (top)
            float lift = (float) Math.sin(Math.PI * phase);
            float left = (getWidth() - size) / 2f;
            // With lift 0 the top is travel, leaving the shape resting on the bottom edge; with
            // lift 1 the top is 0.
            float top = travel * (1f - lift);
            paint.setColor(COLORS[shape]);
            if (shape == 0) {
                canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f, paint);
            } else if (shape == 1) {
                canvas.drawRect(left, top, left + size, top + size, paint);
            } else {
                // The Path is a reused field, so it is reset each frame; otherwise each frame's
                // triangle would be appended to the previous ones.
                path.reset();
                path.moveTo(left + size / 2f, top);
                path.lineTo(left + size, top + size);
                path.lineTo(left, top + size);
                path.close();
                canvas.drawPath(path, paint);
            }
            if (isShown()) {
                // Frames are scheduled about 30 ms apart only while the view is shown.
                postInvalidateDelayed(30);
            }
        }
    }
}
