/*
 * Door-lock control screen that shows the lock's open/closed state and battery level and turns
 * incoming lock events into stored message records. onCreate reads the gateway, device and lock
 * from the launching intent and draws the state once through setLockState. After that, the
 * Messenger event bus delivers EventMessage objects on the main thread. A REFRESH_DEVICE message
 * swaps in a newer device and its lock unit and redraws the state. A LOCK_STATE message saves a
 * LockMessage record for the event's lock, which shows the unread tip. Taps send open commands,
 * rename the device, or open the message list and settings screens, each using the current lock
 * field.
 */
package lantevex.com.szhomeautomation.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.connection.EventMessage;
import lantevex.com.szhomeautomation.connection.Messenger;
import lantevex.com.szhomeautomation.model.Device;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.LockMessage;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.model.device.Lock;
import lantevex.com.szhomeautomation.util.ToastUtil;
import lantevex.com.szhomeautomation.view.InputDialog;
import lantevex.com.szhomeautomation.view.NoticeDialog;
import lantevex.com.szhomeautomation.view.WDialog;
import lantevex.com.szhomeautomation.view.WaterRippleView;

/**
 * @desc :  门锁控制界面
 */
public class LockControlActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Message types are checked only after the event type has matched this class's full name, so
     * other screens can reuse the same numbers without clashing.
     */
    public static final int REFRESH_DEVICE = 10;//刷新指定设备，eventData为具体的要刷新的device
    public static final int LOCK_STATE = 11;//锁状态

    /**
     * The device, gateway and lock start as intent extras. Device and lock are later replaced by
     * a refreshed device, and every handler reads whatever value they hold at that moment.
     */
    private Device device;
    private Gateway gateway;
    private Lock lock;
    private TextView tv_name;
    private ImageView iv_back;
    private TextView tv_message_tip;
    private LinearLayout ll_setting;
    private LinearLayout ll_message;
    private WaterRippleView wrv_water;
    private TextView tv_lock_state;
    private ImageView iv_lock_state;
    private TextView tv_control_lock;
    private RelativeLayout rl_lock;
    /**
     * Set only in setLockState from the lock's sta value. A tap on rl_lock passes it to lock.open,
     * so it tracks the last drawn state, not a fresh reading.
     */
    private boolean isOpen;
    private TextView tv_battery;

    @Override
    void registerEvent() {
        // Registration makes the @Subscribe method below receive bus events. unregisterEvent must
        // undo it so a finished screen stops getting callbacks.
        Messenger.register(this);
    }

    @Override
    void unregisterEvent() {
        Messenger.unregister(this);
    }


    /**
     * Runs on the main thread because it writes to views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {

        if (message == null){
            return;
        }
        // Only messages whose event type equals this class's full name are handled. Everything
        // else is dropped before the type switch.
        if (!message.getEventType().equals(LockControlActivity.class.getName())){
            return;
        }

        switch (message.getMessageType()) {
            case REFRESH_DEVICE:
                Object object = message.getEventData();
                if (object != null && object instanceof Device) {
                    Device dev = (Device) object;
                    // Ids are compared without regard to case, so "AB12" and "ab12" count as the
                    // same device.
                    if (dev.getId().toLowerCase().equals(device.getId().toLowerCase())) {
                        device = dev;
                        boolean isLock = false;
                        // The first unit with profile id 0x0104 and device id 0x000A is taken as
                        // the lock and cast to Lock. Later matching units are ignored because of
                        // the break.
                        List<AbsDevice> devList = device.getUnits();
                        for (AbsDevice dv : devList) {
                            if (dv.getProfileId() == 0x0104 && dv.getDeviceId() == 0x000A) {
                                lock = (Lock) dv;
                                isLock = true;
                                break;
                            }

                        }

                        // If no matching unit is found, the device is still replaced but the lock
                        // and the screen keep their earlier values.
                        if (isLock) {
                            setLockState();
                        }
                    }
                }
                break;
            case LOCK_STATE:
                // The event is a partial lock (no gateway, battery or state), so it is kept in a
                // local and the lock field stays the unit that taps and screens use. Only a message
                // record is built here; the state labels are not redrawn.
                Lock lock = (Lock) message.getEventData();
                if (lock != null) {

                    LockMessage lockMessage = new LockMessage();
                    String content = "";
                    String title = "";
                    // Command id 32 takes its text from opecd codes 0 to 15. Any other code leaves
                    // content empty while the title is still set.
                    if (lock.getCmdid() == 32) {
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
                        }
                    } else if (lock.getCmdid() == 33) { // 程序事件
                        // Under command id 33 the content comes from proesc and the title from
                        // proecd. Only proecd 2, 3 and 4 give a title, so other codes store a
                        // record with an empty title.
                        if (lock.getProesc() == 0) {
                            content = "事件代码:密码";
                        } else if (lock.getProesc() == 1) {
                            content = "事件代码:无线";
                        } else if (lock.getProesc() == 2) {
                            content = "事件代码:机械钥匙";
                        } else if (lock.getProesc() == 3) {
                            content = "事件代码:卡";
                        } else if (lock.getProesc() == 4) {
                            content = "事件代码:指纹";
                        }

                        if (lock.getProecd() == 2) {
                            title = "添加用户";
                        } else if (lock.getProecd() == 3) {
                            title = "删除用户";
                        } else if (lock.getProecd() == 4) {
                            title = "修改用户";
                        }
                    } else if (lock.getCmdid() == 0) { // 报警信息
                        // Command id 0 maps armcode 0 to 13 to alarm texts. Any other command id
                        // leaves both title and content empty.
                        title = "报警信息";
                        switch (lock.getArmcode()) {
                            case 0:
                                content = "门栓阻塞报警";
                                break;
                            case 1:
                                content = "恢复出厂设置报警";
                                break;
                            case 2:
                                content = "Reserved";
                                break;
                            case 3:
                                content = "电源重启/换电池报警（定义为低电压报警）";
                                break;
                            case 4:
                                content = "尝试开锁次数过多，门锁冻结报警";
                                break;
                            case 5:
                                content = "门锁被撬报警";
                                break;
                            case 6:
                                content = "强行开门锁提醒";
                                break;
                            case 7:
                                content = "暴力撞击门锁报警";
                                break;
                            case 8:
                                content = "门锁内部温度过高报警";
                                break;
                            case 9:
                                content = "用户输入挟持密码报警";
                                break;
                            case 10:
                                content = "钥匙忘记拔提醒";
                                break;
                            case 11:
                                content = "门口有人敲门提醒";
                                break;
                            case 12:
                                content = "门常开1分钟提醒";
                                break;
                            case 13:
                                content = "门内开门提醒";
                                break;
                        }
                    }
                    // The event source comes from opesc 0 to 4 for every command id. Other values
                    // store an empty user type.
                    String userType = "";
                    if (lock.getOpesc() == 0) {
                        userType = "事件源:密码用户";
                    } else if (lock.getOpesc() == 1) {
                        userType = "事件源:远程用户";
                    } else if (lock.getOpesc() == 2) {
                        userType = "事件源:钥匙用户";
                    } else if (lock.getOpesc() == 3) {
                        userType = "事件源:卡用户";
                    } else if (lock.getOpesc() == 4) {
                        userType = "事件源:指纹用户";
                    }

                    // The record is keyed by the lock's id and stamped with the local time from
                    // getStringDate. When save() reports success, the unread tip is shown, and it
                    // stays until the message area is tapped.
                    lockMessage.setMac(lock.getId());
                    lockMessage.setTitle(title);
                    lockMessage.setContent(content);
                    lockMessage.setUserType(userType);
                    lockMessage.setTime(getStringDate());
                    if (lockMessage.save()) {
                        tv_message_tip.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }
    
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_for_lock_v2);
        // The extras are read by the keys "gateway", "device" and "lock". setLockState below reads
        // the lock at once, so the launching intent must carry it.
        gateway = (Gateway) getIntent().getSerializableExtra("gateway");
        device = (Device) getIntent().getSerializableExtra("device");
        lock = (Lock) getIntent().getSerializableExtra("lock");
        
        tv_battery = ((TextView) findViewById(R.id.tv_battery));
        tv_name = findViewById(R.id.tv_name);
        tv_name.setOnClickListener(this);
        ll_setting = findViewById(R.id.ll_setting);
        ll_setting.setOnClickListener(this);
        iv_back = findViewById(R.id.iv_back);
        ll_message = findViewById(R.id.ll_message);
        ll_message.setOnClickListener(this);
        tv_message_tip = findViewById(R.id.tv_message_tip);
        tv_lock_state = ((TextView) findViewById(R.id.tv_lock_state));
        tv_control_lock = ((TextView) findViewById(R.id.tv_control_lock));
        rl_lock = findViewById(R.id.rl_lock);
        rl_lock.setOnClickListener(this);

        // This call has to come after tv_battery, tv_control_lock and tv_lock_state are bound,
        // because setLockState writes to all three.
        setLockState();

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Opens a rename dialog filled with the current name. Input is accepted only when it is 1 to
     * 30 bytes long. Under Android's default UTF-8, "abc" is 3 bytes, while each Chinese character
     * is 3 bytes, so 10 of them (30 bytes) pass and 11 (33 bytes) are rejected.
     */
    private void showEditNameDialog() {
        InputDialog editNameDialog = new InputDialog(this);
        editNameDialog.setTitle(R.string.rename);
        editNameDialog.setContent(String.format(getResources().getString(R.string.rename_device), device.getName()));
        editNameDialog.setEditorHint(R.string.input_new_name);
        editNameDialog.setEditorContent(device.getName());

        editNameDialog.addFinishButton(R.string.done, new InputDialog.InputFinishListener() {
            @Override
            public void onFinish(Dialog dialog, EditText editor, View view) {
                String input = editor.getText().toString();
                if (input.getBytes().length == 0 || input.getBytes().length > 30) {
                    // On invalid length the dialog stays open, so the user can edit again.
                    ToastUtil.showShortToast(LockControlActivity.this, R.string.invalid_name_length);
                } else {
                    // The new name is set only on the in-memory device and shown in the dev_name
                    // view. Nothing here sends it anywhere.
                    device.setName(input);
                    TextView tvName = findViewById(R.id.dev_name);
                    tvName.setText(device.getName());
                    dialog.dismiss();
                }
            }
        });
        editNameDialog.addNegativeButton(R.string.cancel, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
        editNameDialog.setCanceledOnTouchOutside(true);
        editNameDialog.show();
    }


    /**
     * 设置门锁开关状态;
     */
    private void setLockState() {
        // The raw battery value is halved with integer division, so 200 shows "100%" and 151 shows
        // "75%".
        tv_battery.setText(String.valueOf(lock.getBatpt() / 2) + "%");
        // Sta 0, 1 and 3 are locked variants with a "tap to unlock" label, and only sta 2 sets
        // isOpen true with "tap to lock". Any other sta leaves the labels and isOpen unchanged.
        if (lock.getSta() == 0) {
            tv_control_lock.setText("点击开锁");
            tv_lock_state.setText("正常锁门");
            isOpen = false;
        } else if (lock.getSta() == 1) {
            isOpen = false;
            tv_control_lock.setText("点击开锁");
            tv_lock_state.setText("门外反锁");
        } else if (lock.getSta() == 2) {
            isOpen = true;
            tv_control_lock.setText("点击上锁");
            tv_lock_state.setText("门未上锁");
        } else if (lock.getSta() == 3) {
            isOpen = false;
            tv_control_lock.setText("点击开锁");
            tv_lock_state.setText("门内反锁");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_control, menu);
        // Returning true makes the inflated device_control menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_name:
                showEditNameDialog();
                break;

            case R.id.rl_lock:
                // The tap passes the isOpen value from the last drawn state. The labels change
                // only when a later REFRESH_DEVICE event calls setLockState.
                ToastUtil.showToast(this, "点击", Toast.LENGTH_LONG);
                lock.open(isOpen);
                break;

            case R.id.ll_message:
                // Opening the message list counts as reading, so the unread tip is hidden first.
                if (tv_message_tip.getVisibility() == View.VISIBLE) {
                    tv_message_tip.setVisibility(View.GONE);
                }
                LockMessageActivity.startMyActivity(mContext, lock);
                break;

            case R.id.ll_setting:
                // The settings screen gets the current lock and the gateway, not the device.
                Intent intent = new Intent(this, LockSettingActivity.class);
                intent.putExtra("lock", lock);
                intent.putExtra("gateway", gateway);
                startActivity(intent);
                break;
        }
    }

    
    /**
     * 弹窗
     */
    private void showLockDialog() {

        // Builds a notice from the current lock. Here command id 33 reads opecd codes 0 to 6,
        // unlike the LOCK_STATE handler, which reads proesc and proecd. Any unmatched code gives
        // an empty title or content.
        String title = "";
        StringBuffer contentSb = new StringBuffer();
        String content = ""; // 信息
        if (lock.getCmdid() == 32) { // 操作事件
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
            }
        } else if (lock.getCmdid() == 33) { // 程序事件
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
            }
        }

        contentSb.append(content);
        String userType = "";

        // A line break is added only when opesc is a known source, so an unknown source leaves no
        // trailing blank line.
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

        NoticeDialog dialog = new NoticeDialog(this);
        dialog.setTitle(title);
        dialog.setContent(contentSb.toString());
        dialog.addNegativeButton(R.string.cancel, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                // Dismissing the notice also clears the unread tip.
                tv_message_tip.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * 获取年月日，时分秒;
     */
    @SuppressLint("NewApi")
    public String getStringDate() {
        // Builds local time as year, month, day, hour, minute and second with Chinese unit
        // characters. The month gets +1 because Calendar.MONTH is zero-based. Fields are not
        // zero-padded, so 09:05:03 gives "9时5分3秒".
        Calendar calendar = Calendar.getInstance();
        String date = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" +
                calendar.get(Calendar.DAY_OF_MONTH) + "日" + calendar.get(Calendar.HOUR_OF_DAY) + "时" + calendar.get(Calendar.MINUTE) +
                "分" + calendar.get(Calendar.SECOND) + "秒";

        return date;
    }

}
