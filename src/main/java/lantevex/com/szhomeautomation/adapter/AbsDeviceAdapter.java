/*
 * Feeds a caller-supplied list of AbsDevice entries to an Android list view, one row per device in
 * list order. Each row shows the device icon, name, id, a 1-based row number and the endpoint id.
 * setData swaps the list reference and triggers a redraw. getView inflates the row layout only
 * when no recycled view is offered, and caches the child views in a holder kept as the view's tag.
 */
package lantevex.com.szhomeautomation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.device.AbsDevice;

public class AbsDeviceAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Not copied: the adapter reads the caller's list directly, so size and order always follow
	 * whatever the caller holds.
	 */
	private List<AbsDevice> data;
	
	public AbsDeviceAdapter(Context mContext,List<AbsDevice> data) {
		super();
		this.mContext = mContext;
		this.data = data;
	}
	
	/**
	 * Only the reference changes; edits a caller later makes to the same list show up only after
	 * another notify call or redraw.
	 */
	public void setData(List<AbsDevice> data){
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AbsDevice getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across setData or list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_device,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			// A recycled view always carries the holder set when it was first inflated, so no
			// lookups are repeated.
			holder = (ViewHolder)convertView.getTag();
		}
		AbsDevice device = data.get(position);
		holder.icon.setBackgroundResource(device.getDrawableResId());
		holder.item.setText(device.getName());
		holder.subItem.setText(device.getId());
		// Shown number is 1-based: the row at position 0 shows "1", position 4 shows "5".
		holder.counter.setText(String.valueOf(position+1));
		holder.textRight.setText(String.valueOf(device.getEndpointId()));
		return convertView;
	}
	
	private class ViewHolder{
		ImageView icon;
		TextView item, subItem, counter, textRight;
				
		ViewHolder(View convertView){
			icon = (ImageView) convertView.findViewById(R.id.icon);
			item = (TextView) convertView.findViewById(R.id.item);
			subItem = (TextView) convertView.findViewById(R.id.sub_item);
			counter = (TextView) convertView.findViewById(R.id.index);
			textRight = (TextView) convertView.findViewById(R.id.text_right);
		}
	}

}
