/*
 * Builds the list of actions a strategy step can run on the chosen target and hands the picked one
 * back to the caller. init reads the target type and device from the launching Intent.
 * getAttribute then fills attrList based on the target type and, for devices and groups, on
 * numeric device IDs. It binds that list to the ListView through AttrListAdapter. Tapping a row
 * returns RESULT_OK with the chosen DeviceAttrCmdValueBean under the "attr" extra and closes the
 * screen. The launcher must pass "mTargetType", plus "device" for DEVICE targets or "group" for
 * GROUP targets.
 */
package lantevex.com.szhomeautomation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.adapter.AttrListAdapter;
import lantevex.com.szhomeautomation.model.Group;
import lantevex.com.szhomeautomation.model.Strategy;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.model.device.DeviceAttrCmdValueBean;
import lantevex.com.szhomeautomation.util.ToastUtil;

/**
 * Description:选择动作要执行的属性。
 */

public class SelectAttrActivity extends BaseActivity
{
    /**
     * Read from the "mTargetType" extra; it picks which branch of getAttribute builds the rows.
     */
    private Strategy.TargetType mTargetType = null;
    /**
     * Only read in the DEVICE branch of getAttribute, so other target types need not supply it.
     */
    private AbsDevice device = null;
    /**
     * Rows offered to the user; cleared and rebuilt on each getAttribute call and passed to the
     * adapter as this same list.
     */
    private List<DeviceAttrCmdValueBean> attrList = new ArrayList<>();
    private ListView lv_device = null;

    @Override
    void registerEvent()
    {

    }

    @Override
    void unregisterEvent()
    {

    }

    /**
     * Set to this activity in onCreate before init runs, because the toast, the adapter and the
     * result Intent in getAttribute all use it.
     */
    private Context mContext = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectattr);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.str_select_attr);
        }
        mContext = this;
        init();
    }

    private void init()
    {
        // Both extras are cast straight to their types; an extra that was not supplied comes back
        // as null.
        mTargetType = (Strategy.TargetType) getIntent().getSerializableExtra("mTargetType");
        device = (AbsDevice) getIntent().getSerializableExtra("device");
        // lv_device must be looked up before getAttribute runs, since that method binds the
        // adapter and click listener to it.
        lv_device = (ListView) findViewById(R.id.lv_device);

        getAttribute();
    }

    private void getAttribute()
    {
        attrList.clear();

        switch (mTargetType) {
            case DEVICE:
                // Every device ID listed here gets the same two SWITCH rows, with boolean true for
                // the first row and false for the second.
                switch (device.getDeviceId()) {
                    case 0:
                    case 4:
                    case 9:
                    case 81:
                    case 255:
                    case 256:
                    case 257:
                    case 258:
                    case 259:
                    case 512:
                    case 528:
                    case 544:
                    case 1026:
                    case 1027:
                        DeviceAttrCmdValueBean openAttr = new DeviceAttrCmdValueBean("开", Strategy.AttributeType.SWITCH.getAttributeType(), true);
                        DeviceAttrCmdValueBean closeAttr = new DeviceAttrCmdValueBean("关", Strategy.AttributeType.SWITCH.getAttributeType(), false);
                        attrList.add(openAttr);
                        attrList.add(closeAttr);
                        break;
                    // 514 and 515 get three CONTROL rows with integer values: 1 for the first row,
                    // 0 for the second and 2 for the third.
                    case 514:
                    case 515:
                        openAttr = new DeviceAttrCmdValueBean("开", Strategy.AttributeType.CONTROL.getAttributeType(), 1);
                        closeAttr = new DeviceAttrCmdValueBean("关", Strategy.AttributeType.CONTROL.getAttributeType(), 0);
                        DeviceAttrCmdValueBean stopAttr = new DeviceAttrCmdValueBean("停", Strategy.AttributeType.CONTROL.getAttributeType(), 2);
                        attrList.add(openAttr);
                        attrList.add(closeAttr);
                        attrList.add(stopAttr);
                        break;
                    // Any other ID shows a toast and returns before the adapter is set, so the
                    // list shows no rows and has no click listener.
                    default:
                        ToastUtil.showShortToast(mContext, R.string.no_operational_attribute);
                        return;
                }
                break;
            case GROUP:
                // The group is read here rather than in init. Its first device stands for the
                // whole group, so only that device's profile and device IDs decide the rows.
                Group group = (Group) getIntent().getSerializableExtra("group");
                if (group != null && group.getDeviceList() != null && group.getDeviceList().size() > 0) {
                    // Profile IDs 260 and 0xC05E (the colour lamps 512, 528 and 544) have a case.
                    // For any other profile, or for a null or empty group, attrList stays empty
                    // and an empty list is bound below.
                    switch (group.getDeviceList().get(0).getProfileId()) {
                        case 0xC05E:
                        case 260:
                            switch (group.getDeviceList().get(0).getDeviceId()) {
                                case 0:
                                case 4:
                                case 9:
                                case 81:
                                case 255:
                                case 256:
                                case 257:
                                case 258:
                                case 259:
                                case 512:
                                case 528:
                                case 544:
                                case 1026:
                                case 1027:
                                    DeviceAttrCmdValueBean openAttr = new DeviceAttrCmdValueBean("开", Strategy.AttributeType.SWITCH.getAttributeType(), true);
                                    DeviceAttrCmdValueBean closeAttr = new DeviceAttrCmdValueBean("关", Strategy.AttributeType.SWITCH.getAttributeType(), false);
                                    attrList.add(openAttr);
                                    attrList.add(closeAttr);
                                    break;
                                // For 514 in a group the CONTROL values are 0, 1, 2 in row order,
                                // while 515 below uses 1, 0, 2, the same values the single-device
                                // branch uses.
                                case 514:
                                    openAttr = new DeviceAttrCmdValueBean("打开", Strategy.AttributeType.CONTROL.getAttributeType(), 0);
                                    DeviceAttrCmdValueBean retractAttr = new DeviceAttrCmdValueBean("收起", Strategy.AttributeType.CONTROL.getAttributeType(), 1);
                                    DeviceAttrCmdValueBean stopAttr = new DeviceAttrCmdValueBean("停止", Strategy.AttributeType.CONTROL.getAttributeType(), 2);
                                    attrList.add(openAttr);
                                    attrList.add(retractAttr);
                                    attrList.add(stopAttr);
                                    break;
                                case 515:
                                    openAttr = new DeviceAttrCmdValueBean("开", Strategy.AttributeType.CONTROL.getAttributeType(), 1);
                                    closeAttr = new DeviceAttrCmdValueBean("关", Strategy.AttributeType.CONTROL.getAttributeType(), 0);
                                    stopAttr = new DeviceAttrCmdValueBean("停", Strategy.AttributeType.CONTROL.getAttributeType(), 2);
                                    attrList.add(openAttr);
                                    attrList.add(closeAttr);
                                    attrList.add(stopAttr);
                                    break;
                                default:
                                    ToastUtil.showShortToast(mContext, R.string.no_operational_attribute);
                                    return;
                            }
                            break;
                    }
                }
                break;
            // Scenes always get exactly one row, with the string value "recall" under the SCENE
            // attribute type.
            case SCENE:
                DeviceAttrCmdValueBean sceneAttr = new DeviceAttrCmdValueBean("激活", Strategy.AttributeType.SCENE.getAttributeType(), "recall");
                attrList.add(sceneAttr);
                break;
        }

        // Reached by every branch except the two early returns, including when attrList ends up
        // empty.
        AttrListAdapter attrAdapter = new AttrListAdapter(mContext, attrList);
        lv_device.setAdapter(attrAdapter);
        lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The cast assumes AttrListAdapter returns the DeviceAttrCmdValueBean at that
                // position; a null item is ignored and the screen stays open.
                DeviceAttrCmdValueBean deviceAttrCmdValueBean = (DeviceAttrCmdValueBean) lv_device.getItemAtPosition(position);
                if (deviceAttrCmdValueBean != null) {
                    // The caller receives this Intent in onActivityResult and reads the chosen
                    // bean from the "attr" extra.
                    setResult(RESULT_OK, new Intent(mContext, AddActionActivity.class).putExtra("attr", deviceAttrCmdValueBean));
                    finish();
                }
            }
        });
    }

    /**
     * Inflates the shared group menu; unlike SelectCategoryActivity, this returns the superclass
     * result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate arrives as android.R.id.home and closes the screen
            // without setResult, so the caller gets RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
