/*
 * Builds the smart plug card with an on_off switch, a child_lock switch and a row list. When
 * MyApplication.isXiMeng is set at construction time, it also shows the et_power, et_elec and
 * et_voltage entry fields, each with its own confirm button. Callers attach switch and click
 * listeners through the setters and, on a confirm click, read the matching field through
 * getPowerValue, getElecValue or getVoltageValue. The switches and the child lock row are looked
 * up on each call, while the entry fields and confirm buttons are cached in the constructor.
 */
package lantevex.com.szhomeautomation.view.control;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mixiaoxiao.smoothcompoundbutton.SmoothCompoundButton;
import com.mixiaoxiao.smoothcompoundbutton.SmoothSwitch;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.view.WTextView;

public class SmartPlugView {
    private LinearLayout contentView;
    private LayoutInflater inflater;
    private LinearLayout ll_smart_isXiMeng;
    private WTextView power_sure,elec_sure,voltage_sure;
    private EditText et_power,et_elec,et_voltage;

    SmartPlugView(Context context) {
        inflater = LayoutInflater.from(context);
        contentView = (LinearLayout) inflater.inflate(R.layout.control_item_smart_plug, null);
        ll_smart_isXiMeng = (LinearLayout) contentView.findViewById(R.id.ll_smart_isXiMeng);
        power_sure = (WTextView) contentView.findViewById(R.id.power_sure);
        elec_sure = (WTextView) contentView.findViewById(R.id.elec_sure);
        voltage_sure = (WTextView) contentView.findViewById(R.id.voltage_sure);

        et_power = (EditText) contentView.findViewById(R.id.et_power);
        et_elec = (EditText) contentView.findViewById(R.id.et_elec);
        et_voltage = (EditText) contentView.findViewById(R.id.et_voltage);

        // The flag is read only here, so changing it later does not show or hide the fields on a
        // card that already exists.
        if (MyApplication.isXiMeng){
            ll_smart_isXiMeng.setVisibility(View.VISIBLE);
        }else {
            ll_smart_isXiMeng.setVisibility(View.GONE);
        }
    }

    View getContentView() {
        return contentView;
    }

    void setOnSwitchListener(SmoothCompoundButton.OnCheckedChangeListener listener) {
        SmoothSwitch swich = ((SmoothSwitch) contentView.findViewById(R.id.on_off));
        swich.setOnCheckedChangeListener(listener);
    }
    /**
     * Only the confirm buttons have click hooks; typing in a field fires nothing here, so values
     * are read on demand through the getters.
     */
    void setPowerOnListenerImpl(View.OnClickListener listener) {
        power_sure.setOnClickListener(listener);
    }
    void setElecOnClickListenerImpl(View.OnClickListener listener) {
        elec_sure.setOnClickListener(listener);
    }
    /**
     * Returns the raw text, which may be empty; parsing and range checks are left to the caller.
     */
    String getPowerValue(){
        return et_power.getText().toString();
    }
    String getElecValue(){
        return et_elec.getText().toString();
    }
    String getVoltageValue(){
        return et_voltage.getText().toString();
    }
    void setVoltageOnClickListenerImpl(View.OnClickListener listener) {
        voltage_sure.setOnClickListener(listener);
    }
    void setOnChildLockListener(SmoothCompoundButton.OnCheckedChangeListener listener) {
        SmoothSwitch swich = ((SmoothSwitch) contentView.findViewById(R.id.child_lock));
        swich.setOnCheckedChangeListener(listener);
    }

    void setSwitchChecked(boolean bool) {
        SmoothSwitch swich = ((SmoothSwitch) contentView.findViewById(R.id.on_off));
        swich.setChecked(bool);
    }

    void setChildLockChecked(boolean bool) {
        SmoothSwitch swich = ((SmoothSwitch) contentView.findViewById(R.id.child_lock));
        swich.setChecked(bool);
    }

    /**
     * Hides the whole rl_childLock row, switch included, with GONE so it takes no space;
     * showChildLock reverses it.
     */
    void hideChildLock() {
        ((RelativeLayout) contentView.findViewById(R.id.rl_childLock)).setVisibility(View.GONE);
    }

    void showChildLock() {
        ((RelativeLayout) contentView.findViewById(R.id.rl_childLock)).setVisibility(View.VISIBLE);
    }

    void addItem(@StringRes int dsp, String value, @StringRes int unit) {
        View itemView = inflater.inflate(R.layout.sensor_value_item, null);
        ((TextView) itemView.findViewById(R.id.dsp)).setText(dsp);
        ((TextView) itemView.findViewById(R.id.value)).setText(value);
        ((TextView) itemView.findViewById(R.id.unit)).setText(unit);
        // Rows go into the item_view container inside the card rather than the root, so they
        // appear where the layout places readings.
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.item_view);
        linearLayout.addView(itemView);
    }
}
