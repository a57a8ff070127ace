/*
 * Offers a choice of how often a timer repeats and returns it to the calling screen. Each option
 * tapped puts a "type" extra of "once", "everyday" or "custom" into a result intent with RESULT_OK
 * and finishes; tapping view_null finishes with no result, so the caller sees RESULT_CANCELED.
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

public class SelectTimesActivity extends Activity implements View.OnClickListener{

    private Context mContext = null;
    private View view_null;
    private TextView tv_once;
    private TextView tv_everyday;
    private TextView tv_custom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_times);
        mContext = this;
        view_null = findViewById(R.id.view_null);
        tv_once = (TextView) findViewById(R.id.tv_once);
        tv_everyday = (TextView) findViewById(R.id.tv_everyday);
        tv_custom = (TextView) findViewById(R.id.tv_custom);

        view_null.setOnClickListener(this);
        tv_once.setOnClickListener(this);
        tv_everyday.setOnClickListener(this);
        tv_custom.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // The intent is built before the switch; the view_null branch discards it.
        Intent data = new Intent(mContext, AddTimerActivity.class);
        switch (v.getId()){
            case R.id.view_null:
                finish();
                break;
            case R.id.tv_once:
                data.putExtra("type", "once");
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.tv_everyday:
                data.putExtra("type", "everyday");
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.tv_custom:
                data.putExtra("type", "custom");
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
