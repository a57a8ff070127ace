/*
 * Lets the user pick one device, group or scene as the target of an action and returns it to the
 * calling screen as a result extra. init reads the gateway and target type from the launching
 * intent and builds only the list for that type. When the user is logged in the list is reloaded
 * from the web API; otherwise a request goes out by the gateway's ZigBee MAC instead. Each adapter
 * is built over the list GatewayListModel holds for that MAC, and event-bus messages or request
 * callbacks call notifyDataSetChanged to redraw it.
 */
package lantevex.com.szhomeautomation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.adapter.AbsDeviceAdapter;
import lantevex.com.szhomeautomation.adapter.GroupListAdapter;
import lantevex.com.szhomeautomation.adapter.SceneListAdapter;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.EventMessage;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.connection.VolleyHelper;
import lantevex.com.szhomeautomation.model.Device;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import lantevex.com.szhomeautomation.model.Group;
import lantevex.com.szhomeautomation.model.Scene;
import lantevex.com.szhomeautomation.model.Strategy;
import lantevex.com.szhomeautomation.model.User;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.model.parser.Parser;
import lantevex.com.szhomeautomation.view.LoadingDialog;

public class SelectTargetActivity extends BaseActivity{

    /**
     * Reassigned in onCreate; used as the Messenger subscriber and as the Context for adapters,
     * intents, dialogs and toasts.
     */
    private Context mContext = this;

    private ListView lv_select_target;

    /**
     * Only the adapter matching mTargetType is ever created; the other two stay null, which is why
     * the event handler null-checks each one.
     */
    private AbsDeviceAdapter deviceListAdapter = null;
    private GroupListAdapter groupListAdapter;
    private SceneListAdapter sceneListAdapter;

    /**
     * Read from the "mTargetType" extra in init; the caller must supply it, since a switch on a
     * null enum throws NullPointerException.
     */
    private Strategy.TargetType mTargetType = null;
    private Gateway gateway = null;

    @Override
    void registerEvent() {
        // Registers and unregisters the same object, so the @Subscribe method below receives
        // EventMessage posts only between these two calls.
        Messenger.register(mContext);
    }

    @Override
    void unregisterEvent() {
        Messenger.unregister(mContext);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, where ListView adapters must be
     * notified.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message){

        // only the adapter for the selected target type exists
        if (message.getEventType().equals(HomeActivity.class.getName())) {
            switch (message.getMessageType()) {
                case HomeActivity.REFRESH_DEVICE_LIST:
                    if (deviceListAdapter != null) {
                        deviceListAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        } else if (message.getEventType().equals(GroupActivity.class.getName())) {
            switch (message.getMessageType()) {
                case GroupActivity.REFRESH_GROUP:
                    if (groupListAdapter != null) {
                        groupListAdapter.notifyDataSetChanged();
                    }
                break;
            }
        } else if (message.getEventType().equals(SceneActivity.class.getName())) {
            switch (message.getMessageType()) {
                case SceneActivity.REFRESH_SCENE:
                    if (sceneListAdapter != null) {
                        sceneListAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_target);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.str_select_target);
        }
        mContext = this;
        init();

    }

    private void init() {
        // Every list builder below dereferences gateway: its id goes into the web query and its
        // ZigBee MAC selects the model entry.
        gateway = (Gateway) getIntent().getSerializableExtra("gateway");
        mTargetType = (Strategy.TargetType) getIntent().getSerializableExtra("mTargetType");
        lv_select_target = (ListView) findViewById(R.id.lv_select_target);
        // There is no default branch; any other TargetType value leaves the ListView without an
        // adapter.
        switch (mTargetType){
            case DEVICE:
                setDeviceList();
                break;
            case GROUP:
                setGroupList();
                break;
            case SCENE:
                setSceneList();
                break;
        }

    }

    private void setSceneList() {
        if (User.getInstance().isLogin()) {
            // The query carries the access token and uid set to the gateway id; for gateway id 7
            // it ends in "scenes?access_token=<token>&uid=7".
            StringBuilder url = new StringBuilder();
            url.append("http://203.0.113.10:1338/api/").append("scenes").append("?")
                    .append("access_token").append("=").append(User.getInstance().getAccessToken())
                    .append("&")
                    .append("uid").append("=").append(gateway.getId());
            // The parse callback stores the parsed list in the model and returns true only when
            // the parser produced a list; the response listener then redraws the adapter.
            VolleyHelper.sendRequest(Request.Method.GET,
                    mContext, url.toString(), "",
                    new VolleyHelper.ResponseListener() {
                        @Override
                        public void onResponse(Boolean aBoolean) {
                            // Relies on sceneListAdapter being assigned below before the response
                            // callback runs.
                            sceneListAdapter.notifyDataSetChanged();
                        }
                    },
                    new VolleyHelper.ParseResponse() {
                        @Override
                        public boolean onParse(String result) {
                            // Unlike the group parser, the scene parser is also given the gateway
                            // id.
                            List<Scene> list = Parser.parseSceneListFromWeb(result, gateway.getId());
                            boolean res = false;
                            if (list != null) {
                                // Writing into the shared model is how fresh data reaches the
                                // list, because the adapter reads from that model entry.
                                GatewayListModel.getInstance()
                                        .getByZigBeeMac(gateway.getZigbeeMac())
                                        .setSceneList(list);
                                res = true;
                            }
                            return res;
                        }
                    });
        } else {
            // Not logged in: ask for the scene list by the gateway's ZigBee MAC instead of over
            // the web API.
            Scene.list(gateway.getZigbeeMac());
        }
        // The adapter is built right away over whatever list the model holds now, so cached
        // entries show while a reload is in flight.
        sceneListAdapter = new SceneListAdapter(mContext,
                GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac())
                        .getSceneList(),
                false);
        lv_select_target.setAdapter(sceneListAdapter);
        lv_select_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItemAtPosition returns the adapter's item, cast to the type this adapter
                // holds; a null item is ignored and the screen stays open.
                Scene scene = (Scene) lv_select_target.getItemAtPosition(position);
                if (scene != null) {
                    // The "scene" extra key must match what the caller reads; setResult delivers
                    // this intent to whichever activity started this one for a result.
                    Intent data = new Intent(mContext, AddActionActivity.class);
                    data.putExtra("scene", scene);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    private void setGroupList() {
        if (User.getInstance().isLogin()) {
            StringBuilder url = new StringBuilder();
            // Same query shape as the scene list, on the "groups" resource.
            url.append("http://203.0.113.10:1338/api/").append("groups").append("?")
                    .append("access_token").append("=").append(User.getInstance().getAccessToken())
                    .append("&")
                    .append("uid").append("=").append(gateway.getId());
            VolleyHelper.sendRequest(Request.Method.GET,
                    mContext, url.toString(), "",
                    new VolleyHelper.ResponseListener() {
                        @Override
                        public void onResponse(Boolean aBoolean) {
                            // Relies on groupListAdapter being assigned below before the response
                            // callback runs.
                            groupListAdapter.notifyDataSetChanged();
                        }
                    },
                    new VolleyHelper.ParseResponse() {
                        @Override
                        public boolean onParse(String result) {
                            // A null result leaves the model's group list unchanged and makes
                            // onParse report false.
                            List<Group> list = Parser.parseGroupListFromWeb(result);
                            boolean res = false;
                            if (list != null) {
                                GatewayListModel.getInstance()
                                        .getByZigBeeMac(gateway.getZigbeeMac())
                                        .setGroupList(list);
                                res = true;
                            }
                            return res;
                        }
                    });
        } else {
            // Not logged in: ask for the group list by the gateway's ZigBee MAC.
            Group.list(gateway.getZigbeeMac());
        }
        // Built over the model's current group list, so cached groups show until a reload replaces
        // them.
        groupListAdapter = new GroupListAdapter(mContext,
                GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac())
                        .getGroupList(),
                false);
        lv_select_target.setAdapter(groupListAdapter);
        lv_select_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Group group = (Group) lv_select_target.getItemAtPosition(position);
                if (group != null) {
                    Intent data = new Intent(mContext, AddActionActivity.class);
                    // The selected group goes back under the "group" key.
                    data.putExtra("group", group);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    private void setDeviceList() {
        if (User.getInstance().isLogin()){
            getDeviceListFromWeb();
        }else{
            // Not logged in: send the device-list command through Messenger to the gateway's
            // ZigBee MAC.
            Messenger.sendRemoteMessage(CommandProducer.deviceList(),
                    gateway.getZigbeeMac());
        }

        // Built over getDeviceUnitList of the gateway's model entry; the web reload below writes
        // with setDeviceList on that same entry.
        deviceListAdapter = new AbsDeviceAdapter(mContext,
                GatewayListModel.getInstance()
                        .getByZigBeeMac(gateway.getZigbeeMac()).getDeviceUnitList());
        lv_select_target.setAdapter(deviceListAdapter);
        lv_select_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AbsDevice device = (AbsDevice) lv_select_target.getItemAtPosition(position);
                if (device != null) {
                    Intent data = new Intent(mContext, AddActionActivity.class);
                    // The selected device goes back under the "device" key.
                    data.putExtra("device", device);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    /**
     * Builds a Volley JsonRequest directly and shows a loading dialog until either listener runs;
     * does nothing when gateway is null.
     */
    private void getDeviceListFromWeb() {

        if (gateway != null) {

            final LoadingDialog dialog = new LoadingDialog(mContext);
            dialog.setLoadingStyle(LoadingDialog.Type.WAVE);
            dialog.setContent(R.string.connecting);
            dialog.show();

            StringBuilder url = new StringBuilder();
            url.append("http://203.0.113.10:1338/api/").append("devices").append("?").append("access_token").append("=").append(User.getInstance().getAccessToken())
                    .append("&")
                    .append("uid").append("=").append(gateway.getId());
            // The parsed Boolean is the server's "result" flag; the request body is empty.
            JsonRequest<Boolean> request = new JsonRequest<Boolean>(
                    Request.Method.GET,
                    url.toString(),
                    "",
                    new Response.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean aBoolean) {
                            // The dialog is dismissed on both the success and the error path, so
                            // it never outlives the request.
                            dialog.dismiss();
                            try{
                                deviceListAdapter.notifyDataSetChanged();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener(){
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            dialog.dismiss();
                            // Network failures only land here; a body that fails to parse still
                            // reaches the success listener with false.
                            Toast.makeText(mContext,
                                    volleyError.toString(),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }) {
                @Override
                protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
                    // Decodes the body with the platform default charset.
                    String data = new String(response.data);
                    try {
                        JSONObject result = new JSONObject(data);
                        Log.d("volley", data);
                        // getBoolean throws JSONException when "result" is missing or not a
                        // boolean, which skips to the fallback return below.
                        Boolean res = result.getBoolean("result");
                        try {
                            // Pauses the Volley worker thread that runs parseNetworkResponse for
                            // 500 ms before parsing.
                            Thread.sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The device list is parsed and stored even when "result" is false.
                        List<Device> list = Parser.parseDeviceListWeb(data);
                        GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).setDeviceList(list);

                        // A null cache entry means the response is not cached.
                        return Response.success(res, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached only after a JSONException; reporting success(false) still runs the
                    // success listener, which dismisses the dialog.
                    return Response.success(false, null);
                }
            };
            MyApplication.getHttpQueue().add(request);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the group menu resource; only the home item is handled below.
        getMenuInflater().inflate(R.menu.group, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            // The up arrow finishes without setResult, so the caller receives RESULT_CANCELED and
            // no extras.
            case android.R.id.home:
                finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }
}
