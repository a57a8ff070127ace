package lantevex.com.szhomeautomation.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.util.ToastUtil;

/**
 * 设置: the web/update server address and the gateway discovery broadcast address, kept in the
 * default preferences under "server_address" and "broadcast_address". An empty field removes the
 * setting, which brings back the default.
 */
public class SettingsActivity extends BaseActivity {

    private EditText serverEditor;
    private EditText broadcastEditor;

    @Override
    void registerEvent() {

    }

    @Override
    void unregisterEvent() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.settings_title);
        }
        serverEditor = (EditText) findViewById(R.id.settings_server_address);
        broadcastEditor = (EditText) findViewById(R.id.settings_broadcast_address);
        serverEditor.setText(MyApplication.getServerAddress());
        broadcastEditor.setText(MyApplication.getBroadcastAddress());
        findViewById(R.id.settings_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = MyApplication.getDefaultPreference().edit();
                put(editor, MyApplication.KEY_SERVER_ADDRESS, serverEditor.getText().toString().trim());
                put(editor, MyApplication.KEY_BROADCAST_ADDRESS, broadcastEditor.getText().toString().trim());
                editor.apply();
                ToastUtil.showShortToast(SettingsActivity.this, R.string.settings_saved);
                finish();
            }
        });
    }

    private static void put(SharedPreferences.Editor editor, String key, String value) {
        if (value.isEmpty()) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
