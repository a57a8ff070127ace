/*
 * Stand-in for SmoothCompoundButton of the Mixiaoxiao SmoothCompoundButton library: a small
 * working replacement written from this app's calls. The state change is drawn at once, without
 * the library's animation.
 */
package com.mixiaoxiao.smoothcompoundbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A two-state button. setChecked(b) changes the state and notifies the listener;
 * setChecked(b, animate, false) changes it silently. A tap toggles the state and notifies. The
 * listener is only called when the state really changes. If the layout does not set
 * android:clickable, the button is clickable.
 */
public abstract class SmoothCompoundButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCompoundButton buttonView, boolean isChecked);
    }

    /** Fill colour of the checked state. */
    static final int CHECKED_COLOR = 0xFF4CAF50;
    /** Fill colour of the unchecked state. */
    static final int UNCHECKED_COLOR = 0xFFBDBDBD;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public SmoothCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.clickable});
        if (!a.hasValue(0)) {
            setClickable(true);
        }
        a.recycle();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    /** Same as setChecked(checked, true, true): the listener is notified of a change. */
    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, true, true);
    }

    public void setChecked(boolean checked, boolean withAnimation, boolean notifyListener) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (notifyListener && onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
