/*
 * Shows a list of readings: the constructor inflates an empty container and each addItem call
 * appends one row.
 */
package lantevex.com.szhomeautomation.view.control;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lantevex.com.szhomeautomation.R;

public class HeatingCoolView {

    private LinearLayout contentView;

    private LayoutInflater inflater;

    View getContentView() {
        return contentView;
    }

    HeatingCoolView(Context context) {
        inflater = LayoutInflater.from(context);
        contentView = (LinearLayout) View.inflate(context, R.layout.control_item_sensor, null);
    }

    /**
     * The label and unit come from string resources. Inflating with a null root ignores the row's
     * own layout attributes.
     */
    void addItem(@StringRes int dsp, String value, @StringRes int unit) {
        final View v = inflater.inflate(R.layout.sensor_value_item, null);
        ((TextView)v.findViewById(R.id.dsp)).setText(dsp);
        ((TextView)v.findViewById(R.id.value)).setText(value);
        ((TextView)v.findViewById(R.id.unit)).setText(unit);
        contentView.addView(v);
    }


}
