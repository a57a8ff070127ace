/*
 * Shows a list of Device entries with one checkbox each, and tracks checked rows by position in a
 * SparseBooleanArray. itemClicked toggles one position, selectAll sets every position, and
 * getSelections walks the positions to collect the checked devices. Selection is keyed by index,
 * not by device, so it only matches the right devices while the list keeps its order and size.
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
import lantevex.com.szhomeautomation.model.Device;

/**
 * 用于匹配添加设备功能
 */
public class AddDeviceAdapter extends BaseAdapter {
    /**
     * Caller's list, read in place; positions in selection refer to indexes in it.
     */
    private List<Device> devices;
    
    //选中列表的结果
    private List<Device> selectedDevs;

    private LayoutInflater inflater;
    /**
     * Row position to checked state; a position never written reads as false.
     */
    private SparseBooleanArray selection;

    public AddDeviceAdapter(Context context, List<Device> devices) {
        inflater = LayoutInflater.from(context);
        selection = new SparseBooleanArray();
        this.devices = devices;
    }

    /**
     * Writes every index from 0 to size-1; on an empty list it only notifies.
     */
    public void selectAll(boolean value) {
        for (int i = 0; i < devices.size(); i++) {
            selection.put(i, value);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true for an empty list, since the loop never runs.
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
     * Does not notify, so visible checkboxes keep their old state until the next redraw.
     */
    public void clearSelections() {
        selection.clear();
    }

    /**
     * One list instance is reused and refilled on every call, so a result a caller kept from an
     * earlier call changes too. Example: with three devices and positions 0 and 2 clicked once, it
     * returns [device 0, device 2].
     */
    public List<Device> getSelections() {
    	if(selectedDevs == null){
    		selectedDevs = new LinkedList<Device>();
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
     * Item被点击后的反馈
     */
    public void itemClicked(int position) {
        // An unset position reads false, so the first click checks the row and a second click
        // unchecks it.
        boolean isChecked = selection.get(position, false);
        selection.put(position, !isChecked);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Device getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        Device device = devices.get(i);
        if (view == null) {
        	view = inflater.inflate(R.layout.list_item_add_device, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        //图标无法加载时使用未知设备图标
        try {
			// Any exception from getting or applying the icon falls back to the unknown-device
			// drawable, so a bad resource id does not break the row.
			holder.icon.setBackgroundResource(device.getDrawableResId());
		} catch (Exception e) {
			holder.icon.setBackgroundResource(R.drawable.unknow_device);
		}
        
        holder.item.setText(device.getName());
        holder.subItem.setText(device.getId());
        // The checkbox is set from selection on every bind, so a recycled row never keeps the
        // previous row's check state.
        holder.checkBox.setChecked(selection.get(i, false));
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
            subItem = (TextView) convertView.findViewById(R.id.sub_item);
            // Made visible once at creation, because every row of this adapter shows the device
            // id.
            subItem.setVisibility(View.VISIBLE);
            checkBox = (SmoothCheckBox) convertView.findViewById(R.id.checkbox);
        }
    }
}
