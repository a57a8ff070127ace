/*
 * Input form with two text fields, four spinners, cancel and done buttons and a row container, all
 * cached by the constructor. Callers register click handlers through setOnCancleListener and
 * setOnSureListener. In those handlers they read the entries from the getters, which query the
 * widgets at call time.
 */
package lantevex.com.szhomeautomation.view.control;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import lantevex.com.szhomeautomation.R;

/**
 * 警报器
 */
public class IasWornView {

    private LinearLayout contentView;

    private LinearLayout ll_content;

    private EditText et_warning_duration;

    private EditText et_strobe_duty;

    private Spinner warning_mode;

    private Spinner strobe;

    private Spinner siren_level;

    private Spinner strobe_level;

    private TextView tv_cancel;

    private TextView tv_done;

    private LayoutInflater inflater;

    View getContentView() {
        return contentView;
    }

    /**
     * Returns trimmed text, empty when the field is blank. No numeric check is made here, so
     * callers parse it themselves.
     */
    String getWarnDuration() {
        return et_warning_duration.getText().toString().trim();
    }

    String getStrobeDuty() {
        return et_strobe_duty.getText().toString().trim();
    }

    /**
     * Returns the zero-based index of the chosen entry, or -1 (AdapterView.INVALID_POSITION) when
     * nothing is selected. The other spinner getters behave the same way.
     */
    int getWarnPosition() {
        return  warning_mode.getSelectedItemPosition();
    }

    int getStrobePosition() {
        return  strobe.getSelectedItemPosition();
    }

    int getSirenLevelPosition() {
        return  siren_level.getSelectedItemPosition();
    }

    int getStrobeLevelPosition() {
        return strobe_level.getSelectedItemPosition();
    }

    IasWornView(Context context
    ) {
        inflater = LayoutInflater.from(context);
        contentView = (LinearLayout)View.inflate(context, R.layout.control_item_iasworn, null);
        ll_content = (LinearLayout) contentView.findViewById(R.id.ll_content);
        tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tv_done = (TextView) contentView.findViewById(R.id.tv_done);
        et_warning_duration = (EditText) contentView.findViewById(R.id.et_warning_duration);
        et_strobe_duty = (EditText) contentView.findViewById(R.id.et_strobe_duty);
        warning_mode = (Spinner) contentView.findViewById(R.id.warning_mode);
        strobe = (Spinner) contentView.findViewById(R.id.strobe);
        siren_level = (Spinner) contentView.findViewById(R.id.siren_level);
        strobe_level = (Spinner) contentView.findViewById(R.id.strobe_level);
    }

    /**
     * Rows go into the inner ll_content container, not the root, in call order.
     */
    void addItem(@StringRes int dsp, String value, @StringRes int unit) {
        final View v = inflater.inflate(R.layout.sensor_value_item, null);
        ((TextView)v.findViewById(R.id.dsp)).setText(dsp);
        ((TextView)v.findViewById(R.id.value)).setText(value);
        ((TextView)v.findViewById(R.id.unit)).setText(unit);
        ll_content.addView(v);
    }


    void setOnCancleListener(View.OnClickListener listener) {
        tv_cancel.setOnClickListener(listener);
    }

    /**
     * Each setter replaces any earlier listener on its button.
     */
    void setOnSureListener(View.OnClickListener listener) {
        tv_done.setOnClickListener(listener);
    }
}
