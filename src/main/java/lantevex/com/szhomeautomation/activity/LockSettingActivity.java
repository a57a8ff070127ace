/*
 * Settings screen for a lock with one entry, for sending a dynamic command, plus a back button.
 * The lock and gateway extras it receives are passed unchanged to LockDynamicActivity when that
 * entry is tapped.
 */
package lantevex.com.szhomeautomation.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.device.Lock;

/**
 * 功能描述：门锁设置界面
 */
public class LockSettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Empty override: this screen subscribes to no events.
     */
    @Override
    void registerEvent() {

    }

    @Override
    void unregisterEvent() {

    }

    private Lock lock;
    private Gateway gateway;

    private RelativeLayout rl_dynamic_cmd;// 发送动态命令
    private ImageView iv_back;// 返回

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setting);

        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        rl_dynamic_cmd = (RelativeLayout)findViewById(R.id.rl_dynamic_cmd);
        rl_dynamic_cmd.setOnClickListener(this);

        // These extras are only forwarded here, with no checks, to LockDynamicActivity on click.
        gateway = (Gateway)getIntent().getSerializableExtra("gateway");
        lock = (Lock) getIntent().getSerializableExtra("lock");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_dynamic_cmd:
                LockDynamicActivity.startMyActivity(mContext,lock,gateway);
                break;
        }
    }
}
