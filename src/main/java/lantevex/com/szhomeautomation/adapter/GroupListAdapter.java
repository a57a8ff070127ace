/*
 * Backs a ListView of Group rows from the caller's list, which the adapter reads directly, so
 * changes to that list appear after notifyDataSetChanged. getView reuses rows through a ViewHolder
 * kept in each view's tag. It writes the group name, id, visibility text, member count and a
 * 1-based index, then shows or hides the two action views and the content text according to
 * isShowAction. Taps on the actions go to the one SubItemClickListener, tagged CTRL or EDIT, with
 * the row position; if no listener is set, taps do nothing.
 */
package lantevex.com.szhomeautomation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.Group;

public class GroupListAdapter extends BaseAdapter {

    private List<Group> groups;
    private LayoutInflater inflater;
    private SubItemClickListener subItemClickListener;

    /**
     * Defaults to true, so only the three-argument constructor can hide the actions.
     */
    private boolean isShowAction = true;

    public GroupListAdapter(Context context, List<Group> groups) {
        inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    public GroupListAdapter(Context context, List<Group> groups, boolean isShowAction) {
        inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.isShowAction = isShowAction;
    }

    public void setSubItemClickListener(SubItemClickListener subItemClickListener) {
        this.subItemClickListener = subItemClickListener;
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
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so a new one is inflated and its holder is
        // cached in the tag; otherwise the cached holder is reused.
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_group, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        Group group = groups.get(position);
        holder.title.setText(group.getName());
        holder.subHead.setText("gid : ".concat(String.valueOf(group.getId())));
        holder.content.setText(group.isVisible() ? "Visible" : "Invisible");
        holder.textRight.setText(String.valueOf(group.getMemberSize()));
        holder.counter.setText(String.valueOf(position + 1));

        // Both branches set every visibility because a recycled row may still carry another row's
        // state. Content becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (!isShowAction) {
            holder.action_1.setVisibility(View.GONE);
            holder.action_2.setVisibility(View.GONE);
            holder.content.setVisibility(View.INVISIBLE);
        } else {
            holder.action_1.setVisibility(View.VISIBLE);
            holder.action_2.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind so that the captured position matches the row
        // this recycled view now shows. The listener field is read at tap time, so a listener set
        // after binding still receives taps.
        holder.action_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (subItemClickListener != null) {
                    subItemClickListener.onClick(SubType.CTRL, v, position);
                }
            }
        });

        holder.action_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (subItemClickListener != null) {
                    subItemClickListener.onClick(SubType.EDIT, view, position);
                }
            }
        });

        return v;
    }

    /**
     * Looks up the row's child views once per inflated row, so rebinding skips findViewById.
     */
    private class ViewHolder {
        TextView title;
        TextView content;
        TextView textRight;
        TextView subHead;
        TextView counter;

        View action_1;
        View action_2;

        ViewHolder(View rootView) {
            title = (TextView) rootView.findViewById(R.id.title);
            subHead = (TextView) rootView.findViewById(R.id.sub_head);
            content = (TextView) rootView.findViewById(R.id.content);
            textRight = (TextView) rootView.findViewById(R.id.text_right);
            counter = (TextView) rootView.findViewById(R.id.counter);

            action_1 = rootView.findViewById(R.id.action_1);
            action_2 = rootView.findViewById(R.id.action_2);
        }
    }

    /**
     * Receives which action was tapped, the tapped view and the row position.
     */
    public interface SubItemClickListener {
        void onClick(SubType s, View view, int p);
    }

    public enum SubType {CTRL, EDIT}
}
