/*
 * Renders groups as checkable rows, checking only the row whose index equals selectedPosition;
 * setSelectedPosition moves the mark and redraws, and getSeletedItem reads it back.
 */
package lantevex.com.szhomeautomation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.Group;

/**
 * A list of group names of which at most one is marked as selected.
 */
public class SingleSelectAdapter extends BaseAdapter {
    private Context context;
    private List<Group> groups;
    /**
     * -1 means nothing is marked; the mark is an index, so reordering groups moves it to another
     * group.
     */
    private int selectedPosition = -1;

    public SingleSelectAdapter(Context context, List<Group> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * The marked group, or null while none is marked.
     */
    public Group getSeletedItem() {
        // The range check makes a stale index safe: with selectedPosition 3 and two groups, the
        // result is null rather than an exception.
        return selectedPosition >= 0 && selectedPosition < groups.size() ? groups.get(selectedPosition) : null;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Group getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout's root params from the XML are not applied.
            convertView = View.inflate(context, R.layout.item_single_select, null);
        }
        CheckedTextView name = (CheckedTextView) convertView.findViewById(R.id.checked_name);
        name.setText(groups.get(position).getName());
        // Set on every call because a recycled row keeps the checked state of the row it showed
        // before.
        name.setChecked(position == selectedPosition);
        return convertView;
    }
}
