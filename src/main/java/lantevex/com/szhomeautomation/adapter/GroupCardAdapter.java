/*
 * Binds Group objects to cards in a stacked-card view. Each card shows its position, the group
 * name, visibility, id and member count, and rebuilds one row for each member device. Three
 * buttons per card report EDIT, DEL or CTRL, with the card position, to a single listener set
 * through setSubItemClickListener. When no listener is set, clicks do nothing.
 */
package lantevex.com.szhomeautomation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopeer.cardstack.CardStackView;
import com.loopeer.cardstack.StackAdapter;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.Group;
import lantevex.com.szhomeautomation.model.device.AbsDevice;

public class GroupCardAdapter extends StackAdapter<Group> {
	
	public interface SubItemClickListener{
		/**
		 * type says which card button was pressed; position is the card's index at bind time.
		 */
		void onClick(Type type, View view, int position);
	}
	
	public static enum Type{
		EDIT, DEL, CTRL;
	}
	
	/**
	 * May be null; every click checks it before calling.
	 */
	private SubItemClickListener subItemClickListener ;

	public GroupCardAdapter(Context context) {
		super(context);
	}

	@Override
	public void bindView(Group data, final int position, CardStackView.ViewHolder holder) {
		GroupCardViewHolder h = (GroupCardViewHolder) holder;
		h.onBind(data, position);
		//编辑按钮
		h.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(subItemClickListener != null){
					subItemClickListener.onClick(Type.EDIT, v, position);
				}
			}
		});
		h.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(subItemClickListener != null){
					subItemClickListener.onClick(Type.DEL, v, position);
				}
			}
		});
		
		h.control.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(subItemClickListener != null){
					subItemClickListener.onClick(Type.CTRL, v, position);
				}
			}
		});
	}

	@Override
	protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
		// Inflated against the parent with attachToRoot false, so the XML layout params apply but
		// the card view library still decides where the view goes.
		View view = getLayoutInflater().inflate(R.layout.card_item_group, parent, false);
		return new GroupCardViewHolder(view);
	}
	
	/**
	 * The handlers read this field when clicked, so a new listener takes effect on existing cards
	 * without rebinding.
	 */
	public void setSubItemClickListener(SubItemClickListener subItemClickListener) {
		this.subItemClickListener = subItemClickListener;
	}

	private  class GroupCardViewHolder extends CardStackView.ViewHolder {
		View mLayout;
		
		View mContainerContent;
		TextView title, groupName, visible, count, groupId;
		View edit, delete, control;
		LinearLayout items;

		public GroupCardViewHolder(View view) {
			super(view);
			mLayout = view.findViewById(R.id.frame_list_card_item);
			mContainerContent = view.findViewById(R.id.container_list_content);
			
			title = (TextView) view.findViewById(R.id.text_list_card_title);
			edit = view.findViewById(R.id.detail);
			groupName = (TextView) view.findViewById(R.id.group_name);
			visible = (TextView) view.findViewById(R.id.visible);
			count = (TextView) view.findViewById(R.id.item_count);
			groupId = (TextView) view.findViewById(R.id.group_id);
			items = (LinearLayout) view.findViewById(R.id.items);
			
			delete = view.findViewById(R.id.delete);
			control = view.findViewById(R.id.control);
		}

		@Override
		public void onItemExpand(boolean b) {
			// A collapsed card hides its content with GONE, so it takes no space.
			mContainerContent.setVisibility(b ? View.VISIBLE : View.GONE);
		}

		public void onBind(Group data, int position) {
			
			// The title is the 0-based position: the first card shows "0".
			title.setText(String.valueOf(position));
			groupName.setText(data.getName());
			
			// The holder is reused across binds, so old member rows must go or new ones would be
			// appended after them.
			items.removeAllViews();//清空
			// One inflated row per member device. Row numbers are 0-based, and endpoint 3 shows as
			// "端口 3".
			for (int i = 0; i < data.getDeviceList().size(); i++) {
				View view = getLayoutInflater().inflate(R.layout.list_item_group_item, null);
				AbsDevice absDevice = data.getDeviceList().get(i);
				view.findViewById(R.id.icon).setBackgroundResource(absDevice.getDrawableResId());
				((TextView)view.findViewById(R.id.item)).setText(absDevice.getId());
				((TextView)view.findViewById(R.id.sub_item)).setText("端口 "+String.valueOf(absDevice.getEndpointId()));
				((TextView)view.findViewById(R.id.index)).setText(String.valueOf(i));
				items.addView(view);
			}
			
			visible.setText(data.isVisible()?"Visible":"Invisible");
			// A group with id 5 shows "gid : 5".
			groupId.setText("gid : ".concat(String.valueOf(data.getId())));
			// Member count equals the number of rows just added.
			count.setText(String.valueOf(data.getDeviceList().size()));
		}
	}
}
