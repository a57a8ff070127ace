/*
 * Shows each gateway as a two-line platform list row, name above ZigBee MAC, reading straight from
 * the list it was given rather than a copy.
 */
package lantevex.com.szhomeautomation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lantevex.com.szhomeautomation.model.Gateway;

/**
 * Gateway rows (name, ZigBee MAC). The list is shared with its owner (GatewayListModel), so
 * changes made there show after notifyDataSetChanged, and deleteItem removes from it.
 */
public class GatewayAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Gateway> gateways;

    public GatewayAdapter(Context context, List<Gateway> gateways) {
        this.inflater = LayoutInflater.from(context);
        this.gateways = gateways;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView never calls getItem or getView, which
        // do no null check of their own.
        return gateways == null ? 0 : gateways.size();
    }

    @Override
    public Gateway getItem(int position) {
        return gateways.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so ids shift after deleteItem removes an earlier row.
        return position;
    }

    public void deleteItem(int position) {
        // A null list or an out-of-range position is ignored, so a stale position after the list
        // shrank removes nothing.
        if (gateways != null && position >= 0 && position < gateways.size()) {
            gateways.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Passing parent with attachToRoot false applies its layout params while leaving
            // attachment to the ListView.
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Gateway gateway = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(gateway.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(gateway.getZigbeeMac());
        return view;
    }
}
