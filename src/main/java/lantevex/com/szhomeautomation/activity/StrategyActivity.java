/*
 * Lists the automation strategies of one gateway, which is passed in the intent, and lets the user
 * add, enable or disable, and delete them. When the user is logged in, list, delete and enable
 * requests go over HTTP to a web API with the user's access token. Otherwise, commands built by
 * CommandProducer go out through MQTTService to the gateway's Wi-Fi address. The list on screen
 * arrives through onEventMainThread as a REFRESH_STRATEGY event, which rebuilds the adapter and
 * its sub-item handlers. onStart reloads the list, pull-to-refresh re-sends the MQTT list request,
 * and a swipe menu or sub-item leads to a delete confirmation dialog.
 */
package lantevex.com.szhomeautomation.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.adapter.StrategyListAdapter;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.EventMessage;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.connection.NetworkManager;
import lantevex.com.szhomeautomation.connection.VolleyHelper;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import lantevex.com.szhomeautomation.model.Strategy;
import lantevex.com.szhomeautomation.model.User;
import lantevex.com.szhomeautomation.model.parser.Parser;
import lantevex.com.szhomeautomation.mqtt.MQTTService;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenu;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenuCreator;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenuItem;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenuListView;
import lantevex.com.szhomeautomation.util.Pixel;
import lantevex.com.szhomeautomation.util.ToastUtil;
import lantevex.com.szhomeautomation.view.NoticeDialog;
import lantevex.com.szhomeautomation.view.SwipeRefreshLayoutCompat;
import lantevex.com.szhomeautomation.view.WDialog;

public class StrategyActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; used as the context for dialogs, toasts, adapters and
     * requests.
     */
    private Context mContext = null;
    private View emptyView;
    private FloatingActionButton fab;
    private SwipeMenuListView listView;
    /**
     * Activity fields are initialised on the main thread, so this handler is bound to the main
     * looper; it runs the delayed first MQTT list request.
     */
    private Handler mHandler = new Handler();
    /**
     * Injected by ButterKnife.bind in onCreate, so it is null before that call.
     */
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayoutCompat swipeRefresh;
    /**
     * Replaced by a new adapter on each REFRESH_STRATEGY event, and null until the first such
     * event arrives.
     */
    private StrategyListAdapter listAdapter;
    /**
     * Gateway whose strategies are shown; read from the "gateway" intent extra and handed on to
     * AddStrategyActivity.
     */
    private Gateway gateway;

    /**
     * Message type of the event that carries a new strategy list for this screen.
     */
    public static final int REFRESH_STRATEGY = 10;

    /**
     * Hooks for BaseActivity: they subscribe and unsubscribe this activity with Messenger, so
     * onEventMainThread can receive events.
     */
    @Override
    void registerEvent() {
        Messenger.register(this);
    }

    @Override
    void unregisterEvent() {
        Messenger.unregister(this);
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so it may touch views directly. It
     * handles only messages whose event type equals this class's full name, and of those only
     * REFRESH_STRATEGY; any other type falls through the switch untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        if (message.getEventType().equals(StrategyActivity.class.getName())) {
            switch (message.getMessageType()) {
                case REFRESH_STRATEGY:
                    // Stops the pull-to-refresh spinner whether or not the event carries a list.
                    swipeRefresh.setRefreshing(false);
                    // Unchecked cast: the event data is taken to be a List<Strategy>. A null list
                    // leaves the old adapter in place.
                    List<Strategy> strategyList = (List<Strategy>) message.getEventData();
                    if (strategyList != null) {
                        // A fresh adapter is built for each event instead of updating the old one,
                        // so the sub-item listener below must be attached again every time.
                        listAdapter = new StrategyListAdapter(mContext, strategyList);
                        listView.setAdapter(listAdapter);
                        listAdapter.setSubItemClickListener(new StrategyListAdapter.SubItemClickListener() {
                            @Override
                            public void onClick(StrategyListAdapter.SubType type, View view, int position) {
                                // Looks up the strategy through the listAdapter field, using the
                                // clicked row's position.
                                Strategy strategy = listAdapter.getItem(position);
                                switch (type) {
                                    case ACTIVE:
                                        if (User.getInstance().isLogin()) {
                                            // Sends the opposite of the current flag. For example,
                                            // a strategy whose isEnable() is true is sent
                                            // active=false, which activeStrategyFromWeb turns into
                                            // state 0.
                                            activeStrategyFromWeb(strategy.getWebId(), !strategy.isEnable());
                                        } else {
                                            try {
                                                // Offline path: the same toggle, but as an MQTT
                                                // command keyed by the local id instead of the web
                                                // id. A JSON build error is only logged, and nothing
                                                // is sent.
                                                MQTTService.sendMessage(CommandProducer.enableStrategyByMQTT(strategy.getId(), !strategy.isEnable()));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                    case EDIT:
                                        // An EDIT sub-item leads to the same delete confirmation
                                        // as the swipe menu.
                                        showConfirmDeletionDialog(strategy);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }

                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind and the findViewById calls below, or
        // those views are not found.
        setContentView(R.layout.activity_strategy);
        ButterKnife.bind(this);
        mContext = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The intent must carry a Gateway under "gateway"; if the extra is missing, the getWifiIp
        // call below throws a NullPointerException.
        gateway = (Gateway) getIntent().getSerializableExtra("gateway");
        // Starts MQTTService with the gateway's Wi-Fi IP as its host, which is the target of every
        // MQTT command this screen sends.
        Intent startIntent = new Intent(mContext, MQTTService.class);
        startIntent.putExtra("host", gateway.getWifiIp());
        startService(startIntent);
        // The first MQTT list request is posted 1000 ms later rather than sent right after
        // startService. It therefore runs after onCreate returns, once the service has had a
        // second to start. A JSON build error is only logged.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    MQTTService.sendMessage(CommandProducer.strategyListByMQTT());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
        // The floating button and the empty view's button both open AddStrategyActivity through
        // addStrategy.
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addStrategy();
            }
        });
        // The empty view gets this screen's notice text, and its left button is made visible as an
        // add link.
        emptyView = findViewById(R.id.empty_view);
        ((TextView) emptyView.findViewById(R.id.notice)).setText(R.string.strategy_no_scene);
        TextView buttonLeft = (TextView) emptyView.findViewById(R.id.button_left);
        buttonLeft.setVisibility(View.VISIBLE);
        buttonLeft.setText(R.string.click_to_add);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addStrategy();
            }
        });
        listView = (SwipeMenuListView) findViewById(R.id.scene_list);
        // The list view shows emptyView whenever its adapter has no rows, including before any
        // adapter is set.
        listView.setEmptyView(emptyView);

        // Every row gets one swipe action: a red Delete item, 80 dp wide, converted to pixels for
        // this screen by Pixel.dip2px.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem itemD = new SwipeMenuItem(mContext);
                itemD.setTitle(R.string.delete);
                itemD.setTitleColor(Color.parseColor("#FFFFFF"));
                itemD.setBackground(R.color.md_color_red);
                itemD.setTitleSize(16);
                itemD.setWidth(Pixel.dip2px(mContext, 80));
                // The menu click handler below switches on id 0 to recognise the delete item.
                itemD.setId(0);
                menu.addMenuItem(itemD);
            }
        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The action is picked by the item's id, not by its index in the menu, so only id
                // 0 opens the delete dialog.
                switch (menu.getMenuItem(index).getId()) {
                    case 0:
                        Strategy strategy = listAdapter.getItem(position);
                        showConfirmDeletionDialog(strategy);
                        break;
                    default:
                        break;
                }
            }
        });


        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
        // Pull-to-refresh always asks over MQTT, whether or not the user is logged in. The spinner
        // stops when the REFRESH_STRATEGY event arrives, or at once here when there is no network.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkManager.isNetworkConnected(MyApplication.getContext())) {
                    try {
                        MQTTService.sendMessage(CommandProducer.strategyListByMQTT());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showShortToast(MyApplication.getContext(), "请检查网络设置");
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Deletes one strategy on the web API by its web id, with the access token in the query string
     * and an empty body. onParse reads the boolean "result" field of the JSON reply; a malformed
     * reply is logged and counts as false. onResponse then shows a success or failure toast and,
     * on success, reloads the list through getStrategyList.
     */
    private void deleteStragegyFromWeb(String webId) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://203.0.113.10:1338/api/").append("rules").append("/").append(webId).append("?").append("access_token").append("=").append(User.getInstance().getAccessToken());
        VolleyHelper.sendRequest(Request.Method.DELETE, mContext, builder.toString(), "", new VolleyHelper.ResponseListener() {
            @Override
            public void onResponse(Boolean result) {
                if (result) {
                    ToastUtil.showShortToast(mContext, R.string.success);
                    getStrategyList();
                } else {
                    ToastUtil.showShortToast(mContext, R.string.failed);
                }

            }
        }, new VolleyHelper.ParseResponse() {
            @Override
            public boolean onParse(String response) {
                boolean result = false;
                try {
                    result = new JSONObject(response).getBoolean("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });

    }

    /**
     * Asks before deleting; the message fills the confirm_to_delete format with the strategy's
     * name. Cancel only closes the dialog. Delete closes it and, when logged in, deletes by web id
     * over HTTP; otherwise it sends an MQTT delete command with the local id, and a JSON build
     * error there shows a failed-to-send toast.
     */
    private void showConfirmDeletionDialog(final Strategy strategy) {
        final NoticeDialog dialog = new NoticeDialog(mContext);
        dialog.setTitle(R.string.str_delete_strategy);
        dialog.setContent(String.format(getResources().getString(R.string.confirm_to_delete), strategy.getName()));
        dialog.addNegativeButton(R.string.cancel, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog self, View view) {
                self.dismiss();
            }
        });
        dialog.addDangrousButton(R.string.delete, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog self, View view) {
                self.dismiss();
                if (User.getInstance().isLogin()) {
                    deleteStragegyFromWeb(strategy.getWebId());
                } else {
                    try {
                        String command = CommandProducer.deleteStrategyByMQTT(strategy.getId());
                        MQTTService.sendMessage(command);
                        listAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastUtil.showShortToast(mContext, R.string.failed_to_send);
                    }
                }
            }
        });

        // Tapping outside the dialog cancels it, with no action taken, the same as Cancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * The action bar Up arrow (android.R.id.home), enabled in onCreate, just finishes the
     * activity. Other items go to the superclass, and its answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Offline load: passes the gateway's ZigBee MAC to Strategy.list. Nothing here touches the
     * adapter, which changes only when a REFRESH_STRATEGY event arrives.
     */
    private void getStrategyListLocal() {
        Strategy.list(gateway.getZigbeeMac());
    }

    /**
     * Fetches the logged-in user's rules for this gateway, with the access token and the gateway's
     * id (as uid) in the query.
     */
    private void getStrategyListFromWeb() {
        StringBuilder builder = new StringBuilder();
        builder.append("http://203.0.113.10:1338/api/").append("rules").append("?")
                .append("access_token").append("=").append(User.getInstance().getAccessToken()).append("&")
                .append("uid").append("=").append(gateway.getId());
        VolleyHelper.sendRequest(Request.Method.GET, mContext, builder.toString(), "", new VolleyHelper.ResponseListener() {
            @Override
            public void onResponse(Boolean result) {
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }, new VolleyHelper.ParseResponse() {
            @Override
            public boolean onParse(String response) {
                boolean result;
                // A null parse result means failure; any non-null list, even an empty one, counts
                // as success.
                List<Strategy> list = Parser.parseStrategyList(response);
                if (list != null) {
                    result = true;
                    // The list is stored on the gateway held by GatewayListModel, found by ZigBee
                    // MAC, not on this activity's gateway field. The adapter itself is left as it
                    // is and is only told to redraw in onResponse.
                    Gateway gw = GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac());
                    gw.setStrategyList(list);

                } else {
                    result = false;
                }
                return result;
            }
        });
    }

    /**
     * Uses the web API when the user is logged in and the local strategy list otherwise. It is
     * called on every onStart and after a successful web delete.
     */
    private void getStrategyList() {
        if (User.getInstance().isLogin()) {
            getStrategyListFromWeb();
        } else {
            getStrategyListLocal();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("TAG", "onStart()");
        // Runs on every start, including on return from AddStrategyActivity, so the list is
        // reloaded each time the screen comes back.
        getStrategyList();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("TAG", "onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("TAG", "onResume()");
    }


    /**
     * Passes the current gateway on under the same "gateway" key that this activity reads.
     */
    private void addStrategy() {
        Intent intent = new Intent(this, AddStrategyActivity.class);
        intent.putExtra("gateway", gateway);
        startActivity(intent);
    }

    /**
     * Enables or disables a rule on the web API through VolleyHelper.putRequest. The JSON body
     * holds the access token and a state of 1 for active or 0 for inactive; for example,
     * active=true sends state 1. A JSON error is logged, and no request is made.
     */
    private void activeStrategyFromWeb(String webId, boolean active) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("http://203.0.113.10:1338/api/").append("rules").append("/").append(webId);
            JSONObject object = new JSONObject();
            object.put("access_token", User.getInstance().getAccessToken());
            object.put("state", active ? 1 : 0);
            VolleyHelper.putRequest(mContext, builder.toString(), object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
