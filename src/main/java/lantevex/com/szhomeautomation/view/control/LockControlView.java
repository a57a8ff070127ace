/*
 * Panel with a state icon, lock, unlock and toggle buttons and a list of readings in ll_content.
 * Callers attach a click listener to each button and call setState to show the current state.
 * Every setter looks its view up again on each call.
 */
package lantevex.com.szhomeautomation.view.control;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lantevex.com.szhomeautomation.R;

/**
 * 门锁界面
 */
public class LockControlView {

    private View contentView;
    private LinearLayout ll_content;

    private LayoutInflater inflater;

    View getContentView() {
        return contentView;
    }

    LockControlView(Context context) {
        inflater = LayoutInflater.from(context);
        contentView = View.inflate(context, R.layout.control_item_lock, null);
        ll_content = (LinearLayout) contentView.findViewById(R.id.ll_content);
    }

    /**
     * true shows the outline lock icon and false the open lock icon. The icon is set as the image
     * view's background, not its image.
     */
    void setState(boolean lockState) {
        ImageView lock_state_img = (ImageView) contentView.findViewById(R.id.lock_state_img);
        lock_state_img.setBackgroundResource( lockState ?
                R.drawable.ic_lock_outline_black_24dp : R.drawable.ic_lock_open_black_24dp);
    }

    /** 锁定监听器 */
    void setOnLockListener(View.OnClickListener listener) {
        View lock = contentView.findViewById(R.id.lock);
        lock.setOnClickListener(listener);
    }

    /** 解锁监听器 */
    void setOnUnlockListener(View.OnClickListener listener) {
        View unlock = contentView.findViewById(R.id.unlock);
        unlock.setOnClickListener(listener);
    }

    /** 取反监听器 */
    void setOnToggleListener(View.OnClickListener listener) {
        View toggle = contentView.findViewById(R.id.toggle);
        toggle.setOnClickListener(listener);
    }

    /**
     * Appends one row per call. The label and unit are string resource ids, and the value is plain
     * text.
     */
    void addItem(@StringRes int dsp, String value, @StringRes int unit) {
        final View v = inflater.inflate(R.layout.sensor_value_item, null);
        ((TextView)v.findViewById(R.id.dsp)).setText(dsp);
        ((TextView)v.findViewById(R.id.value)).setText(value);
        ((TextView)v.findViewById(R.id.unit)).setText(unit);
        ll_content.addView(v);
    }


}
