/*
 * Lists the messages stored locally for one lock, highest id first, and lets the user swipe a row
 * to delete it after confirming. onCreate reads the lock extra, attaches the adapter and runs
 * findLockMessage. That method queries LitePal's LockMessage table by the lock's id and then
 * either fills the adapter or shows the empty notice. The swipe menu has one delete item, which
 * opens a confirmation dialog. Its delete button removes the row from the database and calls
 * findLockMessage again, so after each deletion the list is reloaded from storage.
 */
package lantevex.com.szhomeautomation.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.litepal.crud.DataSupport;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.adapter.MyBaseAdapter;
import lantevex.com.szhomeautomation.model.LockMessage;
import lantevex.com.szhomeautomation.model.device.Lock;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenu;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenuCreator;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenuItem;
import lantevex.com.szhomeautomation.thirdparty.swipelist.SwipeMenuListView;
import lantevex.com.szhomeautomation.util.Pixel;
import lantevex.com.szhomeautomation.view.NoticeDialog;
import lantevex.com.szhomeautomation.view.WDialog;

/**
 * 功能描述：锁消息
 */
public class LockMessageActivity extends BaseActivity {
    /**
     * Empty override: this screen subscribes to no events.
     */
    @Override
    void registerEvent() {

    }

    @Override
    void unregisterEvent() {

    }

    private Lock lock;
    private ImageView iv_back;
    private SwipeMenuListView lv_message;
    /**
     * Created in onCreate only when a lock extra is present; findLockMessage needs it to be
     * non-null.
     */
    private MessageAdapter messageAdapter = null;
    private TextView tv_null_message;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_message);
        lock = (Lock)getIntent().getSerializableExtra("lock");
        // Without a lock the screen stays on the bare layout: no views are bound, no listeners are
        // set and no query runs.
        if (lock == null){
            return;
        }
        tv_null_message = (TextView)findViewById(R.id.tv_null_message);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_message = (SwipeMenuListView)findViewById(R.id.lv_message);
        // The adapter must exist before findLockMessage runs, because that method clears and
        // refills it.
        messageAdapter = new MessageAdapter(mContext);
        lv_message.setAdapter(messageAdapter);
        // 查找消息
        findLockMessage();

        // Each row gets one 80dp delete item with id 0. The click listener below switches on that
        // id, so any new item needs its own id and case.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem itemD = new SwipeMenuItem(
                        LockMessageActivity.this);
                itemD.setTitle(R.string.delete);
                itemD.setTitleColor(Color.parseColor("#FFFFFF"));
                itemD.setBackground(R.color.md_color_red);
                itemD.setTitleSize(16);
                itemD.setWidth(Pixel.dip2px(LockMessageActivity.this, 80.0F));
                itemD.setId(0);
                menu.addMenuItem(itemD);
            }
        };
        // set creator
        lv_message.setMenuCreator(creator);

        lv_message.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The row position is used to fetch the LockMessage from the adapter; the dialog
                // then captures that object.
                final LockMessage lockMessage = (LockMessage)messageAdapter.getItem(position);
                SwipeMenuItem item = menu.getMenuItem(index);
                switch (item.getId()){
                    case 0:
                        showConfirmDeleteMessageDialog(lockMessage);
                        break;
                }
            }
        });
    }

    /**
     * 显示确认删除
     * @param lockMessage
     */
    private void showConfirmDeleteMessageDialog(final LockMessage lockMessage){
        // The title uses the delete-device string, and the content fills the confirm-to-delete
        // format with the message's title.
        NoticeDialog dialog = new NoticeDialog(this);
        dialog.setTitle(R.string.delete_device);
        dialog.setContent(String.format(getResources().getString(R.string.confirm_to_delete), lockMessage.getTitle()));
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
                // Deletes by primary key, then re-queries so the list and the empty notice match
                // the database.
                DataSupport.delete(LockMessage.class,lockMessage.getId());
                findLockMessage();
            }
        });
        // Tapping outside closes the dialog the same way as Cancel, without deleting.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 查找锁消息
     */
    private void findLockMessage() {
        // The lock's id is matched against the mac column, and "id desc" puts the highest ids
        // first.
        List<LockMessage> lockMessageList = DataSupport.where("mac = ?",lock.getId()).order("id desc").find(LockMessage.class);
        // Clearing first means an empty result leaves no old rows behind the hidden list.
        messageAdapter.clear();
        // After each call exactly one of the two is visible: the empty notice or the list.
        if (lockMessageList == null || lockMessageList.isEmpty()) {
            tv_null_message.setVisibility(View.VISIBLE);
            lv_message.setVisibility(View.GONE);
        } else {
            tv_null_message.setVisibility(View.GONE);
            lv_message.setVisibility(View.VISIBLE);
            messageAdapter.setList(lockMessageList, true);
        }
    }

    /**
     * The lock is passed as a Serializable extra under "lock", the key onCreate reads.
     */
    public static void startMyActivity(Context context, Lock lock){
        Intent intent = new Intent(context,LockMessageActivity.class);
        intent.putExtra("lock", lock);
        context.startActivity(intent);
    }


    /**
     * 消息的适配器
     */
    private class MessageAdapter extends MyBaseAdapter {
        private LayoutInflater layoutInflater;

        public MessageAdapter(Context context) {
            super(context);
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View-holder reuse: a new row is inflated and its four TextViews are cached in its
            // tag. A recycled row reuses the cached holder without any new lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated with a null parent, so layout parameters on the item layout's root are
                // not applied.
                convertView = layoutInflater.inflate(R.layout.item_for_message, null);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tv_userType = (TextView) convertView.findViewById(R.id.tv_userType);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            LockMessage lockMessage = (LockMessage) alObjects.get(position);
            // For a null entry no text is set, so the row keeps whatever text its reused view last
            // showed.
            if (lockMessage != null) {
                viewHolder.tv_title.setText(lockMessage.getTitle());
                viewHolder.tv_content.setText(lockMessage.getContent());
                viewHolder.tv_userType.setText(lockMessage.getUserType());
                viewHolder.tv_time.setText(lockMessage.getTime());
            }
            return convertView;
        }
    }


    /**
     * Holds one row's views so getView can skip findViewById on recycled rows.
     */
    private class ViewHolder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_userType;
        TextView tv_time;
    }
}
