/*
 * Shows one gateway's scenes and lets the user run, edit, add or delete them. Each of these uses a
 * web API when a user is logged in and a command sent through the gateway otherwise. The adapter
 * is built on the scene list that GatewayListModel holds for the gateway's ZigBee MAC. The web
 * path replaces that list after parsing and then redraws; the local path only sends a request and
 * redraws when a REFRESH_SCENE event for this class arrives. getSceneList runs at the end of
 * onCreate and again in every onResume, so coming back from AddSceneActivity reloads the list.
 */
package lantevex.com.szhomeautomation.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.loopeer.cardstack.CardStackView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.adapter.SceneListAdapter;
import lantevex.com.szhomeautomation.connection.EventMessage;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.connection.VolleyHelper;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import lantevex.com.szhomeautomation.model.Scene;
import lantevex.com.szhomeautomation.model.User;
import lantevex.com.szhomeautomation.model.parser.Parser;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenu;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenuCreator;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenuItem;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenuListView;
import lantevex.com.szhomeautomation.util.Pixel;
import lantevex.com.szhomeautomation.util.ToastUtil;
import lantevex.com.szhomeautomation.view.NoticeDialog;
import lantevex.com.szhomeautomation.view.WDialog;

/**
 * 场景
 */
public class SceneActivity extends BaseActivity implements CardStackView.ItemExpendListener {

    /**
     * Together with an event type equal to this class's name, this message type tells
     * onEventMainThread to redraw the list.
     */
    public static final int REFRESH_SCENE = 10;

    private Gateway gateway;
    private SceneListAdapter listAdapter;
    private FloatingActionButton fab;

    /**
     * Subscribes this activity to the Messenger bus so onEventMainThread can receive events.
     */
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
        // Only events whose type string equals this class's full name are handled. Any message
        // type other than REFRESH_SCENE is ignored.
        if (message.getEventType().equals(SceneActivity.class.getName())) {
            switch (message.getMessageType()) {
                case REFRESH_SCENE:
                    // Only redraws; the new data must already be in the list the adapter shows.
                    listAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene);

        // Turns on the up arrow, which onOptionsItemSelected maps to finish.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Read without a null check, although the adapter setup below dereferences it.
        gateway = (Gateway) getIntent().getSerializableExtra("gateway");

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addScene();
            }
        });

        // 获取Empty View
        View emptyView = findViewById(R.id.empty_view);
        TextView notice = (TextView) emptyView.findViewById(R.id.notice);
        notice.setText(R.string.notice_no_scene);
        TextView buttonLeft = (TextView) emptyView.findViewById(R.id.button_left);
        buttonLeft.setVisibility(View.VISIBLE);
        buttonLeft.setText(R.string.click_to_add);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addScene();
            }
        });

        SwipeMenuListView listView = (SwipeMenuListView) findViewById(R.id.scene_list);
        // The list shows this view instead of itself whenever the adapter is empty, so its add
        // button is the way in when no scenes exist.
        listView.setEmptyView(emptyView);
        // The adapter is built on the scene list GatewayListModel holds for this gateway's ZigBee
        // MAC at this moment.
        listAdapter = new SceneListAdapter(this, GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).getSceneList());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens the same editor as the EDIT sub-item, passing both the
                // gateway and the scene.
                Scene scene = listAdapter.getItem(position);
                if (scene != null) {
                    Intent intent = new Intent(SceneActivity.this, AddSceneActivity.class);
                    intent.putExtra("gateway", gateway);
                    intent.putExtra("scene", scene);
                    startActivity(intent);
                }
            }
        });

        listAdapter.setSubItemClickListener(new SceneListAdapter.SubItemClickListener() {
            @Override
            public void onClick(SceneListAdapter.SubType subType, View view, int position) {
                final Scene scene = listAdapter.getItem(position);
                switch (subType) {
                    case ACTIVE:
                        // Logged-in users run the scene by its web id; otherwise the command goes
                        // to the gateway by its ZigBee MAC. Only the gateway path shows a "sent"
                        // or "failed to send" toast.
                        if (User.getInstance().isLogin()) {
                            activeSceneFromWeb(scene.getWebId());
                        } else {
                            try {
                                scene.active(gateway.getZigbeeMac());
                                ToastUtil.showShortToast(SceneActivity.this, R.string.sent);
                            } catch (JSONException e) {
                                ToastUtil.showShortToast(SceneActivity.this, R.string.failed_to_send);
                            }
                        }
                        break;
                    case EDIT:
                        Intent intent = new Intent(SceneActivity.this, AddSceneActivity.class);
                        intent.putExtra("gateway", gateway);
                        intent.putExtra("scene", scene);
                        startActivity(intent);
                        break;
                }
            }
        });

        /*************************滑动删除***********************************************/
        // 滑动删除
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem itemD = new SwipeMenuItem(
                        SceneActivity.this);
                itemD.setTitle(R.string.delete);
                itemD.setTitleColor(Color.parseColor("#FFFFFF"));
                itemD.setBackground(R.color.md_color_red);
                itemD.setTitleSize(16);
                itemD.setWidth(Pixel.dip2px(SceneActivity.this, 80.0F));
                itemD.setId(0);
                menu.addMenuItem(itemD);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // Listener
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                SwipeMenuItem item = menu.getMenuItem(index);
                switch (item.getId()) {
                    case 0:
                        // delete
                        final Scene scene = listAdapter.getItem(position);
                        showConfirmDeleteDialog(scene);
                        break;
                }
            }
        });
        // First load; onResume runs getSceneList again right after onCreate.
        getSceneList();
    }

    /**
     * Asks before deleting; Cancel or a tap outside closes the dialog without deleting.
     */
    private void showConfirmDeleteDialog(final Scene scene) {
        NoticeDialog dialog = new NoticeDialog(this);
        dialog.setTitle(R.string.delete_scene);
        dialog.setContent(String.format(getResources().getString(R.string.confirm_to_delete), scene.getName()));
        dialog.addNegativeButton(R.string.cancel, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
        dialog.addDangrousButton(R.string.delete, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                // Web deletion shows a success or failure toast and reloads the list. The gateway
                // path shows feedback only when the JSON command cannot be built.
                if (User.getInstance().isLogin()) {
                    deleteSceneFromWeb(scene.getWebId());
                } else {
                    try {
                        scene.delete(gateway.getZigbeeMac());
                    } catch (JSONException e) {
                        ToastUtil.showShortToast(SceneActivity.this, R.string.failed_to_send);
                    }
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSceneList();

    }

    /**
     * The login state is checked on every call, so logging in or out switches the source on the
     * next onResume.
     */
    private void getSceneList() {
        if (User.getInstance().isLogin()) {
            getSceneListFromWeb();
        } else {
            getSceneListLocal();
        }

    }

    private void getSceneListLocal() {
        // Nothing is read back here; on this path the only redraw in this class is the
        // REFRESH_SCENE handler.
        Scene.list(gateway.getZigbeeMac());
    }

    private void getSceneListFromWeb() {
        // The access token and the gateway's id, as uid, go in the query string of a GET with an
        // empty body.
        StringBuilder url = new StringBuilder();
        url.append("http://203.0.113.10:1338/api/")
                .append("scenes")
                .append("?")
                .append("access_token")
                .append("=")
                .append(User.getInstance().getAccessToken())
                .append("&")
                .append("uid")
                .append("=")
                .append(gateway.getId());
        VolleyHelper.sendRequest(Request.Method.GET, this, url.toString(), "",
                new VolleyHelper.ResponseListener() {
                    @Override
                    public void onResponse(Boolean aBoolean) {
                        // aBoolean is not checked, so the list redraws whatever outcome is
                        // reported.
                        listAdapter.notifyDataSetChanged();
                    }
                },
                new VolleyHelper.ParseResponse() {
                    @Override
                    public boolean onParse(String result) {
                        boolean isOK;
                        // A null result from the parser counts as failure and leaves the model
                        // unchanged. Any non-null list, even an empty one, replaces the gateway's
                        // scene list.
                        List<Scene> scenes = Parser.parseSceneListFromWeb(result, gateway.getId());
                        if (scenes != null) {
                            GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).setSceneList(scenes);
                            isOK = true;
                        } else {
                            isOK = false;
                        }

                        return isOK;
                    }
                }
        );
    }

    private void activeSceneFromWeb(String webId) {
        try {
            StringBuilder url = new StringBuilder();
            url.append("http://203.0.113.10:1338/api/")
                    .append("scenes")
                    .append("/")
                    .append(webId);
            // The token goes in the JSON body of a PUT together with a fixed control value of 2.
            // No response handling or toast follows.
            JSONObject body = new JSONObject();
            body.put("access_token", User.getInstance().getAccessToken());
            body.put("control", 2);
            VolleyHelper.putRequest(this, url.toString(), body.toString());
        } catch (JSONException e) {
            // A JSON error is only logged, and nothing is sent.
            e.printStackTrace();
        }
    }

    private void deleteSceneFromWeb(String webId) {
        StringBuilder url = new StringBuilder();
        // DELETE on the scene's web id, with the token in the query string and an empty body.
        url.append("http://203.0.113.10:1338/api/")
                .append("scenes")
                .append("/")
                .append(webId)
                .append("?")
                .append("access_token")
                .append("=")
                .append(User.getInstance().getAccessToken());
        VolleyHelper.sendRequest(Request.Method.DELETE, this, url.toString(), "", new VolleyHelper.ResponseListener() {
            @Override
            public void onResponse(Boolean aBoolean) {
                if (aBoolean) {
                    ToastUtil.showShortToast(SceneActivity.this, R.string.success);
                    getSceneList();
                } else {
                    ToastUtil.showShortToast(SceneActivity.this, R.string.failed);
                }
            }
        }, new VolleyHelper.ParseResponse() {
            @Override
            public boolean onParse(String result) {
                // Success needs a JSON reply whose "result" reads as true. A missing field or a
                // reply that cannot be parsed leaves isOK false, which leads to the failure toast.
                boolean isOK = false;
                try {
                    JSONObject reply = new JSONObject(result);
                    isOK = reply.getBoolean("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return isOK;
            }
        });

    }

    /**
     * Closes the screen when the up arrow enabled in onCreate is tapped; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Hides the add button while a card is expanded and shows it again when the card collapses.
     */
    @Override
    public void onItemExpend(boolean expend) {
        fab.setVisibility(expend ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the scene editor with only the gateway, unlike the edit paths, which also pass the
     * scene.
     */
    private void addScene() {
        Intent intent = new Intent(SceneActivity.this, AddSceneActivity.class);
        intent.putExtra("gateway", gateway);
        startActivity(intent);
    }
}
