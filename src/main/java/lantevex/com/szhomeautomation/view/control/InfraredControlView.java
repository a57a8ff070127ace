/*
 * Panel with a command text field, learn and control buttons, projector and TV buttons and a list
 * of readings. The constructor wires the learn and control buttons once. Each click reads the
 * field's current text and hands it to the matching callback interface, so callbacks can be
 * registered any time after construction. The projector and TV buttons take plain click listeners
 * instead.
 */
package lantevex.com.szhomeautomation.view.control;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import lantevex.com.szhomeautomation.R;

public class InfraredControlView {

    private View contentView;

    private LayoutInflater inflater;

    View getContentView() {
        return contentView;
    }

    InfraredControlView(Context context) {
        inflater = LayoutInflater.from(context);
        contentView = View.inflate(context, R.layout.control_item_infrared, null);
        final View learnButton = contentView.findViewById(R.id.repeat_button_study);
        learnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time and passed untrimmed, so an empty or space-padded
                // command reaches the callback unchanged.
                EditText editText = (EditText)contentView.findViewById(R.id.cmd_editor);
                String cmd = editText.getText().toString();
                // Until setOnLearnListener is called, a click does nothing. The control button
                // follows the same rule with its own listener.
                if (learnListener != null) {
                    learnListener.onLearn(cmd);
                }
            }
        });

        final View controlButton = contentView.findViewById(R.id.repeat_button_control);
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText)contentView.findViewById(R.id.cmd_editor);
                String cmd = editText.getText().toString();
                if (controlListener != null) {
                    controlListener.onControl(cmd);
                }
            }
        });
    }

    void addItem(@StringRes int dsp, String value, @StringRes int unit) {
        final View v = inflater.inflate(R.layout.sensor_value_item, null);
        ((TextView)v.findViewById(R.id.dsp)).setText(dsp);
        ((TextView)v.findViewById(R.id.value)).setText(value);
        ((TextView)v.findViewById(R.id.unit)).setText(unit);
        // The container is looked up on every call, and rows are appended in call order.
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.item_view);
        layout.addView(v);
    }

    /**
     * Sets the listener directly on the button, replacing any earlier one. The TV setter works the
     * same way.
     */
    void setOnProjectorListener(View.OnClickListener listener) {
        View key = contentView.findViewById(R.id.repeat_button_projector);
        key.setOnClickListener(listener);
    }

    void setOnTvListener(View.OnClickListener listener) {
        View key = contentView.findViewById(R.id.repeat_button_tv);
        key.setOnClickListener(listener);
    }

    interface OnLearnListener {
        void onLearn(String code);
    }

    interface OnControlListener {
        void onControl(String code);
    }

    private OnLearnListener learnListener;

    void setOnLearnListener(OnLearnListener listener) {
        this.learnListener = listener;
    }

    private OnControlListener controlListener;

    void setOnControlListener(OnControlListener listener) {
        this.controlListener = listener;
    }
}
