/*
 * Builds the on/off switch card: a SwitchCompat for the state, a row list filled by addItem and,
 * when MyApplication.isXiMeng is set at construction time, one entry field with a confirm button.
 * Callers register the toggle and confirm listeners, then read the field through getEditValue when
 * the confirm button is clicked.
 */
package lantevex.com.szhomeautomation.view.control;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.view.WTextView;

class SwitchControlView {
    private LayoutInflater inflater;
    private View contentView;
    private LinearLayout ll_isXiMeng;
    private WTextView power_sure;
    private EditText et_power;

    SwitchControlView(Context context) {
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.control_item_switch, null);

        // The power_sure field holds the view with id elec_sure in control_item_switch.
        power_sure = (WTextView) contentView.findViewById(R.id.elec_sure);
        ll_isXiMeng = (LinearLayout) contentView.findViewById(R.id.ll_isXiMeng);
        et_power = (EditText) contentView.findViewById(R.id.et_power);

        if (MyApplication.isXiMeng){
            ll_isXiMeng.setVisibility(View.VISIBLE);
        }else {
            ll_isXiMeng.setVisibility(View.GONE);
        }
    }

    View getContentView() {
        return contentView;
    }

    void setStateChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        SwitchCompat switchCompat = (SwitchCompat) contentView.findViewById(R.id.on_off);
        switchCompat.setOnCheckedChangeListener(listener);
    }
    void setOnClickListernerImpl(View.OnClickListener listener){
        power_sure.setOnClickListener(listener);
    }
    /**
     * Returns the raw text, which may be empty; no parsing or checking happens here.
     */
    String getEditValue(){
        return et_power.getText().toString();
    }
    /**
     * CompoundButton.setChecked notifies the OnCheckedChangeListener when the state actually
     * changes. Calling this after setStateChangeListener therefore triggers that listener on a
     * real toggle, while setting the current state again fires nothing.
     */
    void setState(boolean bool) {
        SwitchCompat switchCompat = (SwitchCompat) contentView.findViewById(R.id.on_off);
        switchCompat.setChecked(bool);
    }

    void addItem(@StringRes int dsp, String value, @StringRes int unit) {
        View itemView = inflater.inflate(R.layout.sensor_value_item, null);
        ((TextView) itemView.findViewById(R.id.dsp)).setText(dsp);
        ((TextView) itemView.findViewById(R.id.value)).setText(value);
        ((TextView) itemView.findViewById(R.id.unit)).setText(unit);
        LinearLayout linearLayout = (LinearLayout) contentView.findViewById(R.id.item_view);
        linearLayout.addView(itemView);
    }
}
