/*
 * Panel with an on/off switch, a hue color picker and three seek bars, each in a section whose
 * visibility callers set. Each bar gets its own OnProgressListenerImpl tagged 0, 1 or 2. On every
 * change it refreshes that bar's label and forwards the event to one shared
 * ProgressChangedListener. When a drag ends, it reports which bar it was through TYPE. setBri,
 * setSat and setCtp push values the other way, into the bars and labels.
 */
package lantevex.com.szhomeautomation.view.control;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.TextView;

import com.mixiaoxiao.smoothcompoundbutton.SmoothCompoundButton;
import com.mixiaoxiao.smoothcompoundbutton.SmoothSwitch;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.view.ColorPicker;

/**
 * 灯控制界面
 */
public class LampControlView {

    private View contentView;

    public View getContentView() {
        return contentView;
    }

    /**
     * One listener is shared by all three bars. While it is null, dragging updates neither the
     * labels nor any caller.
     */
    private ProgressChangedListener progressChangedListener;

    private DiscreteSeekBar seekBarBri;
    private DiscreteSeekBar seekBarSat;
    private DiscreteSeekBar seekBarCtp;

    private TextView tv_bri_value;
    private TextView tv_sat_value;
    private TextView tv_ctp_value;

    public LampControlView(Context context) {

        contentView = View.inflate(context, R.layout.control_item_lamp, null);
        tv_bri_value = ((TextView) contentView.findViewById(R.id.bri_value));
        tv_sat_value = ((TextView) contentView.findViewById(R.id.sat_value));
        tv_ctp_value = ((TextView) contentView.findViewById(R.id.ctp_value));
        seekBarBri = (DiscreteSeekBar) contentView.findViewById(R.id.bri_seek_bar);
        // The tag decides which label a bar updates and which TYPE it reports: 0 is BRI, 1 is SAT
        // and 2 is CTP.
        seekBarBri.setOnProgressChangeListener(new OnProgressListenerImpl(0));

        seekBarSat = (DiscreteSeekBar) contentView.findViewById(R.id.sat_seek_bar);
        seekBarSat.setOnProgressChangeListener(new OnProgressListenerImpl(1));

        seekBarCtp = (DiscreteSeekBar) contentView.findViewById(R.id.ctp_seek_bar);
        seekBarCtp.setOnProgressChangeListener(new OnProgressListenerImpl(2));
    }

    /** 亮度、饱和度、色温 3个进度条的监听器 */
    private class OnProgressListenerImpl implements DiscreteSeekBar.OnProgressChangeListener {

        int type = 0;

        public OnProgressListenerImpl (int type ) {
            this.type = type;
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            // The label refresh sits inside the null check, so labels follow a drag only after
            // setProgressChangedListener has been called.
            if (progressChangedListener != null) {
                if (type == 0) {
                    tv_bri_value.setText("" + value);
                } else if (type == 1) {
                    tv_sat_value.setText("" + value);
                } else if (type == 2) {
                    tv_ctp_value.setText("" + value);
                }
                progressChangedListener.onProgressChanged(seekBar, value, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            if (progressChangedListener != null) {
                progressChangedListener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            // Only the stop event carries a TYPE. The progress and start events pass just the bar,
            // which the listener must compare itself.
            if (progressChangedListener != null) {
                if (type == 0) {
                    progressChangedListener.onStopTrackingTouch(seekBar, TYPE.BRI);
                } else if (type == 1) {
                    progressChangedListener.onStopTrackingTouch(seekBar, TYPE.SAT);
                } else if (type == 2) {
                    progressChangedListener.onStopTrackingTouch(seekBar, TYPE.CTP);
                }
            }
        }
    }

    /** 色相 */
    public void setOnHueChangeListener(ColorPicker.ColorListener listener) {
        ColorPicker pickerView = (ColorPicker)contentView.findViewById(R.id.color_picker);
        pickerView.setColorListener(listener);
    }

    /** 开关 */
    void setOn(boolean on) {
        SmoothSwitch smoothSwitch = (SmoothSwitch) contentView.findViewById(R.id.on_off);
        // Clearing the listener first keeps this update from reaching any handler. The listener
        // stays cleared, so setOnOffListener must be called again after setOn for user toggles to
        // be reported.
        smoothSwitch.setOnCheckedChangeListener(null);
        smoothSwitch.setChecked(on,true,false);
    }

    /** 开关 */
    public void setOnOffListener(SmoothCompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        SmoothSwitch smoothSwitch = (SmoothSwitch) contentView.findViewById(R.id.on_off);
        smoothSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /** 色相 */
    public void setHue() {
        ColorPicker pickerView = (ColorPicker)contentView.findViewById(R.id.color_picker);
    }

    /** 亮度 */
    public void setBri(int bri) {
        // Updates the label directly, whether or not a progress listener is set.
        seekBarBri.setProgress(bri);
        tv_bri_value.setText(bri + "");
    }

    /** 饱和度 */
    public void setSat(int sat) {
        seekBarSat.setProgress(sat);
        tv_sat_value.setText(sat + "");
    }

    /** 色温 */
    public void setCtp(int ctp) {
        seekBarCtp.setProgress(ctp);
        tv_ctp_value.setText(ctp + "");
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE. The other visibility setters work the same
     * way on their own sections.
     */
    public void setOnOffVisibility(int visibility) {
        contentView.findViewById(R.id.on_off_layout).setVisibility(visibility);
    }

    public void setHueVisibility(int visibility) {
        contentView.findViewById(R.id.hue_layout).setVisibility(visibility);
    }

    public void setBriVisibility(int visibility) {
        contentView.findViewById(R.id.bri_layout).setVisibility(visibility);
    }

    public void setSatVisibility(int visibility) {
        contentView.findViewById(R.id.sat_layout).setVisibility(visibility);
    }

    public void setCtpVisibility(int visibility) {
        contentView.findViewById(R.id.ctp_layout).setVisibility(visibility);
    }

    public void setProgressChangedListener(ProgressChangedListener progressChangedListener) {
        this.progressChangedListener = progressChangedListener;
    }

    /**
     * Paints show_hue with a solid color. Nothing here links it to the picker, so callers set it
     * themselves.
     */
    public void showHue(@ColorInt int color) {
        contentView.findViewById(R.id.show_hue).setBackgroundColor(color);
    }

    /**
     * Mirrors DiscreteSeekBar's own listener, except that the stop event adds the TYPE.
     */
    public interface ProgressChangedListener {

        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar, TYPE type);
    }

    public enum TYPE {
        BRI, SAT, CTP
    }

}
