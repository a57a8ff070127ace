/*
 * Lists Device objects held in alObjects, a collection inherited from MyBaseAdapter. Each row
 * shows the icon, name, id, a 1-based row number and the device's unitSize in the right-hand
 * column. The row layout is inflated only when no recycled view is given, and its child views are
 * cached in a holder stored as the view's tag.
 */
package lantevex.com.szhomeautomation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.Device;

public class DeviceListAdapter extends MyBaseAdapter {
	private LayoutInflater inflater;
	
	public DeviceListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }
	
	@Override
    public int getCount() {
        // Count comes straight from the inherited collection, so adding or removing there needs a
        // notify for the list to follow.
        return alObjects.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.list_item_device, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        // Every entry must be a Device, or this cast throws ClassCastException.
        Device device = (Device) alObjects.get(position);
        // A null entry leaves the row's views as they were.
        if(device!=null){
            holder.icon.setBackgroundResource(device.getDrawableResId());
            holder.item.setText(device.getName());
            holder.subItem.setText(device.getId());
            // 1-based: position 0 shows "1".
            holder.counter.setText(String.valueOf(position+1));
            // Right column shows the count from unitSize, not an id.
            holder.textRight.setText(String.valueOf(device.unitSize()));
        }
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
