/*
 * Shows a chooser for how a strategy's conditions combine and returns the pick to the caller as
 * the int "type" extra: 0, 1 or 2 for the tv_all_conditions, tv_any_conditions and tv_custom rows.
 * A tap on view_null closes the screen with no result.
 */
package lantevex.com.szhomeautomation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import lantevex.com.szhomeautomation.R;

/**
 * Description:选择策略条件类型
 */

public class SelectConditionActivity extends Activity implements View.OnClickListener
{
    private View view_null;
    private TextView tv_all_conditions;
    private TextView tv_any_conditions;
    private TextView tv_custom;
    private Context mContext = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_condition);
        mContext = this;
        view_null = findViewById(R.id.view_null);
        tv_all_conditions = (TextView) findViewById(R.id.tv_all_conditions);
        tv_any_conditions = (TextView) findViewById(R.id.tv_any_conditions);
        tv_custom = (TextView) findViewById(R.id.tv_custom);
        // All four views send their taps to this activity's single onClick.
        view_null.setOnClickListener(this);
        tv_all_conditions.setOnClickListener(this);
        tv_any_conditions.setOnClickListener(this);
        tv_custom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The Intent is built on every tap but only returned for the three option rows.
        Intent intent = new Intent(mContext, AddStrategyActivity.class);
        switch (v.getId()) {
            case R.id.view_null:
                // Closing without setResult means the caller gets RESULT_CANCELED and no "type".
                finish();
                break;
            case R.id.tv_all_conditions:
                // 0, 1 and 2 are the only values sent, and the receiving screen has to read them
                // in this order.
                intent.putExtra("type", 0);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_any_conditions:
                intent.putExtra("type", 1);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_custom:
                intent.putExtra("type", 2);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
