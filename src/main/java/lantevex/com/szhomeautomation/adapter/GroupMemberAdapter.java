/*
 * Lists the devices of a group from the caller's list of AbsDevice, reusing rows through a
 * ViewHolder stored in each view's tag. Each row shows the device's drawable as the icon
 * background, its id as the main text, its endpoint id after a label, and a 1-based index.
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

public class GroupMemberAdapter extends BaseAdapter {

    private List<AbsDevice> members;
    private LayoutInflater inflater;

    public GroupMemberAdapter(Context context, List<AbsDevice> devices) {
        inflater = LayoutInflater.from(context);
        this.members = devices;

    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public AbsDevice getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not tied to a particular device.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // Inflates and caches a holder only when no recycled view is given; a recycled view
        // already carries its holder in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_group_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AbsDevice device = members.get(i);
        // The icon comes from a resource id supplied by each device, so rows can show different
        // drawables.
        holder.icon.setBackgroundResource(device.getDrawableResId());
        holder.item.setText(device.getId());
        holder.subItem.setText("端口:".concat(String.valueOf(device.getEndpointId())));
        // The index is the position plus one, so the first row reads 1.
        holder.index.setText(String.valueOf(i + 1));

        return view;
    }

    private class ViewHolder {
        ImageView icon;
        TextView item;
        TextView subItem;
        TextView subItem2;
        TextView index;

        ViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.icon);
            item = (TextView) v.findViewById(R.id.item);
            subItem = (TextView) v.findViewById(R.id.sub_item);
            subItem2 = (TextView) v.findViewById(R.id.sub_item_2);
            index = (TextView) v.findViewById(R.id.index);
        }
    }
}
