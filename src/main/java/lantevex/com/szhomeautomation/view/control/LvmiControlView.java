/*
 * Panel with an optional on/off switch and an optional label and value line. The constructor hides
 * both sections, and each add method reveals its own.
 */
package lantevex.com.szhomeautomation.view.control;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.mixiaoxiao.smoothcompoundbutton.SmoothCompoundButton;
import com.mixiaoxiao.smoothcompoundbutton.SmoothSwitch;

import lantevex.com.szhomeautomation.R;

public class LvmiControlView {

    private View contentView;

    View getContentView() {
        return contentView;
    }

    LvmiControlView(Context context) {
        contentView = View.inflate(context, R.layout.control_item_lvmi_devs, null);
        contentView.findViewById(R.id.switch_layout).setVisibility(View.GONE);
        contentView.findViewById(R.id.text_layout).setVisibility(View.GONE);
    }

    /** 添加 开/关 控制 */
    void addSwitchView(SmoothCompoundButton.OnCheckedChangeListener listener) {
         // There is only one switch, so calling again just replaces its listener.
         contentView.findViewById(R.id.switch_layout).setVisibility(View.VISIBLE);
         SmoothSwitch smoothSwitch = (SmoothSwitch) contentView.findViewById(R.id.on_off);
         smoothSwitch.setOnCheckedChangeListener(listener);
    }

    /** 添加文本显示 */
    void addTextView(String info, String value){
        // Null arguments become empty strings. There is a single label and value pair, so a later
        // call overwrites the earlier text instead of adding a line.
        contentView.findViewById(R.id.text_layout).setVisibility(View.VISIBLE);
        ((TextView)contentView.findViewById(R.id.info_text)).setText(info==null?"":info);
        ((TextView)contentView.findViewById(R.id.value_text)).setText(value==null?"":value);
    }

    void addTextView(@StringRes int info, String value){
        // Same as above with the label from a string resource; only the value is null-checked.
        contentView.findViewById(R.id.text_layout).setVisibility(View.VISIBLE);
        ((TextView)contentView.findViewById(R.id.info_text)).setText(info);
        ((TextView)contentView.findViewById(R.id.value_text)).setText(value==null?"":value);
    }

}
