/*
 * Backs the member picker used when creating a group. It lists AbsDevice entries with a checkbox
 * each and tracks checked rows by position in a SparseBooleanArray. Rows show the device id and
 * endpoint. Toggling, select-all and collection of checked devices work by index, so updateData
 * must clear the selection whenever the list changes. getSelectedCount and getSelections rebuild
 * the result from the selection on every call.
 */
package lantevex.com.szhomeautomation.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mixiaoxiao.smoothcompoundbutton.SmoothCheckBox;

import java.util.LinkedList;
import java.util.List;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.device.AbsDevice;

/**
 * 用于创建分组的成员选择列表
 */
public class AddGroupMemberAdapter extends BaseAdapter {
        
    //原始所有设备的集合
    private List<AbsDevice> devices;
    
    //选中列表的结果
    private List<AbsDevice> selectedDevs;

    private LayoutInflater inflater;
    /**
     * Row position to checked state; positions never written read as false.
     */
    private SparseBooleanArray selection;

    public AddGroupMemberAdapter(Context context, List<AbsDevice> devices) {
        inflater = LayoutInflater.from(context);
        selection = new SparseBooleanArray();
        this.devices = devices;
    }
    
    /**
     * The reset is needed because checks are keyed by position; without it, old positions would
     * mark different devices in the new list. A list returned earlier by getSelections is emptied
     * too.
     */
    public void updateData(List<AbsDevice> devices){
    	this.devices = devices;
    	selection.clear();  //清除用户的点击动作
    	if(selectedDevs != null){
    		selectedDevs.clear();
    	}
    	notifyDataSetChanged();
    }

    /**
     * Marks or clears every index from 0 to size-1, then redraws.
     */
    public void selectAll(boolean value) {
        for (int i = 0; i < devices.size(); i++) {
            selection.put(i, value);
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list counts as all selected, because the loop never runs.
     */
    public boolean isAllSelected() {
        for (int i = 0; i < devices.size(); i++) {
            if (!selection.get(i, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does not notify, so visible rows keep their checkboxes until the next redraw.
     */
    public void clearSelections() {
        selection.clear();
    }

    /**
     * The same list instance is cleared and refilled each call. With devices [a, b, c] and only
     * position 1 toggled on, it returns [b].
     */
    public List<AbsDevice> getSelections() {
    	if(selectedDevs == null){
    		selectedDevs = new LinkedList<AbsDevice>();
    	}
    	selectedDevs.clear();
        for (int i = 0; i < devices.size(); i++) {
        	boolean isSelected = selection.get(i, false);
        	if(isSelected){
        	    selectedDevs.add(devices.get(i));
        	}
		}
        return selectedDevs;
    }
    
    /**
     * Rebuilds the whole selection list to count it, so it costs one walk over all devices and
     * overwrites the shared result list.
     */
    public int getSelectedCount(){
    	return getSelections().size();
    }

    /**
     * Item被点击后的反馈
     */
    public void itemClicked(int position) {
        // First click on a position checks it; the next click unchecks it.
        boolean isChecked = selection.get(position, false);
        selection.put(position, !isChecked);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public AbsDevice getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        AbsDevice device = devices.get(position);
        if (view == null) {
        	view = inflater.inflate(R.layout.list_item_add_device, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        //图标无法加载时使用未知设备图标
        try {
        	// Any exception while getting or applying the icon falls back to the unknown-device
        	// drawable.
        	holder.icon.setBackgroundResource(device.getDrawableResId());
        } catch (Exception e) {
        	holder.icon.setBackgroundResource(R.drawable.unknow_device);
        }
        
        //显示设备ID与端口
        holder.item.setText(device.getId());
        // Endpoint 1 shows as "端口:1".
        holder.subItem.setText("端口:"+device.getEndpointId());
        // Made visible on every bind, because the holder looks up sub_item_2, which this adapter
        // always shows.
        holder.subItem.setVisibility(View.VISIBLE);
        
        holder.checkBox.setChecked(selection.get(position, false));
        return view;
    }
    
    private class ViewHolder {
        ImageView icon;
        TextView item;
        TextView subItem;
        SmoothCheckBox checkBox;

        ViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.icon);
            item = (TextView) convertView.findViewById(R.id.item);
            // Uses sub_item_2 from the shared row layout, not sub_item.
            subItem = (TextView) convertView.findViewById(R.id.sub_item_2);
            checkBox = (SmoothCheckBox) convertView.findViewById(R.id.checkbox);
        }
    }

   

}
