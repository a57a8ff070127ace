/*
 * Form with one text field, a done button and a list of readings. Callers attach a click listener
 * to the done button and read the entered text with getRwdValue when it fires.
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
import lantevex.com.szhomeautomation.view.WTextView;

/**
 * 透传控制界面
 */
public class PenetrateControlView {

    private LinearLayout contentView;

    private LinearLayout ll_content;

    private EditText et_rwd;

    /**
     * Because this is a WTextView, the button draws its own normal and pressed colors.
     */
    private WTextView tv_done;

    private LayoutInflater inflater;

    View getContentView() {
        return contentView;
    }

    /**
     * Returns trimmed text, empty when the field is blank. No format check is made here.
     */
    String getRwdValue() {
        return et_rwd.getText().toString().trim();
    }

    PenetrateControlView(Context context
    ) {
        inflater = LayoutInflater.from(context);
        contentView = (LinearLayout)View.inflate(context, R.layout.control_item_penetrate, null);
        ll_content = (LinearLayout) contentView.findViewById(R.id.ll_content);
        tv_done = (WTextView) contentView.findViewById(R.id.tv_done);
        et_rwd = (EditText) contentView.findViewById(R.id.et_rwd);
    }

    /**
     * Rows are appended to ll_content in call order.
     */
    void addItem(@StringRes int dsp, String value, @StringRes int unit) {
        final View v = inflater.inflate(R.layout.sensor_value_item, null);
        ((TextView)v.findViewById(R.id.dsp)).setText(dsp);
        ((TextView)v.findViewById(R.id.value)).setText(value);
        ((TextView)v.findViewById(R.id.unit)).setText(unit);
        ll_content.addView(v);
    }

    void setOnSureListener(View.OnClickListener listener) {
        tv_done.setOnClickListener(listener);
    }
}
