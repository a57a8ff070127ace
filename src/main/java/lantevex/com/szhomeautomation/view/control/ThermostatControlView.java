/*
 * Builds the thermostat card from control_item_thermostat, showing the work mode section and
 * hiding layout_3 and power_mode. The constructor sends clicks from the temperature, power, fan
 * and work mode buttons to one shared listener but leaves add and minus unwired; those get
 * handlers only through setAddListerner and setMinusListerner. The value TextView holds the text
 * that getValue and setValue read and write, and addItem appends reading rows into ll_content.
 */
package lantevex.com.szhomeautomation.view.control;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import lantevex.com.szhomeautomation.R;

public class ThermostatControlView {
    private LinearLayout contentView;
    private LayoutInflater inflater;
    private LinearLayout ll_content;
    /**
     * Looked up before any rows are added, so it binds the card's own value view and not a value
     * view inside a sensor_value_item row.
     */
    private TextView tv_value;
    private Button add,minus;

    ThermostatControlView(Context context, View.OnClickListener onClickListener) {
        inflater = LayoutInflater.from(context);
        contentView = (LinearLayout) inflater.inflate(R.layout.control_item_thermostat, null);
        ll_content = (LinearLayout) contentView.findViewById(R.id.ll_content);
        tv_value = (TextView) contentView.findViewById(R.id.value);
        // Visibility is set both ways here, so the sections shown do not depend on the defaults in
        // the layout file.
        contentView.findViewById(R.id.layout_3).setVisibility(View.GONE);
        contentView.findViewById(R.id.power_mode).setVisibility(View.GONE);
        contentView.findViewById(R.id.work_mode).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.work_mode_layout_1).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.work_mode_layout_2).setVisibility(View.VISIBLE);

        contentView.findViewById(R.id.auto_temp).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.hot_temp).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.cold_temp).setOnClickListener(onClickListener);

        // Cached without a listener; until setAddListerner or setMinusListerner is called, these
        // two buttons do nothing when clicked.
        minus = (Button) contentView.findViewById(R.id.minus);
         add = (Button) contentView.findViewById(R.id.add);

        contentView.findViewById(R.id.on_off).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.auto).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.mute).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.low).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.middle).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.high).setOnClickListener(onClickListener);

        contentView.findViewById(R.id.work_auto).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.work_cold).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.work_hot).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.work_wind).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.work_dhdy).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.work_close).setOnClickListener(onClickListener);

    }

    View getContentView() {
        return contentView;
    }

    /**
     * Returns whatever text is shown, so the caller must parse it; setValue accepts any string
     * without checking it.
     */
    public String getValue(){
        return tv_value.getText().toString();
    }

    public void setValue(String value){
        tv_value.setText(value);
    }

    public void setAddListerner(View.OnClickListener listener){
        add.setOnClickListener(listener);
    }

    public void setMinusListerner(View.OnClickListener listener){
        minus.setOnClickListener(listener);
    }

    void addItem(@StringRes int dsp, String value, @StringRes int unit) {
        View itemView = inflater.inflate(R.layout.sensor_value_item, null);
        ((TextView) itemView.findViewById(R.id.dsp)).setText(dsp);
        ((TextView) itemView.findViewById(R.id.value)).setText(value);
        ((TextView) itemView.findViewById(R.id.unit)).setText(unit);
        ll_content.addView(itemView);
    }
}
