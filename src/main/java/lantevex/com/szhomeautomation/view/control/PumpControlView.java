/*
 * Builds the pump control card: the constructor inflates control_item_pump, hides layout_1,
 * layout_2 and the temperature adjust text, and routes clicks from every mode, fan, work and
 * temperature button to one listener the caller supplies. The setMinusListener, setAddListener and
 * setAutoListener methods then replace that shared listener on one button each. They only take
 * effect when called after construction, and a later call wins over an earlier one. Reading rows
 * added through addItem land in the ll_content container, and the caller places the card by
 * fetching getContentView.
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

public class PumpControlView {
    private LinearLayout contentView;
    private LayoutInflater inflater;
    private LinearLayout ll_content;
    /**
     * Kept so the constructor can hand the same instance to every button; the per-button setters
     * never change this field.
     */
    private View.OnClickListener listener = null;

    PumpControlView(Context context, View.OnClickListener onClickListener) {
        inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's own layout_ attributes are dropped; the container
        // that later receives getContentView gives it default layout params.
        contentView = (LinearLayout) inflater.inflate(R.layout.control_item_pump, null);
        ll_content = (LinearLayout) contentView.findViewById(R.id.ll_content);
        contentView.findViewById(R.id.layout_1).setVisibility(View.GONE);
        contentView.findViewById(R.id.layout_2).setVisibility(View.GONE);
        contentView.findViewById(R.id.temp_adjust_text).setVisibility(View.GONE);

        listener = onClickListener;
        Button minus = (Button) contentView.findViewById(R.id.minus);
        Button add = (Button) contentView.findViewById(R.id.add);

        Button auto_temp = (Button) contentView.findViewById(R.id.auto_temp);

        Button hot_temp = (Button) contentView.findViewById(R.id.hot_temp);
        Button cold_temp = (Button) contentView.findViewById(R.id.cold_temp);

        Button on_off = (Button) contentView.findViewById(R.id.on_off);
        Button auto = (Button) contentView.findViewById(R.id.auto);
        Button mute = (Button) contentView.findViewById(R.id.mute);
        Button low = (Button) contentView.findViewById(R.id.low);
        Button middle = (Button) contentView.findViewById(R.id.middle);
        Button high = (Button) contentView.findViewById(R.id.high);

        Button work_auto = (Button) contentView.findViewById(R.id.work_auto);
        Button work_cold = (Button) contentView.findViewById(R.id.work_cold);
        Button work_hot = (Button) contentView.findViewById(R.id.work_hot);
        Button work_wind = (Button) contentView.findViewById(R.id.work_wind);
        Button work_dhdy = (Button) contentView.findViewById(R.id.work_dhdy);
        Button work_close = (Button) contentView.findViewById(R.id.work_close);
        Button normal = (Button) contentView.findViewById(R.id.normal);
        Button save = (Button) contentView.findViewById(R.id.save);

        // All nineteen buttons, including minus, add and auto_temp, get the same listener, so the
        // handler has to tell clicks apart by the view it receives.
        save.setOnClickListener(this.listener);
        normal.setOnClickListener(this.listener);
        work_close.setOnClickListener(this.listener);
        work_dhdy.setOnClickListener(this.listener);
        work_wind.setOnClickListener(this.listener);
        work_hot.setOnClickListener(this.listener);
        work_cold.setOnClickListener(this.listener);
        work_auto.setOnClickListener(this.listener);
        high.setOnClickListener(this.listener);
        middle.setOnClickListener(this.listener);
        mute.setOnClickListener(this.listener);
        low.setOnClickListener(this.listener);
        auto.setOnClickListener(this.listener);
        on_off.setOnClickListener(this.listener);
        cold_temp.setOnClickListener(this.listener);
        hot_temp.setOnClickListener(this.listener);
        auto_temp.setOnClickListener(this.listener);
        add.setOnClickListener(this.listener);
        minus.setOnClickListener(this.listener);
    }

    View getContentView() {
        return contentView;
    }

    /**
     * Looks the button up again instead of caching it, and replaces the constructor's listener on
     * minus only; the other buttons keep the shared one.
     */
    void setMinusListener(View.OnClickListener listener) {
        Button minus = (Button) contentView.findViewById(R.id.minus);
        minus.setOnClickListener(listener);
    }

    void setAddListener(View.OnClickListener listener) {
        Button add = (Button) contentView.findViewById(R.id.add);
        add.setOnClickListener(listener);
    }

    void setAutoListener(View.OnClickListener listener) {
        Button auto_temp = (Button) contentView.findViewById(R.id.auto_temp);
        auto_temp.setOnClickListener(listener);
    }

    /**
     * dsp and unit are string resource ids resolved by setText(int), while value is shown as
     * given. Each call appends one more row below the earlier ones, and nothing prevents duplicate
     * rows.
     */
    void addItem(@StringRes int dsp, String value, @StringRes int unit) {
        View itemView = inflater.inflate(R.layout.sensor_value_item, null);
        ((TextView) itemView.findViewById(R.id.dsp)).setText(dsp);
        ((TextView) itemView.findViewById(R.id.value)).setText(value);
        ((TextView) itemView.findViewById(R.id.unit)).setText(unit);
        ll_content.addView(itemView);
    }
}
