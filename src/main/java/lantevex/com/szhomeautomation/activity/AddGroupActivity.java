/*
 * Lets the user build a new device group for one gateway, or change an existing one, and then
 * saves it through a web API or as an MQTT command. onCreate reads the gateway and an optional
 * group from the intent and starts the MQTT service for that gateway. It then splits the gateway's
 * devices into two lists: members, shown in the swipe list, and addables, which holds everything
 * else. Swiping a member away moves it back to addables, and the floating button opens a dialog
 * that moves the chosen addables into members. The done menu item checks the name, then sends the
 * group over the web when a user is logged in and over MQTT otherwise.
 */
package lantevex.com.szhomeautomation.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.mixiaoxiao.smoothcompoundbutton.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.adapter.AddGroupMemberAdapter;
import lantevex.com.szhomeautomation.adapter.GroupMemberAdapter;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.VolleyHelper;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import lantevex.com.szhomeautomation.model.Group;
import lantevex.com.szhomeautomation.model.User;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.mqtt.MQTTService;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenu;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenuCreator;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenuItem;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenuListView;
import lantevex.com.szhomeautomation.util.Pixel;
import lantevex.com.szhomeautomation.util.ToastUtil;

public class AddGroupActivity extends BaseActivity {

    /**
     * Devices currently in the group and the list behind groupMemberAdapter. Every change to it is
     * followed by notifyDataSetChanged so the list view stays in step.
     */
    private List<AbsDevice> members;
    /**
     * Gateway devices not in the group. Devices only ever move between this list and members, so
     * the two lists never share an entry.
     */
    private List<AbsDevice> addables;
    private GroupMemberAdapter groupMemberAdapter;
    private SwipeMenuListView memberList;
    /**
     * Set to true only when a group arrives in the intent; it picks the modify path over the
     * create path on save.
     */
    private boolean isEdit = false;
    /**
     * Group id used by the MQTT modify command; stays -1 in create mode.
     */
    private int groupId = -1;
    /**
     * Kept equal to the editor text by its watcher, so saving never has to read the view.
     */
    private String groupName;
    /**
     * Group id known to the web API, used only by editGroupWeb.
     */
    private String groupUid = null;
    private Gateway gateway;
    private EditText nameEditor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The gateway extra is required: it is dereferenced right away for its Wi-Fi IP and ZigBee
        // MAC.
        gateway = (Gateway) getIntent().getSerializableExtra("gateway");
        // The group extra is optional; when it is missing the screen works in create mode.
        Group group = (Group) getIntent().getSerializableExtra("group");
        // Starts the MQTT service with the gateway's Wi-Fi IP as host and "zigbee" as topic, so
        // MQTTService.sendMessage has a target when saving offline.
        Intent mqttSvc = new Intent(mContext, MQTTService.class);
        mqttSvc.putExtra("host", gateway.getWifiIp());
        mqttSvc.putExtra("topic", "zigbee");
        startService(mqttSvc);
        members = new ArrayList<>();
        addables = new ArrayList<>();
        // Copies the device list of the model entry that matches this gateway's ZigBee MAC into a
        // new list, so removals here leave the model's list untouched.
        addables.addAll(GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).getDeviceUnitList());
        if (group != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.edit_group);
            }
            isEdit = true;
            groupName = group.getName();
            groupId = group.getId();
            groupUid = group.getWebId();
            members.addAll(group.getDeviceList());
            // Drops each existing member from addables, matching id without regard to case and
            // endpoint exactly. For example, member "00AB" on endpoint 1 removes addable "00ab" on
            // endpoint 1 but keeps "00ab" on endpoint 2. The break removes at most one entry per
            // member and ends the index loop right after the removal.
            for (AbsDevice device : members) {
                for (int i = 0; i < addables.size(); i++) {
                    if (device.getId().toLowerCase().equals(addables.get(i).getId().toLowerCase()) &&
                            device.getEndpointId() == (addables.get(i).getEndpointId())) {
                        addables.remove(i);
                        break;
                    }
                }
            }
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.add_group);
            }
            // Create mode starts with an empty name, so done is rejected until something is typed.
            groupName = "";
        }
        nameEditor = (EditText) findViewById(R.id.name_editor);
        nameEditor.setText(groupName);
        nameEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit, so groupName always holds the editor's current text.
                groupName = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        memberList = (SwipeMenuListView) findViewById(R.id.group_member_list);
        groupMemberAdapter = new GroupMemberAdapter(this, members);
        memberList.setAdapter(groupMemberAdapter);
        // Each swiped row gets a single red "delete" item with id 0, 80dp wide after conversion to
        // pixels.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem itemD = new SwipeMenuItem(AddGroupActivity.this);
                itemD.setTitle(R.string.delete);
                itemD.setTitleColor(Color.parseColor("#FFFFFF"));
                itemD.setBackground(R.color.md_color_red);
                itemD.setTitleSize(16);
                itemD.setWidth(Pixel.dip2px(AddGroupActivity.this, 80.0F));
                itemD.setId(0);
                menu.addMenuItem(itemD);
            }
        };
        memberList.setMenuCreator(creator);
        memberList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position indexes members, because the adapter was built on that list. The
                // device goes back to addables so the dialog can offer it again.
                AbsDevice member = members.get(position);
                addables.add(member);
                members.remove(position);
                groupMemberAdapter.notifyDataSetChanged();
            }
        });
        memberList.setEmptyView(findViewById(R.id.empty_view));
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing left to add, a toast is shown instead of an empty dialog.
                if (addables.size() == 0) {
                    ToastUtil.showShortToast(AddGroupActivity.this, R.string.no_addable_device);
                } else {
                    showAddableDialog();
                }

            }
        });
    }

    /**
     * Shows a dialog over a working copy of addables. The filter box, the select-all box and taps
     * on rows change the adapter's selections and keep the "selected/total" counter up to date.
     * Only the positive button moves the selected devices into members. Cancel closes the dialog
     * without changing either list.
     */
    private void showAddableDialog() {
        // The adapter is bound to this list, and filtering refills it in place. addables itself
        // stays unchanged until the choice is confirmed.
        final List<AbsDevice> searchDevices = new ArrayList<>();
        searchDevices.addAll(addables);
        final Dialog dialog = new Dialog(this, R.style.DialogStyle);
        View view = View.inflate(this, R.layout.dialog_add_group_member, null);
        SwipeMenuListView addableList = (SwipeMenuListView) view.findViewById(R.id.addable_list);
        final AddGroupMemberAdapter adapter = new AddGroupMemberAdapter(this, searchDevices);
        final View checkBoxLayout = view.findViewById(R.id.checkbox_layout);
        final SmoothCheckBox selectAll = (SmoothCheckBox) view.findViewById(R.id.select_all);
        final EditText filterEditor = (EditText) view.findViewById(R.id.filter_editor);
        final TextView counter = (TextView) view.findViewById(R.id.counter);
        filterEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Selections are cleared before refilling, so each new filter starts with nothing
                // chosen.
                adapter.clearSelections();
                searchDevices.clear();
                for (AbsDevice device : addables) {
                    // Keeps devices whose id contains the typed text, ignoring case. For example,
                    // "ab" keeps "00AB12" and drops "00CD12", and an empty filter keeps every
                    // addable.
                    if (device.getId().toLowerCase().contains(editable.toString().toLowerCase())) {
                        searchDevices.add(device);
                    }
                }
                adapter.notifyDataSetChanged();
                // Brings the select-all box back in line with the adapter after the list changed.
                if (adapter.isAllSelected()) {
                    selectAll.setChecked(true);
                } else {
                    selectAll.setChecked(false);
                }
                // The counter reads selected over shown, for example "0/5" right after a filter.
                counter.setText(adapter.getSelectedCount() + "/" + adapter.getCount());
            }
        });
        // The choice is made once, from the full list when the dialog opens. With more than 8
        // devices the filter editor replaces the title; with 8 or fewer the title shows and the
        // editor is hidden.
        view.findViewById(R.id.editor_layout).setVisibility(searchDevices.size() > 8 ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.title).setVisibility(searchDevices.size() > 8 ? View.INVISIBLE : View.VISIBLE);
        counter.setText(adapter.getSelectedCount() + "/" + adapter.getCount());
        // Toggles the whole list: if every row is selected they are all cleared, otherwise all are
        // selected. For example, 2 of 5 selected becomes 5/5.
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.isAllSelected()) {
                    adapter.selectAll(false);
                    selectAll.setChecked(false);
                } else {
                    adapter.selectAll(true);
                    selectAll.setChecked(true);
                }
                counter.setText(adapter.getSelectedCount() + "/" + adapter.getCount());
            }
        });
        addableList.setAdapter(adapter);
        addableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the tapped position to the adapter, then brings the select-all box and
                // the counter back in line with its state.
                adapter.itemClicked(i);
                if (adapter.isAllSelected()) {
                    selectAll.setChecked(true);
                } else {
                    selectAll.setChecked(false);
                }
                counter.setText(adapter.getSelectedCount() + "/" + adapter.getCount());
            }
        });
        view.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds the selections to members and removes them from addables, so the two lists
                // stay disjoint. removeAll matches entries by equals.
                members.addAll(adapter.getSelections());
                addables.removeAll(adapter.getSelections());
                groupMemberAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // The dialog can't be cancelled by back or by an outside tap, so only the two buttons
        // close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Required by BaseActivity; this screen registers nothing.
     */
    @Override
    void registerEvent() {

    }

    @Override
    void unregisterEvent() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the done item handled below.
        getMenuInflater().inflate(R.menu.add_group, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the screen without saving.
            case android.R.id.home: {
                finish();
                break;
            }
            case R.id.done: {
                // The name must be non-empty and at most 30 bytes in the default charset. On
                // Android that charset is UTF-8, so 10 three-byte characters (30 bytes) pass and
                // 11 (33 bytes) are rejected.
                if (groupName != null && groupName.length() != 0) {
                    if (groupName.getBytes().length > 30) {
                        ToastUtil.showShortToast(this, R.string.name_length_limited_hint);
                        break;
                    }
                    // A logged-in user saves through the web API, which closes the screen only on
                    // success. Otherwise the command goes straight to the gateway over MQTT.
                    if (User.getInstance().isLogin()) {
                        if (isEdit) {
                            editGroupWeb(groupUid, groupName, members);
                        } else {
                            createGroupWeb(groupName, members);
                        }
                    } else {
                        try {
                            if (isEdit) {
                                // The modify command carries the local groupId; the create command
                                // has no id.
                                String cmd = CommandProducer.modifyGroupByMQTT(members, groupId, groupName);
                                MQTTService.sendMessage(cmd);
                            } else {
                                String cmd = CommandProducer.createGroupByMQtt(members, groupName);
                                MQTTService.sendMessage(cmd);
                            }
                            ToastUtil.showShortToast(this, R.string.sent);
                            // Pauses 100 ms on the calling thread before closing. If that sleep is
                            // interrupted, finish is skipped and the screen stays open.
                            Thread.sleep(100L);
                            finish();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            // A JSON error while building the command leaves the screen open with
                            // a failure toast.
                            ToastUtil.showShortToast(this, R.string.failed_to_send);
                        }
                    }
                } else {
                    ToastUtil.showShortToast(this, R.string.invalid_name_length);
                }
                break;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
        // Returning true marks home and done as handled; other items were passed to super above.
        return true;
    }

    /**
     * Builds the request body from the access token, the name, the gateway id under "uid" and one
     * object per member. Each member's id gets a "0x" prefix alongside its endpoint, profile id
     * and device id. For example, id "00AB" on endpoint 1 becomes {"id":"0x00AB","ep":1,...}.
     */
    private void createGroupWeb(String name, List<AbsDevice> members) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("access_token", User.getInstance().getAccessToken());
            obj.put("name", name);
            obj.put("uid", gateway.getId());
            JSONArray devices = new JSONArray();
            for (AbsDevice member : members) {
                JSONObject device = new JSONObject();
                device.put("id", "0x" + member.getId());
                device.put("ep", member.getEndpointId());
                device.put("pid", member.getProfileId());
                device.put("did", member.getDeviceId());
                devices.put(device);
            }
            obj.put("devices", devices);
            VolleyHelper.sendRequest(Request.Method.POST, this, "http://203.0.113.10:1338" +
                    "/api/groups", obj.toString(), new VolleyHelper.ResponseListener() {
                @Override
                public void onResponse(Boolean result) {
                    // Success shows a toast and closes the screen; failure only shows a toast, so
                    // the user can try again.
                    if (result) {
                        ToastUtil.showShortToast(AddGroupActivity.this, R.string.success);
                        finish();
                    } else {
                        ToastUtil.showShortToast(AddGroupActivity.this, R.string.failed);
                    }
                }
            }, new VolleyHelper.ParseResponse() {
                @Override
                public boolean onParse(String response) {
                    // Starts as false, so a reply that is malformed or lacks "result" counts as a
                    // failure.
                    boolean result = false;
                    try {
                        JSONObject obj = new JSONObject(response);
                        result = obj.getBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same body as createGroupWeb, except that the group's web id goes under "id" in
     * place of the gateway's "uid". It uses the same method and path.
     */
    private void editGroupWeb(String id, String name, List<AbsDevice> members) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("access_token", User.getInstance().getAccessToken());
            obj.put("name", name);
            obj.put("id", id);
            JSONArray devices = new JSONArray();
            for (AbsDevice member : members) {
                JSONObject device = new JSONObject();
                device.put("id", "0x" + member.getId());
                device.put("ep", member.getEndpointId());
                device.put("pid", member.getProfileId());
                device.put("did", member.getDeviceId());
                devices.put(device);
            }
            obj.put("devices", devices);
            VolleyHelper.sendRequest(Request.Method.POST, this, "http://203.0.113.10:1338" +
                    "/api/groups", obj.toString(), new VolleyHelper.ResponseListener() {
                @Override
                public void onResponse(Boolean result) {
                    if (result) {
                        ToastUtil.showShortToast(AddGroupActivity.this, R.string.success);
                        finish();
                    } else {
                        ToastUtil.showShortToast(AddGroupActivity.this, R.string.failed);
                    }
                }
            }, new VolleyHelper.ParseResponse() {
                @Override
                public boolean onParse(String response) {
                    // Starts as false, so a reply that can't be parsed is reported as a failure.
                    boolean result = false;
                    try {
                        JSONObject obj = new JSONObject(response);
                        result = obj.getBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
