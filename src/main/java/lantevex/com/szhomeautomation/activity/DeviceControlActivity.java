/*
 * Shows one device's details and lets the user rename it, delete it, and read lock event notices.
 * onCreate takes the gateway and device from the launching Intent, and updateViews draws the
 * device, including one DevControlItem row per unit. While the screen is registered with
 * Messenger, a REFRESH_DEVICE event swaps in a newer copy of the same device and redraws it, and a
 * LOCK_STATE event opens a dialog describing a lock event. Deleting either sends a command to the
 * gateway or issues one web DELETE per unit, depending on whether the user is logged in.
 */
package lantevex.com.szhomeautomation.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.EventMessage;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.connection.VolleyHelper;
import lantevex.com.szhomeautomation.model.Device;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.User;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.model.device.Lock;
import lantevex.com.szhomeautomation.util.ToastUtil;
import lantevex.com.szhomeautomation.view.InputDialog;
import lantevex.com.szhomeautomation.view.NoticeDialog;
import lantevex.com.szhomeautomation.view.WDialog;
import lantevex.com.szhomeautomation.view.control.DevControlItem;

public class DeviceControlActivity extends BaseActivity {
    /**
     * Message-type codes matched in onEventMainThread. A message must also carry this class's name
     * as its event type to be handled.
     */
    public static final int REFRESH_DEVICE = 10;
    public static final int LOCK_STATE = 11;
    /**
     * Read from the Intent's "gateway" extra; it is used here only for its ZigBee MAC when
     * deleting.
     */
    private Gateway gateway;
    /**
     * The device being shown. REFRESH_DEVICE replaces the whole object, and every view reads from
     * it.
     */
    private Device device;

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
        // The event type must equal this class's name, so messages meant for other screens on the
        // same bus are ignored.
        if (message != null && message.getEventType().equals(DeviceControlActivity.class.getName())) {
            switch (message.getMessageType()) {
                case REFRESH_DEVICE:
                    Object eventData = message.getEventData();
                    if (eventData instanceof Device) {
                        Device dev = (Device) eventData;
                        // Ids are compared case-insensitively, so "00AB" matches "00ab". Updates
                        // for any other device are dropped.
                        if (dev.getId().toLowerCase().equals(device.getId().toLowerCase())) {
                            device = dev;
                            updateViews();
                        }
                    }
                    break;
                case LOCK_STATE:
                    // The cast assumes LOCK_STATE data is a Lock. Null data shows no dialog.
                    Lock lock = (Lock) message.getEventData();
                    if (lock != null) {
                        showLockDialog(lock);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_control);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Both extras are required, because later methods use device without null checks.
        gateway = (Gateway) getIntent().getSerializableExtra("gateway");
        device = (Device) getIntent().getSerializableExtra("device");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        findViewById(R.id.edit_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditNameDialog();
            }
        });
        // First draw, from the copy passed in the Intent.
        updateViews();
    }

    private void showEditNameDialog() {
        InputDialog dialog = new InputDialog(this);
        dialog.setTitle(R.string.rename);
        dialog.setContent(String.format(getResources().getString(R.string.rename_device), device.getName()));
        dialog.setEditorHint(R.string.input_new_name);
        dialog.setEditorContent(device.getName());
        dialog.addFinishButton(R.string.done, new InputDialog.InputFinishListener() {
            @Override
            public void onFinish(Dialog dialog, EditText editor, View view) {
                String name = editor.getText().toString();
                // The length is counted in bytes of the default charset (UTF-8 on Android), not in
                // characters. "Kitchen" is 7 bytes, ten CJK characters are 30 bytes and pass, and
                // eleven are 33 bytes and fail. Empty input is also rejected, and the dialog stays
                // open so the user can try again.
                if (name.getBytes().length == 0 || name.getBytes().length > 30) {
                    ToastUtil.showShortToast(DeviceControlActivity.this, R.string.invalid_name_length);
                } else {
                    // Only the in-memory device and its name label change here. Nothing is sent to
                    // the gateway or the web.
                    device.setName(name);
                    ((TextView) findViewById(R.id.dev_name)).setText(device.getName());
                    dialog.dismiss();
                }
            }
        });
        dialog.addNegativeButton(R.string.cancel, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View button) {
                dialog.dismiss();
            }

        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Redraws every field from device, both on create and on each matching refresh. The type is
     * shown in decimal and hex, so 260 becomes "260 (HEX:0x104)".
     */
    private void updateViews() {
        ((TextView) findViewById(R.id.update_time)).setText(device.getUpdateTime());
        ((TextView) findViewById(R.id.dev_name)).setText(device.getName());
        ((TextView) findViewById(R.id.dev_id)).setText(device.getId());

        // The version row is hidden when swid is null or empty.
        if (TextUtils.isEmpty(device.getSwid())) {
            ((LinearLayout) findViewById(R.id.ll_version)).setVisibility(View.GONE);
        } else {
            ((LinearLayout) findViewById(R.id.ll_version)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_version_code_value)).setText(device.getSwid());
        }

        ((TextView) findViewById(R.id.dev_type)).setText(String.valueOf(device.getDeviceType())
                .concat(" (HEX:0x").concat(Integer.toHexString(device.getDeviceType())).concat(")"));
        LinearLayout content = (LinearLayout) findViewById(R.id.content);
        // Clearing first stops repeated refreshes from stacking duplicate rows.
        content.removeAllViews();
        List<AbsDevice> units = device.getUnits();
        // One control row per unit, in list order. An empty unit list leaves the area blank.
        for (AbsDevice dev : units) {
            DevControlItem item = new DevControlItem(this, dev);
            content.addView(item);
        }
    }

    /**
     * Asks for confirmation before deleting this device, naming it in the message.
     */
    private void showConfirmDeleteDialog() {
        NoticeDialog dialog = new NoticeDialog(this);
        dialog.setTitle(R.string.delete_device);
        dialog.setContent(String.format(getResources().getString(R.string.confirm_to_delete), device.getName()));
        dialog.addNegativeButton(R.string.cancel, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View button) {
                dialog.dismiss();
            }
        });

        dialog.addDangrousButton(R.string.delete, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View button) {
                // The dialog is dismissed before either delete path runs.
                dialog.dismiss();
                // When not logged in, the device id is sent to the gateway's ZigBee MAC as a
                // one-element delete command, and the screen closes. Any exception keeps the
                // screen open and shows a failure toast.
                if (!User.getInstance().isLogin()) {
                    try {
                        // Pauses the calling thread, here the UI thread of the click handler, for
                        // 200 ms before sending.
                        Thread.sleep(200);
                        List<String> ids = new ArrayList<>();
                        ids.add(device.getId());
                        Messenger.sendRemoteMessage(CommandProducer.deleteWhiteList(ids), gateway.getZigbeeMac());
                        DeviceControlActivity.this.finish();
                    } catch (Exception e) {
                        ToastUtil.showShortToast(DeviceControlActivity.this, R.string.failed_to_delete);
                        e.printStackTrace();
                    }
                } else {
                    // When logged in, one DELETE request goes out per unit, keyed by that unit's
                    // web id, with the access token in the query. The screen stays open.
                    for (AbsDevice unit : device.getUnits()) {
                        VolleyHelper.deleteRequest(DeviceControlActivity.this, "http://203.0.113.10:1338/api/devices/"
                                + unit.getWebId() + "?access_token=" + User.getInstance().getAccessToken());
                    }
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_control, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the item as consumed. Ids not handled here go to the superclass.
        boolean ret = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.delete) {
            showConfirmDeleteDialog();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Builds the notice text from three lock fields. cmdid 0x20 picks a title and a table for
     * opecd 0 to 15, cmdid 0x21 picks another title and a table for opecd 0 to 6. Any other cmdid
     * or code leaves the title or text empty. For example, cmdid 0x21 with opecd 3 and opesc 4
     * gives the 0x21 title and two lines: the case-3 text, then the case-4 source text.
     */
    private void showLockDialog(Lock lock) {
        String title = "";
        StringBuffer contentSb = new StringBuffer();
        String content = "";
        if (lock.getCmdid() == 0x20) {
            title = "操作事件";
            switch (lock.getOpecd()) {
                case 0:
                    content = "事件代码:不明身份";
                    break;
                case 1:
                    content = "事件代码:上锁";
                    break;
                case 2:
                    content = "事件代码:解锁";
                    break;
                case 3:
                    content = "事件代码:锁门失败，无效的PIN或者ID";
                    break;
                case 4:
                    content = "事件代码:锁门失败，无效的时间";
                    break;
                case 5:
                    content = "事件代码:解锁失败，无效的PIN或者ID";
                    break;
                case 6:
                    content = "事件代码:解锁失败，无效的时间";
                    break;
                case 7:
                    content = "事件代码:有人触摸了锁";
                    break;
                case 8:
                    content = "事件代码:密码上锁";
                    break;
                case 9:
                    content = "事件代码:密码解锁";
                    break;
                case 10:
                    content = "事件代码:自动上锁";
                    break;
                case 11:
                    content = "事件代码:定时上锁";
                    break;
                case 12:
                    content = "事件代码:定时解锁";
                    break;
                case 13:
                    content = "事件代码:手动上锁";
                    break;
                case 14:
                    content = "事件代码:手动解锁";
                    break;
                case 15:
                    content = "事件代码:非法用户操作";
                    break;
                default:
                    break;
            }
        } else if (lock.getCmdid() == 0x21) {
            title = "程序事件";
            switch (lock.getOpecd()) {
                case 0:
                    content = "事件代码:不明身份";
                    break;
                case 1:
                    content = "事件代码:密码改变";
                    break;
                case 2:
                    content = "事件代码:PIN添加";
                    break;
                case 3:
                    content = "事件代码:PIN删除";
                    break;
                case 4:
                    content = "事件代码:PIN改变";
                    break;
                case 5:
                    content = "事件代码:RFID密码添加";
                    break;
                case 6:
                    content = "事件代码:RFID密码删除";
                    break;
                default:
                    break;
            }
        }
        // content may still be empty here if no table entry matched.
        contentSb.append(content);

        // The line break is added only when opesc is a known source (0 to 4), so an unknown source
        // leaves no trailing blank line.
        String userType = "";
        if (lock.getOpesc() == 0) {
            contentSb.append("\r\n");
            userType = "事件源:密码用户";
        } else if (lock.getOpesc() == 1) {
            contentSb.append("\r\n");
            userType = "事件源:远程用户";
        } else if (lock.getOpesc() == 2) {
            contentSb.append("\r\n");
            userType = "事件源:钥匙用户";
        } else if (lock.getOpesc() == 3) {
            contentSb.append("\r\n");
            userType = "事件源:卡用户";
        } else if (lock.getOpesc() == 4) {
            contentSb.append("\r\n");
            userType = "事件源:指纹用户";
        }
        contentSb.append(userType);
        // The dialog has only a cancel button and is shown even if the title and text came out
        // empty.
        NoticeDialog dialog = new NoticeDialog(DeviceControlActivity.this);
        dialog.setTitle(title);
        dialog.setContent(contentSb.toString());
        dialog.addNegativeButton(R.string.cancel, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View button) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
