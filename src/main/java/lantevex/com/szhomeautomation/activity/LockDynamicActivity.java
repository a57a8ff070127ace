/*
 * Lets the user type a cluster ID, an attribute ID and a hex payload, then sends them as a write
 * command to the lock passed in by the caller. startMyActivity puts the lock and gateway into the
 * intent as extras, and onCreate reads them back and binds the views. onClick checks the three
 * fields in order and stops at the first bad one with a long toast. Only when all three pass does
 * it build a JSON command and send it through Messenger to the gateway's ZigBee MAC.
 */
package lantevex.com.szhomeautomation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.device.Lock;
import lantevex.com.szhomeautomation.util.ToastUtil;

/**
 * 功能描述：发送动态命令
 */
public class LockDynamicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Empty override: this screen subscribes to no events.
     */
    @Override
    void registerEvent() {

    }

    @Override
    void unregisterEvent() {

    }

    /**
     * Both are read from the extras that startMyActivity writes under the keys "gateway" and
     * "lock".
     */
    private Gateway gateway;
    private Lock lock;
    private ImageView iv_back;
    private Button btn_send;
    private EditText et_cluster;
    private EditText et_attribute;
    private EditText et_valid_data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_dynamic);

        gateway = (Gateway) getIntent().getSerializableExtra("gateway");
        lock = (Lock) getIntent().getSerializableExtra("lock");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);

        et_valid_data = (EditText) findViewById(R.id.et_valid_data);
        et_cluster = (EditText) findViewById(R.id.et_cluster);
        et_attribute = (EditText) findViewById(R.id.et_attribute);
    }

    /**
     * These keys must match the ones onCreate reads; Lock and Gateway travel as Serializable
     * extras.
     */
    public static void startMyActivity(Context context, Lock lock, Gateway gateway){
        Intent intent = new Intent(context,LockDynamicActivity.class);
        intent.putExtra("gateway", gateway);
        intent.putExtra("lock", lock);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_send:
                String str_cluster = et_cluster.getText().toString().trim();
                String str_attribute = et_attribute.getText().toString().trim();
                String str_valdata = et_valid_data.getText().toString().trim();
                if (TextUtils.isEmpty(str_cluster)){
                    ToastUtil.showToast(mContext,"请输入clusterId",Toast.LENGTH_LONG);
                    return;
                }

                // The regex allows only one to five digits, so signs and letters are rejected and
                // parseInt cannot overflow. The || short-circuits, so parseInt never runs on text
                // that failed the pattern. Example: "70000" matches the pattern but is over 65535
                // and is rejected, while "65535" passes.
                if (!str_cluster.matches("\\d{1,5}") || Integer.parseInt(str_cluster)>65535){
                    ToastUtil.showToast(mContext,"clusterId不能超过65535",Toast.LENGTH_LONG);
                    return;
                }

                if (TextUtils.isEmpty(str_attribute)){
                    ToastUtil.showToast(mContext,"请输入attributeId",Toast.LENGTH_LONG);
                    return;
                }

                // Same 0 to 65535 rule as the cluster ID: "0" passes and "123456" fails the
                // five-digit pattern.
                if (!str_attribute.matches("\\d{1,5}") || Integer.parseInt(str_attribute)>65535){
                    ToastUtil.showToast(mContext,"attributeId不能超过65535",Toast.LENGTH_LONG);
                    return;
                }

                // Only emptiness is checked here; the payload text is sent with whatever
                // characters were typed.
                if (TextUtils.isEmpty(str_valdata)){
                    ToastUtil.showToast(mContext,"请输入有效数据",Toast.LENGTH_LONG);
                    return;
                }

                // The prefix is half the character count, rounded down, written in hex and padded
                // to two digits. Example: "0A0B0C" has 6 characters, giving 3, then "3", then
                // "03". Five characters give "02", 26 give lowercase "0d", and 600 give "12c",
                // which is replaced by "FF".
                String dataLength = Integer.toHexString(str_valdata.length() / 2);
                if(dataLength.length() == 0){
                    dataLength = "00";
                }else if(dataLength.length() == 1){
                    dataLength = "0" + dataLength;
                }else if(dataLength.length() > 2){
                    dataLength = "FF";
                }

                // The length prefix goes in front of the payload, so "0A0B0C" is sent as
                // "030A0B0C".
                str_valdata = dataLength + str_valdata;
                JSONObject jsonObject = new JSONObject();
                try {
                    // The lock's id and endpoint address the device, and dttp is a fixed 66.
                    // Cluster and attribute are parsed again from the already validated text and
                    // stored as integers.
                    jsonObject.put("id", lock.getId());
                    jsonObject.put("ep", lock.getEndpointId());
                    jsonObject.put("cluster", Integer.parseInt(str_cluster));
                    jsonObject.put("attribute", Integer.parseInt(str_attribute));
                    jsonObject.put("dttp",66);
                    jsonObject.put("valhex", str_valdata);
                    // 发指令
                    Messenger.sendRemoteMessage(CommandProducer.writeDevice(jsonObject), gateway.getZigbeeMac());

                } catch (JSONException e) {
                    // A JSON failure is only logged: no toast is shown and nothing is sent.
                    e.printStackTrace();
                }
                break;
        }
    }
}
