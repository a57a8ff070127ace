package lantevex.com.szhomeautomation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import com.android.volley.Request;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.adapter.DeviceListAdapter;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.EventMessage;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.connection.VolleyHelper;
import lantevex.com.szhomeautomation.model.Device;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import lantevex.com.szhomeautomation.model.Group;
import lantevex.com.szhomeautomation.model.User;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.model.device.Lock;
import lantevex.com.szhomeautomation.model.parser.Parser;

/**
 * 网关主页: the device list of one gateway, and the way to its groups, scenes, strategies and
 * device joining. The list is read from the live gateway in GatewayListModel each time it is
 * drawn, because the extra is a serialized copy and a discovery replaces the model's gateways.
 */
public class HomeActivity extends BaseActivity {
    public static final int REFRESH_DEVICE_LIST = 10;//网关的设备列表有变化
    public static final int REFRESH_LIST = 11;//读取属性的回复 (Messenger "readatt")

    private Gateway gateway;
    private DeviceListAdapter deviceListAdapter;

    @Override
    void registerEvent() {
        Messenger.register(this);
    }

    @Override
    void unregisterEvent() {
        Messenger.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        if (message.getEventType().equals(HomeActivity.class.getName())) {
            switch (message.getMessageType()) {
                case REFRESH_DEVICE_LIST:
                case REFRESH_LIST:
                    refreshDeviceList();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        gateway = (Gateway) getIntent().getSerializableExtra("gateway");
        Gateway live = GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac());
        if (live != null) {
            gateway = live;
        }
        setTitle(gateway.getName());

        ListView listView = (ListView) findViewById(R.id.home_device_list);
        listView.setEmptyView(findViewById(R.id.home_empty));
        deviceListAdapter = new DeviceListAdapter(this);
        listView.setAdapter(deviceListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Device device = (Device) deviceListAdapter.getItem(position);
                if (device != null) {
                    openDevice(device);
                }
            }
        });

        // Logged in, MainActivity has already loaded the list from the web server. The group
        // list is loaded too (from the gateway, or logged in from the web server): the scene
        // screens show and pick groups but never request them.
        if (!User.getInstance().isLogin()) {
            Messenger.sendRemoteMessage(CommandProducer.deviceList(), gateway.getZigbeeMac());
            Group.list(gateway.getZigbeeMac());
        } else {
            VolleyHelper.sendRequest(Request.Method.GET, this, "http://203.0.113.10:1338/api/groups?access_token="
                    + User.getInstance().getAccessToken() + "&uid=" + gateway.getId(), "", null, new VolleyHelper.ParseResponse() {
                @Override
                public boolean onParse(String response) {
                    List<Group> groups = Parser.parseGroupListFromWeb(response);
                    if (groups != null) {
                        GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).setGroupList(groups);
                    }
                    return groups != null;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDeviceList();
    }

    private void refreshDeviceList() {
        if (deviceListAdapter == null) {
            return;
        }
        Gateway live = GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac());
        if (live != null) {
            gateway = live;
        }
        // MyBaseAdapter only appends, so the old rows go first.
        deviceListAdapter.clear();
        deviceListAdapter.setList(gateway.getDeviceList(), true);
    }

    /**
     * A node with a door-lock unit (profile 0x0104, device 0x000A) opens the lock screen, any
     * other node the general control screen. The lock screen talks to the gateway only, so when
     * logged in a lock opens the general screen, whose lock panel goes through the cloud.
     */
    private void openDevice(Device device) {
        Lock lock = null;
        List<AbsDevice> units = device.getUnits();
        if (units != null) {
            for (AbsDevice unit : units) {
                if (unit instanceof Lock && unit.getProfileId() == 0x0104 && unit.getDeviceId() == 0x000A) {
                    lock = (Lock) unit;
                    break;
                }
            }
        }
        Intent intent;
        if (lock != null && !User.getInstance().isLogin()) {
            intent = new Intent(this, LockControlActivity.class);
            intent.putExtra("lock", lock);
        } else {
            intent = new Intent(this, DeviceControlActivity.class);
        }
        intent.putExtra("gateway", gateway);
        intent.putExtra("device", device);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Class<?> target = null;
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.home_group) {
            target = GroupActivity.class;
        } else if (id == R.id.home_scene) {
            target = SceneActivity.class;
        } else if (id == R.id.home_strategy) {
            target = StrategyActivity.class;
        } else if (id == R.id.home_add_device) {
            target = AddDeviceActivity.class;
        }
        if (target == null) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(this, target);
        intent.putExtra("gateway", gateway);
        startActivity(intent);
        return true;
    }
}
