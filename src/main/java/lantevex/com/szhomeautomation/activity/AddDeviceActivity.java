/*
 * Lets the user find ZigBee devices that have just joined a gateway, pick some, and add them,
 * along one of two paths chosen by login state. A logged-in user first locates the gateway on the
 * LAN by UDP broadcast, which refreshes its IPs in place. Then chained HTTP POSTs to the gateway's
 * /ubus endpoint enable permit-join, disable the white list and poll the device list until a
 * budget runs out. Selected devices are white-listed on the gateway and then registered with a
 * server. Otherwise, commands go out through Messenger keyed by the gateway's ZigBee MAC, and a
 * one-second ticker thread drives mHandler, which reloads newDevices from GatewayListModel. Both
 * paths end in a countdown and then finishAdd, which resets the shared list, flags and views and
 * closes the screen.
 */
package lantevex.com.szhomeautomation.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.adapter.AddDeviceAdapter;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.connection.NetworkManager;
import lantevex.com.szhomeautomation.connection.UdpBroadcast;
import lantevex.com.szhomeautomation.model.Device;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import lantevex.com.szhomeautomation.model.User;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.model.parser.Parser;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenuListView;
import lantevex.com.szhomeautomation.util.Logger;
import lantevex.com.szhomeautomation.util.ToastUtil;
import lantevex.com.szhomeautomation.view.LoadingDialog;
import lantevex.com.szhomeautomation.view.WDialog;
import lantevex.com.szhomeautomation.view.WTextView;

/**
 * Needs a serialized Gateway in the Intent extra "gateway"; onCreate, onStart and every network
 * call read its ZigBee MAC or host IP, so the extra must be present.
 */
public class AddDeviceActivity extends BaseActivity {

    /**
     * Shared by the three chained LAN requests, permit-join, disable white list and device-list
     * polling: each success changes its text and any failure dismisses it.
     */
    private LoadingDialog connectToGatewayDialog;
    /**
     * Discovery overwrites this object's ethernet and wifi IPs in place before the LAN requests
     * build their URLs from getHostIp.
     */
    private Gateway gateway;

    @Override
    void registerEvent() {

    }

    @Override
    void unregisterEvent() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Read before anything else so that the click handlers and onStart can use it.
        gateway = (Gateway) getIntent().getSerializableExtra("gateway");

        // Created before the adapter is built from it; later code clears and refills this same
        // list and then calls notifyDataSetChanged.
        newDevices = new ArrayList<>();

        findViewById(R.id.auto_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user goes through LAN discovery and direct HTTP to the gateway;
                // anyone else searches through remote messages and the timed loop in
                // showLoadingDialog.
                if (User.getInstance().isLogin()) {
                    showDiscoveryGatewayDialog();
                } else {
                    showLoadingDialog();
                }
            }
        });

        SwipeMenuListView listView = (SwipeMenuListView) findViewById(R.id.new_dev_list);
        listView.setEmptyView(findViewById(R.id.empty_view));
        addDeviceAdapter = new AddDeviceAdapter(this, newDevices);
        listView.setAdapter(addDeviceAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addDeviceAdapter.itemClicked(position);
            }
        });

        // Same view as the search button whose listener was set above; kept so search and
        // countdown code can hide and show it.
        autoSearchButton = (WTextView) findViewById(R.id.auto_search_button);

        addDeviceButton = (WTextView) findViewById(R.id.add_device_button);
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加设备
                if (addDeviceAdapter.getSelections().size() == 0) {
                    ToastUtil.showShortToast(AddDeviceActivity.this, R.string.no_device_selected);
                    return;
                }

                // The logged-in path waits for the gateway and then the server. The remote path
                // fires the white-list command and calls finishAdd right away without waiting for
                // any reply.
                if (User.getInstance().isLogin()) {
                    showRegisterDeviceDialog(addDeviceAdapter.getSelections());
                } else {
                    try {
                        Messenger.sendRemoteMessage(CommandProducer.addWhiteLists(addDeviceAdapter.getSelections()), gateway.getZigbeeMac());
                        finishAdd();
                        ToastUtil.showShortToast(AddDeviceActivity.this, R.string.sent);
                    } catch (JSONException e) {
                        ToastUtil.showShortToast(AddDeviceActivity.this, R.string.failed_to_send);
                        e.printStackTrace();
                    }
                }
            }
        });

        counterView = (WTextView) findViewById(R.id.counter_view);
    }

    /**
     * Runs from the countdown's end, the home button and Back, so it may run more than once.
     * Clearing keepCounting makes the countdown loop stop at its next one-second check. The list
     * and the selections are emptied, and the activity is finished 500 ms later.
     */
    private void finishAdd() {
        keepCounting = false;
        counterView.setVisibility(View.INVISIBLE);
        autoSearchButton.setVisibility(View.VISIBLE);
        newDevices.clear();
        addDeviceAdapter.clearSelections();
        addDeviceAdapter.notifyDataSetChanged();
        // The Timer runs the task on its own thread; cancelling it after finish lets that thread
        // end.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                AddDeviceActivity.this.finish();
                timer.cancel();
            }
        }, 500);
    }

    /**
     * Two stages, each needing the last to succeed: POST the white-list command to the gateway,
     * and only when the gateway answers with result code 0, enqueue the server registration. Any
     * failure or null result only dismisses the dialog; only a successful registration calls
     * finishAdd.
     */
    private void showRegisterDeviceDialog(List<Device> devices) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setContent(R.string.connecting);
        dialog.setLoadingStyle(LoadingDialog.Type.WAVE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        try {
            JSONObject jsonObject = new JSONObject();
            // The body carries the access token, the gateway id as "uid" and one "devices" entry
            // per unit rather than per device. A selected device with two units gives two entries,
            // each id written as "0x" plus the unit id.
            jsonObject.put("access_token", User.getInstance().getAccessToken());
            jsonObject.put("uid", gateway.getId());

            JSONArray devs = new JSONArray();

            for (Device device : devices) {
                for (AbsDevice deviceUnit : device.getUnits()) {
                    JSONObject jsonDev = new JSONObject();
                    jsonDev.put("id", "0x" + deviceUnit.getId());
                    jsonDev.put("ep", deviceUnit.getEndpointId());
                    jsonDev.put("pid", deviceUnit.getProfileId());
                    jsonDev.put("did", deviceUnit.getDeviceId());
                    devs.put(jsonDev);
                }
            }

            jsonObject.put("devices", devs);

            // Built first and final because it is enqueued from inside addDeviceRequest's success
            // listener.
            final JsonRequest<Boolean> registerDeviceRequest = new JsonRequest<Boolean>(
                    Request.Method.POST, "http://203.0.113.10:1338/api/devices", jsonObject.toString(),
                    new Response.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            dialog.dismiss();
                            finishAdd();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                }
            }) {
                @Override
                protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
                    Response<Boolean> result = null;
                    String json = new String(response.data);
                    try {
                        Log.d("volley", json);
                        Thread.sleep(1000);
                        result = Response.success(true, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            };

            // Built from the whole devices, not their units, unlike the server body above.
            String addDevicesCmd = CommandProducer.addWhiteLists(devices);

            JsonRequest<Boolean> addDeviceRequest = new JsonRequest<Boolean>(Request.Method.POST,
                    "http://" + gateway.getHostIp() + "/ubus", addDevicesCmd,
                    new Response.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            // A null result means the gateway reply could not be parsed; then
                            // registration is never sent.
                            if (result != null && result) {
                                MyApplication.getHttpQueue().add(registerDeviceRequest);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                }
            }) {
                @Override
                protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
                    Response<Boolean> result = null;
                    String json = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        Log.d("volley", json);
                        result = Response.success(jsonObject.getJSONArray("result").getInt(0) == 0, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            };

            MyApplication.getHttpQueue().add(addDeviceRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sending and receiving run on separate threads at the same time: the broadcast goes out on
     * the cached pool while the AsyncTask listens for replies. The dialog stays up until the
     * receive call in doInBackground returns.
     */
    private void showDiscoveryGatewayDialog() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setLoadingStyle(LoadingDialog.Type.WAVE);
        dialog.setContent(R.string.discovering_gateway);

        // 发起网关网络发现讯息广播
        MyApplication.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                UdpBroadcast.sendDiscoveryBroadcast(3, new UdpBroadcast.Publisher() {
                    @Override
                    public void sendProgress(int progress) {
                    }
                });
            }
        });

        // 接收网络发现讯息广播的返回讯息
        new AsyncTask<Void, Gateway, Integer>() {
            // Written in onProgressUpdate and read in onPostExecute, both on the main thread, so
            // no locking is needed.
            boolean findGateway = false;

            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected void onProgressUpdate(Gateway... values) {
                Gateway newGty = values[0];

                // Only the reply whose MAC matches this screen's gateway counts; the match ignores
                // case, so "ab:cd" equals "AB:CD". Replies from other gateways are dropped.
                if (gateway.getZigbeeMac().toUpperCase().equals(newGty.getZigbeeMac().toUpperCase())) {
                    gateway.setEthernetIp(newGty.getEthernetIp());
                    gateway.setWifiIp(newGty.getWifiIp());
                    findGateway = true;
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // The callback parameter named gateway hides the field; each reported gateway is
                // passed to publishProgress and handled on the main thread.
                UdpBroadcast.receiveDiscoveryBroadcast(NetworkManager.getLocalIPAddress(), new UdpBroadcast.GatewayPublisher() {
                    @Override
                    public void sendGateway(Gateway gateway) {
                        publishProgress(gateway);
                    }
                });
                return 0;
            }

            @Override
            protected void onPostExecute(Integer o) {
                dialog.dismiss();

                // Only a matched gateway starts the permit-join chain; otherwise the user is told
                // the gateway is not nearby.
                if (findGateway) {
                    showConnectToGatewayDialog();
                } else {
                    ToastUtil.showShortToast(AddDeviceActivity.this, R.string.gateway_not_near);
                }
            }
        }.execute();
    }

    /**
     * Step one of the LAN chain. The dialog cannot be cancelled, so it closes only through a
     * failed step or the end of polling. Permit-join is opened for SEARCH_TIME, which is 120.
     */
    private void showConnectToGatewayDialog() {
        connectToGatewayDialog = new LoadingDialog(this);
        connectToGatewayDialog.setCanceledOnTouchOutside(false);
        connectToGatewayDialog.setCancelable(false);
        connectToGatewayDialog.setContent(R.string.enable_permit_join);
        connectToGatewayDialog.setLoadingStyle(LoadingDialog.Type.WAVE);
        connectToGatewayDialog.show();
        try {
            String enablePermitJoinCmd = CommandProducer.enablePermitJoin(SEARCH_TIME);

            Logger.e("host ip ", gateway.getHostIp());
            Logger.e("request body ", enablePermitJoinCmd);

            JsonRequest<Boolean> request = new JsonRequest<Boolean>(Request.Method.POST,
                    "http://" + gateway.getHostIp() + "/ubus", enablePermitJoinCmd,
                    new Response.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            // Only a true result moves on to disableWhiteList; false or null ends
                            // the chain here.
                            if (result != null && result) {
                                connectToGatewayDialog.setContent(R.string.disable_white_list);
                                disableWhiteList();
                            } else {
                                connectToGatewayDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (connectToGatewayDialog != null) {
                        connectToGatewayDialog.dismiss();
                    }
                }
            }) {
                @Override
                protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
                    Response<Boolean> result = null;
                    String json = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        Log.d("volley", json);
                        result = Response.success(jsonObject.getJSONArray("result").getInt(0) == 0, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            };

            MyApplication.getHttpQueue().add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Step two of the chain. On success it adds a Stop button to the same dialog and starts
     * device-list polling.
     */
    private void disableWhiteList() {
        try {
            String disableWhiteListCmd = CommandProducer.disableWhiteList(150);
            JsonRequest<Boolean> disableWhiteListRequest = new JsonRequest<Boolean>(Request.Method.POST,
                    "http://" + gateway.getHostIp() + "/ubus", disableWhiteListCmd,
                    new Response.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            if (result != null && result) {
                                connectToGatewayDialog.setContent(R.string.get_device_list);
                                connectToGatewayDialog.addButton(R.string.stop, WDialog.ButtonType.DANGEROUS, new WDialog.ButtonClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View v) {
                                        if (v instanceof TextView) {
                                            TextView tv = (TextView) v;
                                            tv.setClickable(false);
                                            tv.setText(R.string.stopping);
                                            // Zeroing the budget stops polling after the request
                                            // already in flight returns: its parse drops the count
                                            // to -1, so the listener takes the finishing branch.
                                            searchCount = 0;
                                        }
                                    }
                                });
                                getDeviceList();
                            } else {
                                connectToGatewayDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (connectToGatewayDialog != null) {
                        connectToGatewayDialog.dismiss();
                    }
                }
            }) {
                @Override
                protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
                    Response<Boolean> result = null;
                    String json = new String(response.data);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        Log.d("volley", json);
                        result = Response.success(jsonObject.getJSONArray("result").getInt(0) == 0, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            };

            MyApplication.getHttpQueue().add(disableWhiteListRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Poll budget shared by the device-list request's parse, which decrements it on Volley's
     * thread, and its listener, which tests it on the main thread. Stop sets it to 0. It is set
     * only here and by Stop.
     */
    private int searchCount = 60;

    @Deprecated
    private void getDeviceList() {
        String deviceListCmd = CommandProducer.deviceList();

        JsonRequest<List<Device>> request = new JsonRequest<List<Device>>(Request.Method.POST,
                "http://" + gateway.getHostIp() + "/ubus", deviceListCmd,
                new Response.Listener<List<Device>>() {
                    @Override
                    public void onResponse(List<Device> response) {
                        if (response != null) {
                            newDevices.clear();
                            newDevices.addAll(response);
                            addDeviceAdapter.notifyDataSetChanged();
                            // Shows how many new devices the latest poll found, using the
                            // found_new_devices format string.
                            connectToGatewayDialog.setContent(String.format(getResources().getString(R.string.found_new_devices), newDevices.size()));
                            if (searchCount > 0) {
                                getDeviceList();
                            } else {
                                if (connectToGatewayDialog != null) {
                                    connectToGatewayDialog.dismiss();
                                }

                                // After the last poll, found devices hide the search button and
                                // start the add countdown; with none the user can search again.
                                if (newDevices.size() > 0) {
                                    autoSearchButton.setVisibility(View.GONE);
                                    showCounterView();
                                } else {
                                    autoSearchButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (connectToGatewayDialog != null) {
                    connectToGatewayDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Response<List<Device>> parseNetworkResponse(NetworkResponse response) {
                Response<List<Device>> result = null;

                // Counted per response before parsing, so a poll whose parsing fails still uses up
                // budget.
                searchCount--;

                try {
                    String json = new String(response.data);
                    // Drops every parsed device whose id matches one already in the gateway's
                    // device list from GatewayListModel. With parsed ids A, B and C and known id
                    // B, found holds A and C.
                    List<Device> newDevs = Parser.parseDeviceList(json, gateway.getZigbeeMac());
                    List<Device> devices = GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).getDeviceList();
                    List<Device> found = new ArrayList<>();
                    for (int i = 0; i < newDevs.size(); i++) {
                        Device newDevice = newDevs.get(i);
                        String id = newDevice.getId();
                        boolean exists = false;
                        for (int j = 0; j < devices.size(); j++) {
                            if (id.equals(devices.get(j).getId())) {
                                Logger.e("20160425-->", "id = " + id + ", mWebDeviceList = " + devices.get(j));
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            Logger.e("20160425-->", "id = " + id + ", mWebDeviceList = " + newDevice.getId());
                            found.add(newDevice);
                        }
                    }
                    // Paces the polling, since the listener sends the next request as soon as this
                    // result is delivered.
                    Thread.sleep(2000);
                    result = Response.success(found, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        };

        MyApplication.getHttpQueue().add(request);
    }

    /**
     * keepSearching ends the ticker loop in showLoadingDialog and keepCounting ends the countdown;
     * both are set on the main thread and read on background threads.
     */
    private boolean keepSearching = true;
    private boolean keepCounting = true;

    /**
     * SEARCH_TIME is both the permit-join length and the number of one-second ticks; ADD_DEV_TIME
     * is the countdown length and gives disableWhiteList(ADD_DEV_TIME + 1), that is 61.
     */
    private final int SEARCH_TIME = 2 * 60;
    private final int ADD_DEV_TIME = 60;

    /**
     * Remote path: sends white-list, enablePermitJoin(120) and disableWhiteList(150) in that
     * order. If building one fails, the later ones are skipped but the dialog and ticker still
     * start.
     */
    private void showLoadingDialog() {
        keepSearching = true;
        try {
            Messenger.sendRemoteMessage(CommandProducer.whiteList(), gateway.getZigbeeMac());
            Messenger.sendRemoteMessage(CommandProducer.enablePermitJoin(SEARCH_TIME), gateway.getZigbeeMac());
            Messenger.sendRemoteMessage(CommandProducer.disableWhiteList(150), gateway.getZigbeeMac());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setLoadingStyle(LoadingDialog.Type.WAVE);
        loadingDialog.setContent(String.format(getResources().getString(R.string.auto_searching), 0));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        // Stop closes permit-join with 0, then picks the same end as the handler at 100 percent.
        // With devices found it sends disableWhiteList(61) and starts the countdown; with none it
        // sends disableWhiteList(1).
        loadingDialog.addButton(R.string.stop, WDialog.ButtonType.DANGEROUS, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                // 点击取消
                if (v instanceof WTextView) {
                    ((WTextView) v).setText(R.string.stopping);
                    v.setClickable(false);
                }
                loadingDialog.dismiss();
                keepSearching = false;

                try {
                    Messenger.sendRemoteMessage(CommandProducer.enablePermitJoin(0), gateway.getZigbeeMac());

                    if (newDevices.size() > 0) {
                        autoSearchButton.setVisibility(View.GONE);
                        Messenger.sendRemoteMessage(CommandProducer.disableWhiteList(ADD_DEV_TIME + 1), gateway.getZigbeeMac());
                        showCounterView();
                    } else {
                        autoSearchButton.setVisibility(View.VISIBLE);
                        Messenger.sendRemoteMessage(CommandProducer.disableWhiteList(0 + 1), gateway.getZigbeeMac());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        loadingDialog.show();

        // Each pass sleeps a second, then posts the tick number, 1 to 120, to mHandler.
        // keepSearching is checked only after posting, so one more tick can arrive after Stop.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (keepSearching) {
                    int i = 0;
                    while (i < SEARCH_TIME && keepSearching) {
                        if (i % 3 == 0) {
                        }

                        try {
                            // 每秒更新一次搜索进度
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        i++;
                        Message message = Message.obtain();
                        message.what = 0;
                        message.obj = i;
                        mHandler.sendMessage(message);
                    }
                }
            }
        };

        new Thread(runnable).start();

    }

    /**
     * Counts ADD_DEV_TIME seconds, from 60 down to 1, on a background thread and calls finishAdd
     * when the loop ends, whether by time-out or by keepCounting turning false. The user therefore
     * has about 60 s to press add.
     */
    private void showCounterView() {

        keepCounting = true;

        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected void onPreExecute() {
                counterView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = ADD_DEV_TIME; i > 0 && keepCounting; i--) {
                    publishProgress(i);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Shows "60(s)" first and "1(s)" last.
                counterView.setText(values[0] + "(s)");
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                finishAdd();
            }
        }.execute();
    }

    private List<Device> newDevices;

    private AddDeviceAdapter addDeviceAdapter;
    private WTextView addDeviceButton;
    private WTextView autoSearchButton;
    private WTextView counterView;

    private LoadingDialog loadingDialog = null;

    /**
     * Built during construction on the main thread, so ticker messages are handled there and can
     * touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int progress = (int) msg.obj;
                // The tick becomes a percentage: tick 30 gives 30/120*100 = 25, shown as "(25%)".
                float p = (float) progress / SEARCH_TIME * 100f;
                // The count is read before the list is refreshed below, so the text shows the
                // previous tick's count.
                String s = String.format(getResources().getString(R.string.auto_searching), newDevices.size());
                s += " (" + (int) p + "%)";
                loadingDialog.setContent(s);

                newDevices.clear();
                // Reloaded from the gateway's join-in list, which onStart clears, so only devices
                // that joined while this screen was open appear.
                newDevices.addAll(GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).getJoinInDeviceList());
                addDeviceAdapter.notifyDataSetChanged();

                if (newDevices.size() > 0) {
                    // Once shown, the add button is not hidden again by this handler.
                    addDeviceButton.setVisibility(View.VISIBLE);
                    autoSearchButton.setVisibility(View.GONE);
                }

                // The exact float test holds only at the last tick: 120/120*100 is exactly 100.0.
                if (p == 100) {
                    try {
                        Messenger.sendRemoteMessage(CommandProducer.enablePermitJoin(0), gateway.getZigbeeMac());

                        if (newDevices.size() > 0) {
                            autoSearchButton.setVisibility(View.GONE);
                            Messenger.sendRemoteMessage(CommandProducer.disableWhiteList(ADD_DEV_TIME + 1), gateway.getZigbeeMac());
                            showCounterView();
                        } else {
                            autoSearchButton.setVisibility(View.VISIBLE);
                            Messenger.sendRemoteMessage(CommandProducer.disableWhiteList(0 + 1), gateway.getZigbeeMac());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadingDialog.dismiss();
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_device, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item 0 is taken to be select-all; its checked flag is the action the next tap will
        // perform.
        MenuItem selectAllItem = menu.getItem(0);

        // When everything is selected the item is unchecked and titled deselect-all, so
        // selectAll(false) clears; otherwise it is checked, so selectAll(true) selects every
        // device.
        if (addDeviceAdapter != null && addDeviceAdapter.isAllSelected()) {
            selectAllItem.setChecked(false);
            selectAllItem.setTitle(R.string.deselect_all);
        } else {
            selectAllItem.setChecked(true);
            selectAllItem.setTitle(R.string.select_all);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // finish ends the screen now; finishAdd still resets state and schedules a second
                // finish 500 ms later.
                finish();
                finishAdd();
                break;
            case R.id.select_all:
                // 全选
                if (addDeviceAdapter != null) {
                    addDeviceAdapter.selectAll(item.isChecked());
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing here means the handler only ever lists devices that joined after the screen
        // became visible, including when it is shown again.
        GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).clearJoinInDeviceList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has finished the activity, to stop the countdown and reset shared
        // state.
        finishAdd();
    }
}
