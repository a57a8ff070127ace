/*
 * A TextView styled as a two-color button. When idle, the text uses the accent color on a rounded
 * background of the base color with an accent border. When pressed, the background fills with the
 * accent color and the text turns the base color. Every constructor calls init, which reads these
 * values from XML attributes or, without attributes, applies fixed defaults. The string setters
 * parse the colors and delegate to their int forms.
 */
package lantevex.com.szhomeautomation.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.TextView;

import lantevex.com.szhomeautomation.R;

/**
 * 如果使用默认值  attrs 可以为空
 */

public class WTextView extends TextView {
    /**
     * Reads indexes 0 to 3 of R.styleable.WTextView: the base color (default white), the accent
     * color (default #03a9f4), the stroke width in pixels (default 0) and the corner radius in
     * pixels (default 1). The text selector gets the colors in the reverse order of the
     * background.
     */
    private void init(AttributeSet attrs) {
        TypedArray ta = null;
        if (null != attrs) {
            ta = getContext().obtainStyledAttributes(attrs, R.styleable.WTextView);
        }
        if (ta != null) {
            int colorNormal = ta.getColor(0
                    , Color.parseColor("#FFFFFF"));
            int colorPress = ta.getColor(1
                    , Color.parseColor("#03a9f4"));
            int strokeWidth = ta.getDimensionPixelSize(2, 0);
            int radius = ta.getDimensionPixelSize(3, 1);
            this.setTextColorSelector(colorPress, colorNormal);
            // The radius is in pixels, but the setter expects dp and converts back with dp2Px. At
            // density 2, 6 px becomes 3 dp and then 6 px again, while the 1 px default becomes 1
            // dp and then 2 px.
            this.setBackgroundSelector(colorNormal, colorPress, px2Dp(radius), strokeWidth);
            ta.recycle();
        } else {
            // Only this path forces a 16 sp text size, since sp is setTextSize's default unit. The
            // background gets a 1 dp radius and a 1 px stroke.
            this.setTextSize(16);
            this.setTextColorSelector("#03a9f4","#FFFFFF");
            this.setBackgroundSelector("#FFFFFF","#03a9f4", 1,1);
        }
    }

    public WTextView(Context context) {
        super(context);
        init(null);
    }

    public WTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(attrs);
    }

    /**
     * defStyleAttr reaches only TextView, because init passes attrs alone to
     * obtainStyledAttributes.
     */
    public WTextView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     *
     *  正常状态下的文字颜色为 colorNormal
     *  按下状态(或选中)下的文字颜色为 colorPress
     */
    public void setTextColorSelector(String colorNormal, String colorPress) {
        // Color.parseColor throws IllegalArgumentException for an unrecognised string.
        setTextColorSelector(Color.parseColor(colorNormal), Color.parseColor(colorPress));
    }

    /**
     *
     *  正常状态下的文字颜色为 colorNormal
     *  按下状态(或选中)下的文字颜色为 colorPress
     */
    public void setTextColorSelector(@ColorInt int colorNormal, @ColorInt int colorPress) {
        // ColorStateList takes the first state set that matches, so order matters. An enabled,
        // pressed view fails the first set (needs not pressed) and the second (needs disabled), so
        // it gets colorPress. A disabled, pressed view stops at the second set and keeps
        // colorNormal.
        int[] colors = new int[] {colorNormal,colorNormal, colorPress,colorPress};
        int[] state0 = new int[]{-android.R.attr.state_enabled};
        int[] state1 = new int[]{android.R.attr.state_pressed};
        int[] state2 = new int[]{android.R.attr.state_focused};
        int[][] states = new int[][] {{android.R.attr.state_enabled,
                -android.R.attr.state_focused,-android.R.attr.state_pressed},state0,state1,state2};

        ColorStateList colorStateList = new ColorStateList(states, colors);
        setTextColor(colorStateList);

    }


    /**
     *
     *  正常状态下的背景色为 colorNormal
     *  boder颜色为 colorPress
     *
     *  按下状态下的背景色为 colorPress
     *
     *  strokeWidth:边界宽度
     *  radius  ：边界弧度
     */
    public void setBackgroundSelector(String colorNormal, String colorPress, float radius, int strokeWidth) {
        setBackgroundSelector(Color.parseColor(colorNormal), Color.parseColor(colorPress), radius, strokeWidth);
    }


    /**
     *
     *  正常状态下的背景色为 colorNormal
     *  boder颜色为 colorPress
     *
     *  按下状态下的背景色为 colorPress
     *
     *  strokeWidth:边界宽度
     *  radius  ：边界弧度
     */
    public void setBackgroundSelector(@ColorInt int colorNormal, @ColorInt int colorPress, float radius, int strokeWidth) {
        // setCornerRadii takes an x and y radius for each of the four corners, so one converted
        // value fills all eight.
        float[] radii = new float[8];
        for (int i = 0; i < radii.length; i++) {
            radii[i] = dp2Px(radius);
        }
        setBackgroundSelector(colorNormal, colorPress, radii, strokeWidth);
    }


    /**
     *
     *  正常状态下的背景色为 colorNormal
     *  boder颜色为 colorPress
     *
     *  按下状态下的背景色为 colorPress
     *
     *  strokeWidth:边界宽度
     *  radius  ：边界弧度，8个元素的浮点型数组
     */
    public void setBackgroundSelector(String colorNormal, String colorPress, float[] radius, int strokeWidth) {
        setBackgroundSelector(Color.parseColor(colorNormal), Color.parseColor(colorPress), radius, strokeWidth);
    }


    /**
     *
     *  正常状态下的背景色为 colorNormal
     *  boder颜色为 colorPress
     *
     *  按下状态下的背景色为 colorPress
     *
     *  strokeWidth:边界宽度
     *  radius  ：边界弧度，8个元素的浮点型数组，
     */
    public void setBackgroundSelector(@ColorInt int colorNormal, @ColorInt int colorPress, float[] radius, int strokeWidth) {
        // Only the normal drawable gets a border, colorPress and strokeWidth pixels wide. The
        // pressed drawable is a plain colorPress fill with the same radii.
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setColor(colorNormal);
        normalBg.setCornerRadii(radius);
        normalBg.setStroke(strokeWidth, colorPress);
        GradientDrawable pressedBg = new GradientDrawable();
        pressedBg.setColor(colorPress);
        pressedBg.setCornerRadii(radius);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, pressedBg);
        selector.addState(new int[]{-android.R.attr.state_pressed}, normalBg);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(selector);
        } else {
            setBackgroundDrawable(selector);
        }
    }

    /**
     * Adding 0.5 before the cast rounds non-negative values: 1.5 dp at density 3 gives 4.5 + 0.5,
     * so 5 px.
     */
    int dp2Px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    int px2Dp(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
