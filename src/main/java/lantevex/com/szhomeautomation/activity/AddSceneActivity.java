/*
 * Lets the user create a new scene, or edit an existing one, by giving it a name and choosing one
 * device group from the gateway's current model. The intent extras supply the gateway and, when
 * editing, the scene. For a scene being edited, its group is looked up at once and that group's
 * members are listed; tapping a member opens device control. Saving checks the name and the group
 * first. If the user is logged in, it posts JSON to the web service; otherwise it sends a command
 * to the gateway through Messenger. The fields selectedGroup and isEdit carry state from the
 * dialogs and onCreate to the save path.
 */
package lantevex.com.szhomeautomation.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.adapter.GroupMemberAdapter;
import lantevex.com.szhomeautomation.adapter.SingleSelectAdapter;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.connection.VolleyHelper;
import lantevex.com.szhomeautomation.model.Device;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.GatewayListModel;
import lantevex.com.szhomeautomation.model.Group;
import lantevex.com.szhomeautomation.model.Scene;
import lantevex.com.szhomeautomation.model.User;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.util.ToastUtil;
import lantevex.com.szhomeautomation.view.ListDialog;
import lantevex.com.szhomeautomation.view.NoticeDialog;
import lantevex.com.szhomeautomation.view.WDialog;

/**
 * 新增情景
 */
public class AddSceneActivity extends BaseActivity {
    /**
     * Comes from the intent extras. Its ZigBee MAC is the key for every lookup in
     * GatewayListModel, so groups and devices are read from the shared model rather than from this
     * serialized copy.
     */
    private Gateway gateway;

    private EditText nameEditor;

    /**
     * Set only while the group picker is open; the picker's dismiss listener sets it back to null.
     */
    private ListDialog listDialog;

    /**
     * The group the scene will use. It stays null until the user picks one or it is loaded from
     * the edited scene, and saving is refused while it is null.
     */
    private Group selectedGroup;

    private ListView groupMemberList;

    /**
     * True only when a scene extra was passed; on save it chooses modify over create.
     */
    private boolean isEdit = false;

    private Scene selectedScene;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scene);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // getExtras() must not be null here. A missing "scene" extra leaves selectedScene null,
        // which puts the screen in create mode.
        gateway = (Gateway) getIntent().getExtras().getSerializable("gateway");
		selectedScene = (Scene) getIntent().getExtras().getSerializable("scene");

        findViewById(R.id.select_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the gateway has zero groups, the user is offered a way to create one
                // instead of being shown an empty picker.
                if (GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).getGroupList().size() == 0) {
                    showNoGroupDialog();
                } else {
                    showSelectGroupDialog();
                }
            }
        });

        groupMemberList = (ListView) findViewById(R.id.list_view);
        groupMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListAdapter adapter = groupMemberList.getAdapter();
                // Rows open device control only once updateView has installed a
                // GroupMemberAdapter, that is, after a group is known.
                if (adapter != null && adapter instanceof GroupMemberAdapter) {
                    GroupMemberAdapter memberAdapter = (GroupMemberAdapter) adapter;
                    AbsDevice absDevice = memberAdapter.getItem(position);
                    Intent intent = new Intent(AddSceneActivity.this, DeviceControlActivity.class);
					// The row's AbsDevice is matched by id against the gateway model, so the full
					// Device object is what gets passed to the control screen.
					Device device = GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).getDeviceById(absDevice.getId());
                    intent.putExtra("gateway", gateway);
                    intent.putExtra("device", device);
                    startActivity(intent);
                }
            }
        });

        nameEditor = (EditText) findViewById(R.id.name_editor);
		if (selectedScene != null) {
			isEdit = true;
			setTitle(R.string.edit_scene);
			nameEditor.setText(selectedScene.getName());
			// In edit mode the group is resolved from the scene's group id, so updateView below
			// fills the member list before the user opens the picker.
			selectedGroup = GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).
					getGroupById(selectedScene.getGroupId());
		}else {
			isEdit = false;
		}
		updateView();
    }

    @Override
    void registerEvent() {

    }

    @Override
    void unregisterEvent() {

    }

    /**
     * Shows the selected group's name and rebuilds the member adapter from its device list. With
     * no group selected it does nothing and leaves the views as laid out.
     */
    private void updateView() {
        if (selectedGroup != null) {
            ((TextView) findViewById(R.id.group_name)).setText(selectedGroup.getName());
            GroupMemberAdapter groupMemberAdapter = new GroupMemberAdapter(this, selectedGroup.getDeviceList());
            groupMemberList.setAdapter(groupMemberAdapter);
        }
    }

    private void showNoGroupDialog() {
        NoticeDialog dialog = new NoticeDialog(this);
        dialog.setTitle(R.string.notice_no_group);
        dialog.setContent(R.string.notice_no_group_advice);
        dialog.addNegativeButton(R.string.cancel, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View button) {
                dialog.dismiss();
            }
        });
        dialog.addPositiveButton(R.string.go_to_create, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View button) {
                dialog.dismiss();
                Intent intent = new Intent(AddSceneActivity.this, AddGroupActivity.class);
                intent.putExtra("gateway", gateway);
                startActivity(intent);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Builds a single-choice picker over the gateway's groups. Tapping a row only marks it;
     * selectedGroup changes only when the user presses confirm.
     */
    private void showSelectGroupDialog() {
        listDialog = new ListDialog(this);
        listDialog.setTitle(R.string.select_group);
        final SingleSelectAdapter adapter = new SingleSelectAdapter(this,
                GatewayListModel.getInstance().getByZigBeeMac(gateway.getZigbeeMac()).getGroupList());
        ListView listView = listDialog.getListView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
            }
        });

        listDialog.addNegativeButton(R.string.cancel, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View button) {
                dialog.dismiss();
            }
        });

        listDialog.addPositiveButton(R.string.confirm, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View button) {
                // Replaces any earlier choice and refreshes the name label and member list before
                // the dialog closes.
                selectedGroup = adapter.getSeletedItem();
                updateView();
                dialog.dismiss();
            }
        });

        listDialog.setOnDismissLisnener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AddSceneActivity.this.listDialog = null;
            }
        });
        listDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_scene, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.done:
                String name = nameEditor.getText().toString();

                // Length is counted in bytes of the default charset, which is UTF-8 on Android.
                // Twenty ASCII letters are 20 bytes and pass. Six three-byte CJK characters are 18
                // bytes and pass, but seven are 21 bytes and are rejected.
                if (name.getBytes().length == 0 || name.getBytes().length > 20) {
                    ToastUtil.showShortToast(this, R.string.invalid_name_length);
                    return true;
                }

                if (selectedGroup == null) {
                    ToastUtil.showShortToast(this, R.string.no_group_selected);
                    return true;
                }
                // Logged-in users go through the web service using the web ids of the group and
                // scene. Otherwise the local ids are sent to the gateway, addressed by its ZigBee
                // MAC.
                if(User.getInstance().isLogin()){
					if (isEdit) {
						editSceneWeb(name, selectedGroup.getWebId(),selectedScene.getWebId());
					}else{
						createSceneWeb(name, selectedGroup.getWebId());
					}
                }else{
					// Any exception from building or sending the command skips finish(), so the
					// screen stays open and shows a failure toast.
					try {
						if (isEdit != true) {
							Messenger.sendRemoteMessage(CommandProducer.createScene(name, selectedGroup.getId()), gateway.getZigbeeMac());
						} else {
							Messenger.sendRemoteMessage(CommandProducer.modifyScene(selectedScene.getId(),name, selectedGroup.getId()), gateway.getZigbeeMac());
						}
						Thread.sleep(200);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showShortToast(this, R.string.failed_to_send);
					}
                }


                // Falls through to the shared return true, as do the early returns after a
                // validation toast.
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

	/**
	 * The JSON body holds the access token, the scene name, the group's web id under "guid", and
	 * an icon fixed at 0. The parser reduces the reply to a boolean. True shows success and closes
	 * the screen; false shows a failure toast and keeps the screen open so the user can retry.
	 */
	private void createSceneWeb(String sceneName,String groupWebId) {
		try {
			JSONObject sceneJsonData = new JSONObject();
			sceneJsonData.put("access_token", User.getInstance().getAccessToken());
			sceneJsonData.put("name", sceneName);
			sceneJsonData.put("guid", groupWebId);
			sceneJsonData.put("icon", 0);
			VolleyHelper.sendRequest(Request.Method.POST, AddSceneActivity.this, "http://203.0.113.10:1338/api/scenes", sceneJsonData.toString(), new VolleyHelper.ResponseListener() {
				@Override
				public void onResponse(Boolean result) {
					if (result == true) {
						ToastUtil.showShortToast(AddSceneActivity.this, R.string.success);
						AddSceneActivity.this.finish();
					} else {
						ToastUtil.showShortToast(AddSceneActivity.this, R.string.failed);
					}
				}
			}, new VolleyHelper.ParseResponse() {
				@Override
				public boolean onParse(String response) {
					boolean result = false;
					try {
						JSONObject object = new JSONObject(response);
						// getBoolean throws when "result" is missing or not a boolean, so a
						// malformed reply leaves result false and is reported as a failure.
						result = object.getBoolean("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return result;
				}
			});
		} catch (Exception e) {
			// Failures while building or sending the request are only printed. No toast appears
			// and the screen stays open.
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same request as createSceneWeb, sent with the same method to the same endpoint,
	 * but adds the edited scene's web id under "uid". The reply is handled exactly as on creation.
	 */
	private void editSceneWeb(String sceneName,String groupWebId,String sceneUid) {
		try {
			JSONObject sceneJsonData = new JSONObject();
			sceneJsonData.put("access_token", User.getInstance().getAccessToken());
			sceneJsonData.put("uid", sceneUid);
			sceneJsonData.put("name", sceneName);
			sceneJsonData.put("guid", groupWebId);
			sceneJsonData.put("icon", 0);
			VolleyHelper.sendRequest(Request.Method.POST, AddSceneActivity.this, "http://203.0.113.10:1338/api/scenes", sceneJsonData.toString(), new VolleyHelper.ResponseListener() {
				@Override
				public void onResponse(Boolean result) {
					if (result == true) {
						ToastUtil.showShortToast(AddSceneActivity.this, R.string.success);
						AddSceneActivity.this.finish();
					} else {
						ToastUtil.showShortToast(AddSceneActivity.this, R.string.failed);
					}
				}
			}, new VolleyHelper.ParseResponse() {
				@Override
				public boolean onParse(String response) {
					boolean result = false;
					try {
						JSONObject object = new JSONObject(response);
						// As on creation, a missing or non-boolean "result" keeps the result
						// false.
						result = object.getBoolean("result");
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

}
