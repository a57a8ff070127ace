/*
 * Shows gateways with a check box each and records which are checked in a SparseBooleanArray keyed
 * by row position, so a selection belongs to a position, not to a gateway object. itemClicked
 * toggles one position, selectAll sets every position, and getSelections walks the current list to
 * gather the checked gateways into one reused list. updateData swaps in a new list and drops all
 * selections, because old positions no longer match. getView reads the same array to set each
 * row's box.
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
import lantevex.com.szhomeautomation.model.Gateway;

public class RegisterGatewayAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Missing keys read as false, so a position that was never touched counts as unchecked.
     */
    private SparseBooleanArray selection;

    private List<Gateway> gateways;
    /**
     * Reused across getSelections calls: each call clears and refills the same list, so a caller
     * that keeps a result should copy it.
     */
    private List<Gateway> selectedGateways;

    public RegisterGatewayAdapter(Context context, List<Gateway> gateways) {
        inflater = LayoutInflater.from(context);
        selection = new SparseBooleanArray();

        this.gateways = gateways;
    }

    public void updateData(List<Gateway> gateways) {
        this.gateways = gateways;
        selection.clear();
        // selectedGateways is created lazily in getSelections()
        if (selectedGateways != null) {
            selectedGateways.clear();
        }

        notifyDataSetChanged();
    }

    public void selectAll(boolean isSelectAll) {
        // Writes an entry for every current position; storing false reads the same as having no
        // entry.
        for (int i = 0; i < gateways.size(); i++) {
            selection.put(i, isSelectAll);
        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // With 3 gateways and positions 0 and 2 checked, the loop returns false at position 1. An
        // empty gateway list skips the loop and returns true.
        for (int i = 0; i < gateways.size(); i++) {
            if (!selection.get(i, false)) {
                return false;
            }
        }

        return true;
    }

    public void clearSelections() {
        // Unlike updateData, this does not notify, so visible check boxes keep their old state
        // until the next redraw.
        selection.clear();
    }

    public List<Gateway> getSelections() {
        if (selectedGateways == null) {
            selectedGateways = new LinkedList<>();
        }
        selectedGateways.clear();
        for (int i = 0; i < gateways.size(); i++) {
            boolean isSelected = selection.get(i, false);
            if (isSelected) {
                selectedGateways.add(gateways.get(i));
            }
        }
        return selectedGateways;
    }

    /**
     * Rebuilds the whole selection list to count it, so it costs one pass over the gateways.
     */
    public int getSelectedCount() {
        return getSelections().size();
    }

    /**
     * A position that is unchecked or was never set becomes true, and a checked one becomes false;
     * the rows then redraw to show the change.
     */
    public void itemClicked(int i) {
        boolean isChecked = selection.get(i, false);
        selection.put(i, !isChecked);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gateways.size();
    }

    @Override
    public Gateway getItem(int i) {
        return gateways.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Gateway gateway = gateways.get(i);

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_add_device, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.icon.setBackgroundResource(R.drawable.ic_gateway_online);
        holder.item.setText(gateway.getZigbeeMac());
        // INVISIBLE rather than GONE, so the row keeps the space of the second line.
        holder.subItem.setVisibility(View.INVISIBLE);
        // Set on every bind because a recycled row may still show another position's check state.
        holder.checkBox.setChecked(selection.get(i, false));

        return view;
    }

    private class ViewHolder {
        ImageView icon;
        TextView item;
        TextView subItem;
        SmoothCheckBox checkBox;

        ViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.icon);
            item = (TextView) v.findViewById(R.id.item);
            subItem = (TextView) v.findViewById(R.id.sub_item_2);
            checkBox = (SmoothCheckBox) v.findViewById(R.id.checkbox);
        }
    }
}
