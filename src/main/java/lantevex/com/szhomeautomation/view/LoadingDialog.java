/*
 * Shows a progress spinner with an optional message and one action button inside a platform
 * Dialog. setLoadingStyle picks a SpinKit drawable from Type, tints it and installs it as the
 * ProgressBar's indeterminate drawable. The button gets its label, click forwarding and colour
 * pair from a ButtonType mapped onto WDialog's colour strings. Cancel behaviour and a dismiss
 * callback are passed through to the platform dialog. dismiss tolerates a failing platform
 * dismiss.
 */
package lantevex.com.szhomeautomation.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.style.ChasingDots;
import com.github.ybq.android.spinkit.style.Circle;
import com.github.ybq.android.spinkit.style.CubeGrid;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.github.ybq.android.spinkit.style.FadingCircle;
import com.github.ybq.android.spinkit.style.FoldingCube;
import com.github.ybq.android.spinkit.style.Pulse;
import com.github.ybq.android.spinkit.style.RotatingCircle;
import com.github.ybq.android.spinkit.style.RotatingPlane;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.github.ybq.android.spinkit.style.WanderingCubes;
import com.github.ybq.android.spinkit.style.Wave;

import lantevex.com.szhomeautomation.R;

public class LoadingDialog extends WDialog {
    private Dialog dialog;
    private View dialogView;

    /**
     * Spinner animations; in setLoadingStyle each constant maps to the SpinKit style of the same
     * name.
     */
    public enum Type {
        ROTATING_PLANE,
        DOUBLE_BOUNCE,
        WAVE,
        WANDERING_CUBES,
        PULSE,
        CHASING_DOTS,
        THREE_BOUNCE,
        CIRCLE,
        CUBE_GRID,
        FADING_CIRCLE,
        FOLDING_CUBE,
        ROTATING_CIRCLE
    }

    /**
     * Cancel-on-outside-touch is left at the platform default here. The ProgressBar keeps the
     * drawable from its layout until setLoadingStyle is called.
     */
    public LoadingDialog(Context context) {
        dialog = new Dialog(context, R.style.DialogStyle);
        dialogView = View.inflate(context, R.layout.dialog_view_loading, null);
        dialog.setContentView(dialogView);
    }

    /**
     * Same as addButton with NEGATIVE. Both methods target the single R.id.button view, so the
     * last call decides the label, listener and colours.
     */
    public void addNegativeButton(@StringRes int stringRes, final ButtonClickListener listener) {
        WTextView button = (WTextView) dialogView.findViewById(R.id.button);
        setTextAndListenerForButton(button, stringRes, listener, ButtonType.NEGATIVE);
    }

    public void addButton(@StringRes int stringRes, final ButtonType type, final ButtonClickListener listener) {
        WTextView button = (WTextView) dialogView.findViewById(R.id.button);
        setTextAndListenerForButton(button, stringRes, listener, type);
    }

    public void setContent(String content) {
        TextView tvContent = (TextView) dialogView.findViewById(R.id.content);
        tvContent.setText(content);
    }

    public void setContent(@StringRes int stringRes) {
        TextView tvContent = (TextView) dialogView.findViewById(R.id.content);
        tvContent.setText(stringRes);
    }

    /**
     * Makes the button visible, forwards clicks with this dialog to the listener without
     * dismissing, and sets the state colours from the type. The listener must not be null.
     */
    private void setTextAndListenerForButton(WTextView button, @StringRes int stringRes, final ButtonClickListener listener, ButtonType type) {
        button.setText(stringRes);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(dialog, view);
            }
        });
        // For each type, the normal colour and the type's colour go to the background selector in
        // one order and to the text selector in the opposite order. For example, POSITIVE gives
        // background (colorNormal, colorPositive) and text (colorPositive, colorNormal).
        switch (type) {
            case NEGATIVE:
                button.setBackgroundSelector(colorNormal, colorNeagtive, 1f, 0);
                button.setTextColorSelector(colorNeagtive, colorNormal);
                break;
            case NEUTRAL:
                button.setBackgroundSelector(colorNormal, colorNeutral, 1f, 0);
                button.setTextColorSelector(colorNeutral, colorNormal);
                break;
            case POSITIVE:
                button.setBackgroundSelector(colorNormal, colorPositive, 1f, 0);
                button.setTextColorSelector(colorPositive, colorNormal);
                break;
            case DANGEROUS:
                button.setBackgroundSelector(colorNormal, colorDangerous, 1f, 0);
                button.setTextColorSelector(colorDangerous, colorNormal);
                break;
            default:
                break;
        }
    }

    public void setLoadingStyle(Type type) {
        // Uses a fixed default tint; call the two-argument overload to choose the colour.
        setLoadingStyle(type, Color.parseColor("#ffc107"));
    }

    /**
     * Creates a fresh drawable on each call, tints it with color and replaces the ProgressBar's
     * indeterminate drawable, so calling it again switches style or colour.
     */
    public void setLoadingStyle(Type type, @ColorInt int color) {
        ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.progress);
        switch (type) {
            case ROTATING_PLANE:
                RotatingPlane rotatingPlane = new RotatingPlane();
                rotatingPlane.setColor(color);
                progressBar.setIndeterminateDrawable(rotatingPlane);
                break;
            case DOUBLE_BOUNCE:
                DoubleBounce doubleBounce = new DoubleBounce();
                doubleBounce.setColor(color);
                progressBar.setIndeterminateDrawable(doubleBounce);
                break;
            case WANDERING_CUBES:
                WanderingCubes wandering_cubes = new WanderingCubes();
                wandering_cubes.setColor(color);
                progressBar.setIndeterminateDrawable(wandering_cubes);
                break;
            case WAVE:
                Wave wave = new Wave();
                wave.setColor(color);
                progressBar.setIndeterminateDrawable(wave);
                break;
            case PULSE:
                Pulse pulse = new Pulse();
                pulse.setColor(color);
                progressBar.setIndeterminateDrawable(pulse);
                break;
            case CHASING_DOTS:
                ChasingDots chasing_dots = new ChasingDots();
                chasing_dots.setColor(color);
                progressBar.setIndeterminateDrawable(chasing_dots);
                break;
            case CIRCLE:
                Circle circle = new Circle();
                circle.setColor(color);
                progressBar.setIndeterminateDrawable(circle);
                break;
            case CUBE_GRID:
                CubeGrid cubeGrid = new CubeGrid();
                cubeGrid.setColor(color);
                progressBar.setIndeterminateDrawable(cubeGrid);
                break;
            case THREE_BOUNCE:
                ThreeBounce threeBounce = new ThreeBounce();
                threeBounce.setColor(color);
                progressBar.setIndeterminateDrawable(threeBounce);
                break;
            case FADING_CIRCLE:
                FadingCircle fadingCircle = new FadingCircle();
                fadingCircle.setColor(color);
                progressBar.setIndeterminateDrawable(fadingCircle);
                break;
            case FOLDING_CUBE:
                FoldingCube foldingCube = new FoldingCube();
                foldingCube.setColor(color);
                progressBar.setIndeterminateDrawable(foldingCube);
                break;
            case ROTATING_CIRCLE:
                RotatingCircle rotatingCircle = new RotatingCircle();
                rotatingCircle.setColor(color);
                progressBar.setIndeterminateDrawable(rotatingCircle);
                break;
            // Reached only if a Type constant has no case above; it falls back to the same Wave
            // style that WAVE uses.
            default:
                Wave defatul = new Wave();
                defatul.setColor(color);
                progressBar.setIndeterminateDrawable(defatul);
                break;
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Wraps the caller's listener in a platform OnDismissListener, replacing any dismiss listener
     * set earlier. The listener must not be null, since it is called on every dismiss.
     */
    public void setOnDialogDismissListener(final DialogDismissListener listener) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listener.onDialogDismiss(dialogInterface);
            }
        });
    }

    /**
     * Passing false stops the back key from cancelling. Together with
     * setCanceledOnTouchOutside(false), this keeps the spinner up until dismiss is called.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Any exception from the platform dismiss is printed and swallowed, so callers can dismiss
     * without guarding the call.
     */
    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
