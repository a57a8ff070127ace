/*
 * Lets the user choose whether a strategy action targets a device, a scene or a group, and returns
 * that choice to the caller. init loads the row labels from a string-array resource and wraps each
 * one in a DeviceAttrCmdValueBean so AttrListAdapter can show it. The tapped row's position is
 * mapped to a Strategy.TargetType and sent back under the "mTargetType" extra.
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
import lantevex.com.szhomeautomation.model.Strategy;
import lantevex.com.szhomeautomation.model.device.DeviceAttrCmdValueBean;

/**
 * Description:选择动作的目标类型。
 */

public class SelectCategoryActivity extends BaseActivity
{
    private ListView lv_category;
    /**
     * Only assigned in the click listener; a position above 2 leaves it unchanged, which is null
     * on the first tap.
     */
    private Strategy.TargetType mTargetType;

    @Override
    void registerEvent()
    {

    }

    @Override
    void unregisterEvent()
    {

    }

    private Context mContext = null;
    private List<DeviceAttrCmdValueBean> typeList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcategory);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.str_select_category);
        }
        mContext = this;
        init();
    }

    private void init()
    {
        lv_category = (ListView) findViewById(R.id.lv_category);

        String[] typeArray = getResources().getStringArray(R.array.timing_mode_device_type);
        for (int i = 0; i < typeArray.length; i++) {
            // Each label is paired with its index as a string for both other fields, so the third
            // entry becomes (label, "2", "2"). Later code reads only the row position.
            typeList.add(new DeviceAttrCmdValueBean(typeArray[i], i + "", i + ""));
        }
        AttrListAdapter typeAdapter = new AttrListAdapter(mContext, typeList);
        lv_category.setAdapter(typeAdapter);
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The mapping depends on the order of the resource array: position 0 is DEVICE, 1
                // is SCENE and 2 is GROUP. Reordering the array changes what each row returns.
                if (position == 0) {
                    mTargetType = Strategy.TargetType.DEVICE;
                } else if (position == 1) {
                    mTargetType = Strategy.TargetType.SCENE;
                } else if (position == 2) {
                    mTargetType = Strategy.TargetType.GROUP;
                }
                // The result is always sent and the screen always closes, even if mTargetType is
                // still null.
                setResult(RESULT_OK, new Intent(mContext, AddActionActivity.class).putExtra("mTargetType", mTargetType));
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group, menu);
        // Returns true directly, so the menu is shown without calling the superclass.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // Up closes the screen without a result, so the caller gets RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
