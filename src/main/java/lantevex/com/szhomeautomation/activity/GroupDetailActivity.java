/*
 * Shows one device group of a gateway and lets the user switch it on or off, open a colour control
 * dialog, or edit its members. onCreate reads the gateway and group from Intent extras, starts
 * MQTTService with the gateway's Wi-Fi IP and fills the member list from the group's device list.
 * The on and off buttons go through an HTTP PUT while User reports a login, and through an MQTT
 * command otherwise. When the first member's profile and device IDs hit the motor case in
 * addControlView, a MotorControlView replaces the first operations row and its buttons call the
 * group's motor methods.
 */
package lantevex.com.szhomeautomation.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.adapter.GroupMemberAdapter;
import lantevex.com.szhomeautomation.command.CommandProducer;
import lantevex.com.szhomeautomation.connection.VolleyHelper;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.model.Group;
import lantevex.com.szhomeautomation.model.User;
import lantevex.com.szhomeautomation.model.device.AbsDevice;
import lantevex.com.szhomeautomation.mqtt.MQTTService;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenuListView;
import lantevex.com.szhomeautomation.util.Intersection;
import lantevex.com.szhomeautomation.util.ToastUtil;
import lantevex.com.szhomeautomation.view.GroupControlDialog;
import lantevex.com.szhomeautomation.view.NoticeDialog;
import lantevex.com.szhomeautomation.view.WDialog;
import lantevex.com.szhomeautomation.view.control.MotorControlView;

public class GroupDetailActivity extends BaseActivity {
    /**
     * Both objects come from the "gateway" and "group" extras in onCreate and are handed on
     * unchanged to AddGroupActivity by the add button and the edit menu item.
     */
    private Gateway gateway;
    private Group group;
    /**
     * Shown by default; addControlView hides it in every case except a profile 260 group whose
     * first device ID is neither 514 nor 515.
     */
    @Bind(R.id.op_layout_1)
    LinearLayout op_layout_1;
    @Bind(R.id.operations_layout)
    LinearLayout operations_layout;

    /**
     * Overrides the BaseActivity hook with no work, as this screen subscribes to no events.
     */
    @Override
    void registerEvent() {

    }

    @Override
    void unregisterEvent() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        // Must run before addControlView, which reads op_layout_1 and operations_layout; without
        // it both fields are still null there.
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The "group" extra is dereferenced at once by setTitle and the "gateway" extra by the
        // service intent, so both must be present when this activity is started.
        gateway = (Gateway) getIntent().getSerializableExtra("gateway");
        group = (Group) getIntent().getSerializableExtra("group");
        setTitle(group.getName());
        // The service is started with the gateway's Wi-Fi IP under "host" before any button can
        // take the MQTT path.
        Intent intent=new Intent(mContext, MQTTService.class);
        intent.putExtra("host",gateway.getWifiIp());
        startService(intent);
        SwipeMenuListView mListView = (SwipeMenuListView) findViewById(R.id.group_member_list);
        // The empty view carries the no-member notice and a visible add button, so it is what the
        // user sees when the adapter has no items.
        mListView.setEmptyView(findViewById(R.id.empty_view));
        ((TextView) findViewById(R.id.notice)).setText(R.string.notice_group_no_member);
        findViewById(R.id.button_left).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.button_left)).setText(R.string.click_to_add);
        findViewById(R.id.button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GroupDetailActivity.this, AddGroupActivity.class);
                intent.putExtra("gateway", gateway);
                intent.putExtra("group", group);
                startActivity(intent);              
            }
        });
        GroupMemberAdapter mAdapter = new GroupMemberAdapter(this, group.getDeviceList());
        mListView.setAdapter(mAdapter);
        // Only the first member picks the control view; with a null or empty list addControlView
        // is skipped and op_layout_1 stays visible.
        if(group.getDeviceList()!=null&&group.getDeviceList().size()>0){
        	addControlView(group.getDeviceList().get(0).getProfileId(),group.getDeviceList().get(0).getDeviceId());
        }
        
        findViewById(R.id.open_button).setOnClickListener(new View.OnClickListener() {
           
			@Override
            public void onClick(View v) {
                 // A logged-in tap sends the web body with st {"on": true}; without a login the
                 // same intent goes out as an MQTT group on/off command built from the group id.
                 if(group!=null && group.getMemberSize()>0) {
                     if(User.getInstance().isLogin()){
                    	 groupControlWeb("on",true); 
                     }else{
                         try {
							MQTTService.sendMessage(CommandProducer.setGroupOnOffByMQTT(group.getId(), true));
						} catch (JSONException e) {
							// A JSON failure while building the command is only logged, so nothing
							// is sent and the user gets no message.
							e.printStackTrace();
						}
                     }                       
                 }else{
                     ToastUtil.showShortToast(GroupDetailActivity.this, R.string.notice_group_no_member);
                 }
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
          
			@Override
            public void onClick(View v) {
                if(group!=null && group.getMemberSize()>0) {
                    if(User.getInstance().isLogin()){
                   	 // Off uses the same "on" key as the open button, just with false as its
                   	 // value.
                   	 groupControlWeb("on",false);
                    }else{
                        try {
							MQTTService.sendMessage(CommandProducer.setGroupOnOffByMQTT(group.getId(), false));
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }                        
                }else{
                    ToastUtil.showShortToast(GroupDetailActivity.this, R.string.notice_group_no_member);
                }
            }
        });
        findViewById(R.id.control_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(group!=null && group.getMemberSize()>0) {
                    // The colour dialog opens only when Intersection.isColorLampGroup accepts the
                    // member list; any other group gets a notice that it has no further group
                    // control.
                    if (Intersection.isColorLampGroup(group.getDeviceList())) {
                        showDevControlDialog();
                    }else{
                        showNoticeDialog();
                    }
                }else{
                    ToastUtil.showShortToast(GroupDetailActivity.this, R.string.notice_group_no_member);

                }
            }
        });

    }

    private void showDevControlDialog(){
        // A new dialog is built for each tap and gets the whole group.
        GroupControlDialog groupControlDialog = new GroupControlDialog(GroupDetailActivity.this, group);
        groupControlDialog.show();
    }
    private void showNoticeDialog(){
        NoticeDialog noticeDialog = new NoticeDialog(this);
        noticeDialog.setTitle(R.string.notice);
        noticeDialog.setContent(R.string.notice_no_more_group_control);

        // The neutral button only dismisses, and touching outside also cancels, so the notice has
        // no other effect.
        noticeDialog.addNeutralButton(R.string.confirm, new WDialog.ButtonClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
        noticeDialog.setCanceledOnTouchOutside(true);
        noticeDialog.show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the screen; every item, handled or not, still goes on to the
                // superclass result.
                finish();
                break;
            case R.id.edit_group:
                Intent intent = new Intent(this, AddGroupActivity.class);
                intent.putExtra("group", group);
                intent.putExtra("gateway", gateway);
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds a body {"access_token": <token>, "st": {type: value}} and PUTs it to the groups path
     * plus the group's web id through VolleyHelper. For example groupControlWeb("on", false) sends
     * {"access_token": "...", "st": {"on": false}}. A JSONException is only logged, and in that
     * case no request is made.
     */
    private void groupControlWeb(String type, Object value){
        try {
            JSONObject params = new JSONObject();
            params.put("access_token",User.getInstance().getAccessToken());
            JSONObject st=new JSONObject();
            st.put(type,value);
            params.put("st",st);
            StringBuilder url = new StringBuilder();
              url.append("http://203.0.113.10:1338/api/")
      				.append("groups")
      				.append("/")
      				.append(group.getWebId());
              VolleyHelper.putRequest(GroupDetailActivity.this,url.toString(),params.toString());            
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    // Adds motor controls for curtain-type groups (profile 260, device 514/515)
    private void addControlView(int profileId,int deviceId){
    	// Any profile other than 260 hides op_layout_1 and adds nothing; under 260, device IDs
    	// other than 514 and 515 fall to default and leave the layout untouched.
    	if(profileId==260){
    		switch(deviceId){
	    		case 514:
	    		case 515:

                    // The first operations row is hidden so the motor view added below takes its
                    // place.
                    op_layout_1.setVisibility(View.GONE);
	    			final MotorControlView motorControlView = new MotorControlView(MyApplication.getContext());
	    	        motorControlView.addOpenListener(new View.OnClickListener() {
	    	            @Override
	    	            public void onClick(View view) {
                            group.setGroupMotorUp();
	    	            }
	    	        });
	    	        motorControlView.addCloseListener(new View.OnClickListener() {
	    	            @Override
	    	            public void onClick(View view) {
                            group.setGroupMotorDown();
	    	            }
	    	        });
	    	        motorControlView.addStopListener(new View.OnClickListener() {
	    	            @Override
	    	            public void onClick(View view) {
                            group.setGroupMotorStop();
	    	            }
	    	        });
	    	        // progress starts at -1 and records only user-driven changes (b true), so
	    	        // setProgress calls from code do not count. On release the stored value is
	    	        // sent to the group and pinned on the bar; a drag ending at 40 calls
	    	        // setGroupMotorPercent(40) and shows 40.
	    	        motorControlView.addPercentageListener(new org.adw.library.widgets.discreteseekbar.DiscreteSeekBar.OnProgressChangeListener() {
	    	            int progress = -1;
	    	            @Override
	    	            public void onProgressChanged(org.adw.library.widgets.discreteseekbar.DiscreteSeekBar seekBar, int i, boolean b) {
	    	                if (b) {
	    	                    progress = i;
	    	                }
	    	            }

	    	            @Override
	    	            public void onStartTrackingTouch(org.adw.library.widgets.discreteseekbar.DiscreteSeekBar seekBar) {
	    	            }

	    	            @Override
	    	            public void onStopTrackingTouch(org.adw.library.widgets.discreteseekbar.DiscreteSeekBar seekBar) {
	    	                // Skips the release when the user has not moved the bar since this
	    	                // view was built, so no percentage is sent.
	    	                if (progress >= 0) {
                                group.setGroupMotorPercent(progress);
	    	                    seekBar.setProgress(progress);
	    	                }
	    	            }
	    	        });
	    	        // addControlView runs at most once per onCreate, so one motor view is added at
	    	        // the most.
	    	        operations_layout.addView(motorControlView.getContentView());
	    			break;
	    		default:
	    			break;
    		}
    	}else{
    		op_layout_1.setVisibility(View.GONE);
    	}
    }
}
