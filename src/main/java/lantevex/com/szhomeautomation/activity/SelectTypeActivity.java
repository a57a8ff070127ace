/*
 * Lets the user pick one part of a strategy condition: a device attribute, a comparison operator
 * or a threshold value. The chosen item is placed in the result intent and the screen finishes.
 * The "type" extra picks the step: "attr" derives attributes from the device id, "condition"
 * derives operators from the attribute extra, and "value" derives candidate values from the device
 * id, attribute and operator extras. Each step clears its own list, binds it to the single
 * ListView and installs a click listener that reads the list by position. Typed values go through
 * the input row and the confirm button in onClick instead.
 */
package lantevex.com.szhomeautomation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.Strategy;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.model.device.DeviceAttrCmdValueBean;
import lantevex.com.szhomeautomation.util.ToastUtil;

public class SelectTypeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate before init runs; the adapters inflate rows with it and every result
     * Intent is built with it.
     */
    private Context mContext = null;
    private Gateway gateway = null;
    private AbsDevice device = null;
    private ListView lv_select_type = null;
    /**
     * Expected to be "attr", "condition" or "value"; any other value, or a missing extra, builds
     * nothing and leaves the list empty.
     */
    private String type;
    private EditText et_editor;
    private RelativeLayout rl_input;
    private Button btn_sure;
    /**
     * Each of these three lists backs exactly one step and is cleared when that step starts, so a
     * second call does not append duplicates.
     */
    private List<Strategy.AttributeType> attrList = new ArrayList<>();
    private List<Strategy.OperatorType> opList = new ArrayList<>();
    private List<DeviceAttrCmdValueBean> valueList = new ArrayList<>();
    /**
     * These fields are filled only from intent extras; the click listeners declare locals of the
     * same names, so tapping a row never writes back to them.
     */
    private Strategy.AttributeType mSelectedAttr = null;
    private Strategy.OperatorType mSelectedOp = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide lv_select_type, et_editor, rl_input and btn_sure, because init
        // looks all four up and uses them without null checks.
        setContentView(R.layout.activity_select_type);
        mContext = this;
        init();
    }

    private void init() {
        // The action bar can be absent depending on the theme, so it is checked before the back
        // arrow and title are set.
        if (getSupportActionBar() != null) {
            //show back icon
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.str_select_type);
        }
        lv_select_type = (ListView) findViewById(R.id.lv_select_type);
        et_editor = (EditText) findViewById(R.id.et_editor);
        rl_input = (RelativeLayout) findViewById(R.id.rl_input);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        // A missing extra yields null; the attribute step tolerates that, but the value step calls
        // getDeviceId directly, so "value" requires a device.
        device = (AbsDevice) getIntent().getSerializableExtra("device");
        gateway = (Gateway) getIntent().getSerializableExtra("gateway");

        type = getIntent().getStringExtra("type");

        // The literal is compared first so that a null type falls through every branch instead of
        // throwing.
        if ("attr".equals(type)) {
            showSelectedAttrPopwindow();
        } else if ("condition".equals(type)) {
            // The operator step switches on this enum, so a missing "mSelectedAttr" extra would
            // throw a NullPointerException there.
            mSelectedAttr = (Strategy.AttributeType) getIntent().getSerializableExtra("mSelectedAttr");
            showSelectedOpPopwindow();
        } else if ("value".equals(type)) {

            // Both extras are needed: a null operator skips value building, and the attribute
            // selects the value set.
            mSelectedOp = (Strategy.OperatorType) getIntent().getSerializableExtra("mSelectedOp");

            mSelectedAttr = (Strategy.AttributeType) getIntent().getSerializableExtra("mSelectedAttr");

            showSelectedValuePopwindow();
        }
    }


    /**
     * Maps the device id to a single attribute, so the list always has one row. For example, id
     * 262 falls in the ILLUMINATION group. An id outside every group shows a toast and returns
     * before any adapter is set. A null device shows nothing and no toast.
     */
    private void showSelectedAttrPopwindow() {
        attrList.clear();
        if (null != device) {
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
                    attrList.add(Strategy.AttributeType.SWITCH);
                    break;
                case 12:
                case 262:
                    attrList.add(Strategy.AttributeType.ILLUMINATION);
                    break;
                case 514:
                case 515:
                    attrList.add(Strategy.AttributeType.CONTROL);
                    break;
                case 1026:
                case 1027:
                    attrList.add(Strategy.AttributeType.STATUS);
                    break;
                default:
                    ToastUtil.showShortToast(mContext, R.string.no_operational_attribute);
                    return;
            }
            // The adapter copies attrList; the listener below reads attrList, and both stay in
            // step because nothing changes attrList afterwards.
            AttrListAdapter attrAdapter = new AttrListAdapter(attrList);
            lv_select_type.setAdapter(attrAdapter);
            lv_select_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Strategy.AttributeType mSelectedAttr = attrList.get(position);
                    if (null != mSelectedAttr) {
                        // The attribute is returned under the key "name", unlike the other steps,
                        // which use their own field names as keys.
                        setResult(RESULT_OK, new Intent(mContext, AddConditionsActivity.class).putExtra("name", mSelectedAttr));
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Keeps its own copy of the items rather than the caller's list, so clearing the source list
     * later does not change what is displayed.
     */
    private class AttrListAdapter extends BaseAdapter {
        List<Strategy.AttributeType> data = new ArrayList<Strategy.AttributeType>();

        public AttrListAdapter(List<Strategy.AttributeType> l) {
            if (l != null) {
                setData(l);
            }
        }

        /**
         * Replaces the copy and asks the ListView to redraw; a null list is ignored and the
         * current rows stay.
         */
        public void setDataAndNotifyChanged(List<Strategy.AttributeType> l) {
            if (l != null) {
                setData(l);
                notifyDataSetChanged();
            }
        }

        /**
         * Clears first so repeated calls replace the rows instead of appending to them.
         */
        private void setData(List<Strategy.AttributeType> l) {
            data.clear();
            for (Strategy.AttributeType da : l) {
                data.add(da);
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Strategy.AttributeType getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each visible row
            // is a fresh single-TextView layout.
            View view = View.inflate(mContext, R.layout.item_for_single_textview, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText((data.get(position)).getAttributeName());
            return view;
        }
    }

    /**
     * 获取运算符并且展示
     */
    private void showSelectedOpPopwindow() {
        // Operators depend only on the attribute. BRIGHTNESS and ILLUMINATION get three rows: less
        // than, equal and greater than. SWITCH, STATUS and CONTROL get EQUAL only. Any other
        // attribute leaves the list empty, but the adapter is still set.
        opList.clear();
        switch (mSelectedAttr) {
            case SWITCH:
                opList.add(Strategy.OperatorType.EQUAL);
                break;
            case BRIGHTNESS:
            case ILLUMINATION:
                opList.add(Strategy.OperatorType.LESS_THAN);
                opList.add(Strategy.OperatorType.EQUAL);
                opList.add(Strategy.OperatorType.GRATE_THAN);
                break;
            case STATUS:
                opList.add(Strategy.OperatorType.EQUAL);
                break;
            case CONTROL:
                opList.add(Strategy.OperatorType.EQUAL);
                break;
            default:
                break;
        }
        OperatorAdapter attrAdapter = new OperatorAdapter(opList);
        lv_select_type.setAdapter(attrAdapter);
        lv_select_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Strategy.OperatorType mSelectedOp = opList.get(position);
                if (null != mSelectedOp) {
                    // The operator is returned under "mSelectedOp", the same key the value step
                    // later reads from its own intent.
                    setResult(RESULT_OK, new Intent(mContext, AddConditionsActivity.class).putExtra("mSelectedOp", mSelectedOp));
                    finish();
                }
            }
        });
    }

    /**
     * Holds a reference to opList itself rather than a copy, so the rows shown and the positions
     * the listener reads come from one list.
     */
    private class OperatorAdapter extends BaseAdapter {
        List<Strategy.OperatorType> data;

        public OperatorAdapter(List<Strategy.OperatorType> l) {
            data = l;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Strategy.OperatorType getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, R.layout.item_for_single_textview, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText((data.get(position)).getName());
            return view;
        }
    }

    /**
     * 获取临界值
     */
    private void showSelectedValuePopwindow() {
        // Values depend on both the device id and the attribute. Only matched pairs set an
        // adapter; any other pair leaves the ListView as it was. For example, device 514 with
        // CONTROL gives three rows, in the order 开=1, 关=0 and 停=2.
        valueList.clear();
        if (null != mSelectedOp) {
            // Dereferenced without a null check, so this step needs the "device" extra to be
            // present.
            int deviceId = device.getDeviceId();
            switch (deviceId) {
                case 0:
                case 4:
                case 9:
                case 259:
                case 255:
                case 256:
                case 257:
                case 258:
                case 512:
                case 528:
                case 544:

                    // Only SWITCH produces rows here: two beans carrying the boolean values false
                    // and true, listed in that order.
                    switch (mSelectedAttr) {
                        case SWITCH:
                            valueList.add(new DeviceAttrCmdValueBean("关", Strategy.AttributeType.SWITCH.getAttributeType(), false));
                            valueList.add(new DeviceAttrCmdValueBean("开", Strategy.AttributeType.SWITCH.getAttributeType(), true));
                            ValueAdapter valueAdapter = new ValueAdapter(valueList);
                            lv_select_type.setAdapter(valueAdapter);
                            lv_select_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    DeviceAttrCmdValueBean mSelectedValue = valueList.get(position);
                                    if (null != mSelectedValue) {
                                        setResult(RESULT_OK, new Intent(mContext, AddConditionsActivity.class).putExtra("mSelectedValue", mSelectedValue));
                                        finish();
                                    }
                                }
                            });

                            break;

                        default:
                            break;
                    }

                    break;
                // The rows, adapter and listener built here are the same as in the group above;
                // only the device ids differ. ILLUMINATION is typed in the input row instead.
                case 12:
                case 81:
                case 262:
                    switch (mSelectedAttr) {
                        case SWITCH:
                            valueList.add(new DeviceAttrCmdValueBean("关", Strategy.AttributeType.SWITCH.getAttributeType(), false));
                            valueList.add(new DeviceAttrCmdValueBean("开", Strategy.AttributeType.SWITCH.getAttributeType(), true));
                            ValueAdapter valueAdapter = new ValueAdapter(valueList);
                            lv_select_type.setAdapter(valueAdapter);
                            lv_select_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    DeviceAttrCmdValueBean mSelectedValue = valueList.get(position);
                                    if (null != mSelectedValue) {
                                        setResult(RESULT_OK, new Intent(mContext, AddConditionsActivity.class).putExtra("mSelectedValue", mSelectedValue));
                                        finish();
                                    }
                                }
                            });

                            break;
                        case ILLUMINATION:
                            rl_input.setVisibility(View.VISIBLE);
                            lv_select_type.setVisibility(View.GONE);
                            break;

                        default:
                            break;
                    }

                    break;
                case 514:
                case 515:
                    // CONTROL values are ints rather than booleans; any other attribute for these
                    // ids shows nothing.
                    if (mSelectedAttr == Strategy.AttributeType.CONTROL) {
                        DeviceAttrCmdValueBean openValue = new DeviceAttrCmdValueBean("开", Strategy.AttributeType.CONTROL.getAttributeType(), 1);
                        DeviceAttrCmdValueBean closeValue = new DeviceAttrCmdValueBean("关", Strategy.AttributeType.CONTROL.getAttributeType(), 0);
                        DeviceAttrCmdValueBean stopValue = new DeviceAttrCmdValueBean("停", Strategy.AttributeType.CONTROL.getAttributeType(), 2);
                        valueList.add(openValue);
                        valueList.add(closeValue);
                        valueList.add(stopValue);
                        ValueAdapter valueAdapter = new ValueAdapter(valueList);
                        lv_select_type.setAdapter(valueAdapter);
                        lv_select_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                DeviceAttrCmdValueBean mSelectedValue = valueList.get(position);
                                if (null != mSelectedValue) {
                                    setResult(RESULT_OK, new Intent(mContext, AddConditionsActivity.class).putExtra("mSelectedValue", mSelectedValue));
                                    finish();
                                }
                            }
                        });
                    }

                    break;
                // These ids get no list. The ListView is hidden and the input row is shown, so the
                // user types the value and confirms it through btn_sure in onClick.
                case 1026:
                case 1027:
                    switch (mSelectedAttr){
                        case STATUS:
                            rl_input.setVisibility(View.VISIBLE);
                            lv_select_type.setVisibility(View.GONE);
                            if (null != device) {
                                // The loop runs i from 0 through 33, adding one bean per number
                                // with the number as both its label and its value.
                                for (int i = 0; i < 0x22; i++) {
                                    valueList.add(new DeviceAttrCmdValueBean(String.valueOf(i), Strategy.AttributeType.STATUS.getAttributeType(), i));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;


                default:
                    break;
            }
        }
    }

    /**
     * Like OperatorAdapter, it reads the caller's list directly; each row shows the bean's name,
     * for example 开 or 关.
     */
    private class ValueAdapter extends BaseAdapter {
        List<DeviceAttrCmdValueBean> data;

        public ValueAdapter(List<DeviceAttrCmdValueBean> l) {
            data = l;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public DeviceAttrCmdValueBean getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, R.layout.item_for_single_textview, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText((data.get(position)).getName());
            return view;
        }
    }


    /**
     * Overrides of BaseActivity hooks; this screen subscribes to no events, so both bodies are
     * empty.
     */
    @Override
    void registerEvent() {

    }

    @Override
    void unregisterEvent() {

    }

    /**
     * btn_sure is the only view registered with this listener in init.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                //临界值
                String inputNumber = et_editor.getText().toString();
                // Blank or whitespace-only input shows a toast and keeps the screen open.
                // Otherwise the untrimmed text is used as typed, so " 25" stays " 25".
                if (inputNumber.trim().isEmpty()) {
                    ToastUtil.showShortToast(mContext, R.string.please_input_correct_value);
                    return;
                }
                // The typed text serves as both the bean's name and its value, and the bean is
                // tagged with the ILLUMINATION attribute type.
                DeviceAttrCmdValueBean mSelectedValue = new DeviceAttrCmdValueBean(inputNumber, Strategy.AttributeType.ILLUMINATION.getAttributeType(), inputNumber);
                setResult(RESULT_OK, new Intent(mContext, AddConditionsActivity.class).putExtra("mSelectedValue", mSelectedValue));
                finish();
                break;
            case R.id.tv_condition:
                // Starts the conditions screen as a new activity rather than returning a result,
                // then closes this one.
                Intent intent = new Intent(mContext, AddConditionsActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.group, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            //the home action bar item
            case android.R.id.home:
                //back to the previous activity
                finish();
                result = true;
                break;
            default:
                // Other items fall through to the base class, which decides whether each one was
                // handled.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
