/*
 * Lists the groups of one gateway in a swipeable list and opens screens to add, edit or control a
 * group, or deletes it. onCreate reads the gateway, starts MQTTService pointed at its Wi-Fi IP,
 * and binds the adapter to the group list that GatewayListModel holds for the gateway's ZigBee
 * MAC. getGroupList runs on create, on resume and from the refresh menu. It fetches from the web
 * API when logged in, storing the parsed list in the model, and otherwise calls Group.list.
 * Deletion branches the same way, between a web DELETE followed by a reload and an MQTT command.
 * REFRESH_GROUP events on the bus redraw the adapter.
 */
package lantevex.com.szhomeautomation.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopeer.cardstack.CardStackView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.adapter.GroupListAdapter;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.EventMessage;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.connection.VolleyHelper;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import lantevex.com.szhomeautomation.model.Group;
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
import lantevex.com.szhomeautomation.view.WDialog;

public class GroupActivity extends BaseActivity implements CardStackView.ItemExpendListener {
    /**
     * Message-type code handled in onEventMainThread, for events whose type is this class's name.
     */
    public static final int REFRESH_GROUP = 10;
    private Gateway gateway;

    /**
     * Holds the group list that the model holds for this gateway, and redraws through
     * notifyDataSetChanged.
     */
    private GroupListAdapter groupListAdapter;
    /**
     * Assigned near the end of onCreate. The scroll listener and onItemExpend read it when they
     * fire.
     */
    private FloatingActionButton fab;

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
        // Only messages addressed to this class's name are handled.
        if (message.getEventType().equals(GroupActivity.class.getName())) {
            switch (message.getMessageType()) {
                case REFRESH_GROUP:
                    // The event data is not read. The adapter just redraws from the list it
                    // already holds.
                    groupListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        gateway = (Gateway) getIntent().getSerializableExtra("gateway");
        // The service gets the gateway's Wi-Fi IP as "host". Offline deletions go out through
        // MQTTService.sendMessage.
        Intent intent = new Intent(mContext, MQTTService.class);
        intent.putExtra("host", gateway.getWifiIp());
        startService(intent);

        View emptyView = findViewById(R.id.empty_view);
        final SwipeMenuListView list = (SwipeMenuListView) findViewById(R.id.group_list);
        // The empty view shows whenever the adapter has no rows, and its button also opens the add
        // screen.
        list.setEmptyView(emptyView);
        TextView text = (TextView) emptyView.findViewById(R.id.notice);
        text.setText(R.string.notice_no_group);
        TextView buttonLeft = (TextView) emptyView.findViewById(R.id.button_left);
        buttonLeft.setText(R.string.click_to_add);
        buttonLeft.setVisibility(View.VISIBLE);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGroup();
            }
        });

        // Assumes the model has a gateway for this ZigBee MAC, since the result is used directly.
        groupListAdapter = new GroupListAdapter(this, GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).getGroupList());
        groupListAdapter.setSubItemClickListener(new GroupListAdapter.SubItemClickListener() {
            @Override
            public void onClick(GroupListAdapter.SubType type, View pressed, int index) {
                // EDIT opens AddGroupActivity with the chosen group to edit it, and CTRL opens
                // GroupDetailActivity. Both get the gateway and the group.
                Group group = groupListAdapter.getItem(index);
                switch (type) {
                    case EDIT:
                        Intent intent = new Intent(GroupActivity.this, AddGroupActivity.class);
                        intent.putExtra("gateway", gateway);
                        intent.putExtra("group", group);
                        startActivity(intent);
                        break;
                    case CTRL:
                        Intent detailIntent = new Intent(GroupActivity.this, GroupDetailActivity.class);
                        detailIntent.putExtra("gateway", gateway);
                        detailIntent.putExtra("group", group);
                        startActivity(detailIntent);
                        break;
                }
            }
        });
        list.setAdapter(groupListAdapter);

        // Each row gets a single red "delete" action, 80dp wide, with id 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem itemD = new SwipeMenuItem(GroupActivity.this);
                itemD.setTitle(R.string.delete);
                itemD.setTitleColor(Color.parseColor("#FFFFFF"));
                itemD.setBackground(R.color.md_color_red);
                itemD.setTitleSize(16);
                // set item width
                itemD.setWidth(Pixel.dip2px(GroupActivity.this, 80));
                // add to menu
                itemD.setId(0);
                menu.addMenuItem(itemD);
            }
        };
        list.setMenuCreator(creator);

        // listen for swipe menu item clicks
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu index is not checked because each row's menu has only the one delete
                // item.
                Group group = groupListAdapter.getItem(position);
                showConfirmDeletionDialog(group);
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Latest values from onScroll, kept so onScrollStateChanged can use them when
            // scrolling stops.
            private int firstVisibleItem;
            private int visibleItemCount;
            private int totalItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Hides the fab when scrolling stops at the bottom of a list too long to fit
                    // on screen, so it does not cover the last row. With 10 rows, first 6 and 4
                    // visible: 6+4=10 and 4-6≠10, so it hides. With 3 rows all visible from row 0:
                    // 3-0=3, so it stays.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && visibleItemCount - firstVisibleItem != totalItemCount) {
                        fab.hide();
                    } else if (!fab.isShown()) {
                        fab.show();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addGroup();
            }
        });
        // First load. onResume also runs after onCreate, so a fresh start requests the list twice.
        getGroupList();
    }

    private void getGroupList() {
        // Login state picks the source: the web API when logged in, Group.list otherwise.
        if (User.getInstance().isLogin()) {
            getGroupListFromWeb();
        } else {
            getGroupListLocal();
        }
    }

    private void showConfirmDeletionDialog(final Group group) {
        NoticeDialog dialog = new NoticeDialog(this);
        dialog.setTitle(R.string.delete_group);
        dialog.setContent(String.format(getResources().getString(R.string.confirm_to_delete), group.getName()));
        dialog.addNegativeButton(R.string.cancel, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View button) {
                dialog.dismiss();
            }
        });

        dialog.addDangrousButton(R.string.delete, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View button) {
                dialog.dismiss();
                if (User.getInstance().isLogin()) {
                    // The web path deletes by the group's web id, the MQTT path by its id.
                    deleteGroupFromWeb(group.getWebId());
                } else {
                    try {
                        // A JSONException while building the command shows a send failure. On
                        // success the list is redrawn at once, with no local removal of the group.
                        String message = CommandProducer.deleteGroupByMQTT(group.getId());
                        MQTTService.sendMessage(message);
                        groupListAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastUtil.showShortToast(GroupActivity.this, R.string.failed_to_send);
                    }
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void getGroupListLocal() {
        // Its return value is not used. The adapter redraws only on a REFRESH_GROUP event or a web
        // response.
        Group.list(gateway.getZigbeeMac());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean ret = true;
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.add) {
            addGroup();
        } else if (id == R.id.refresh) {
            getGroupList();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onItemExpend(boolean expend) {
        // Called by the card stack. The fab is hidden while a card is expanded and shown again
        // when it collapses.
        fab.setVisibility(expend ? View.GONE : View.VISIBLE);
    }

    private void addGroup() {
        Intent intent = new Intent(this, AddGroupActivity.class);
        intent.putExtra("gateway", gateway);
        startActivity(intent);
    }

    /**
     * Sends a DELETE to the groups endpoint for this web id, with the access token as a query
     * parameter.
     */
    private void deleteGroupFromWeb(String uid) {
        StringBuilder url = new StringBuilder();
        url.append("http://203.0.113.10:1338/api/")
                .append("groups")
                .append("/")
                .append(uid)
                .append("?")
                .append("access_token")
                .append("=")
                .append(User.getInstance().getAccessToken());

        VolleyHelper.sendRequest(com.android.volley.Request.Method.DELETE, this, url.toString(), "", new VolleyHelper.ResponseListener() {
            @Override
            public void onResponse(Boolean data) {
                // A true result shows a success toast and reloads the list. A false or unparseable
                // response shows a failure toast.
                if (data) {
                    ToastUtil.showShortToast(GroupActivity.this, R.string.success);
                    getGroupList();
                } else {
                    ToastUtil.showShortToast(GroupActivity.this, R.string.failed);
                }
            }
        }, new VolleyHelper.ParseResponse() {
            @Override
            public boolean onParse(String response) {
                // Invalid JSON or a missing "result" key leaves this false.
                boolean success = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    success = jsonObject.getBoolean("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return success;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on return from the add and edit screens, so changes made there show up.
        getGroupList();
    }

    /**
     * Requests the groups filtered by uid equal to the gateway's id, with the access token.
     */
    private void getGroupListFromWeb() {
        StringBuilder url = new StringBuilder();
        url.append("http://203.0.113.10:1338/api/")
                .append("groups")
                .append("?")
                .append("access_token")
                .append("=")
                .append(User.getInstance().getAccessToken())
                .append("&")
                .append("uid")
                .append("=")
                .append(gateway.getId());
        VolleyHelper.sendRequest(com.android.volley.Request.Method.GET, this, url.toString(), "", new VolleyHelper.ResponseListener() {
            @Override
            public void onResponse(Boolean b) {
                // Redraws whatever the parse result was.
                groupListAdapter.notifyDataSetChanged();
            }
        }, new VolleyHelper.ParseResponse() {
            @Override
            public boolean onParse(String response) {
                boolean ret = false;
                // A null parse result leaves the model's list unchanged and reports false.
                List<Group> groups = Parser.parseGroupListFromWeb(response);
                if (groups != null) {
                    GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).setGroupList(groups);
                    ret = true;
                }
                return ret;
            }
        });
    }
}
