/*
 * Shows a read-only list of sensor readings: the constructor inflates control_item_sensor, and
 * each addItem call inflates one sensor_value_item row and appends it directly to that root, which
 * getContentView hands to the caller.
 */
package lantevex.com.szhomeautomation.view.control;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lantevex.com.szhomeautomation.R;

public class SensorValueView {
    private LayoutInflater inflater;
    private LinearLayout contentView;

    SensorValueView(Context context) {
        inflater = LayoutInflater.from(context);
        // Inflates through View.inflate rather than the cached inflater used by addItem; in both
        // cases no parent is passed.
        contentView = (LinearLayout) View.inflate(context, R.layout.control_item_sensor, null);
    }

    View getContentView() {
        return contentView;
    }

    void addItem(@StringRes int dsp, String value, @StringRes int unit) {
        View itemView = inflater.inflate(R.layout.sensor_value_item, null);
        ((TextView) itemView.findViewById(R.id.dsp)).setText(dsp);
        ((TextView) itemView.findViewById(R.id.value)).setText(value);
        ((TextView) itemView.findViewById(R.id.unit)).setText(unit);
        contentView.addView(itemView);
    }
}
