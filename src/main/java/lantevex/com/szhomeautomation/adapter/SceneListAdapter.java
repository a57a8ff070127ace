/*
 * Renders scenes as rows showing the name, scene id, group id and device count, reusing rows
 * through a ViewHolder kept in each view's tag. The caller's list is read directly, so changes to
 * it appear after notifyDataSetChanged. isShowAction decides whether the two action views are
 * visible. Taps on them are forwarded to the SubItemClickListener as ACTIVE or EDIT together with
 * the row position.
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
import lantevex.com.szhomeautomation.model.Scene;

public class SceneListAdapter extends BaseAdapter {

    private List<Scene> scenes;
    private LayoutInflater inflater;
    private SubItemClickListener subItemClickListener;

    /**
     * Defaults to true, so only the three-argument constructor can hide the actions.
     */
    private boolean isShowAction = true;

    public SceneListAdapter(Context context, List<Scene> scenes) {
        inflater = LayoutInflater.from(context);
        this.scenes = scenes;
    }

    public SceneListAdapter(Context context, List<Scene> scenes, boolean isShowAction) {
        inflater = LayoutInflater.from(context);
        this.scenes = scenes;
        this.isShowAction = isShowAction;
    }


    @Override
    public int getCount() {
        return scenes.size();
    }

    @Override
    public Scene getItem(int position) {
        return scenes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        ViewHolder holder;

        // A new row is inflated only when there is nothing to recycle; a reused row already
        // carries its holder in the tag.
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_scene, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        Scene scene = scenes.get(position);
        holder.title.setText(scene.getName());
        holder.subHead.setText("sid : ".concat(String.valueOf(scene.getId())));
        // The content line carries the scene's group id, while the sub-head carries the scene id.
        holder.content.setText("gid : ".concat(String.valueOf(scene.getGroupId())));
        holder.textRight.setText(String.valueOf(scene.getDeviceSize()));

        // Both branches set visibility because a recycled row may still hold another row's state.
        if (!isShowAction) {
            holder.action_1.setVisibility(View.GONE);
            holder.action_2.setVisibility(View.GONE);
        } else {
            holder.action_1.setVisibility(View.VISIBLE);
            holder.action_2.setVisibility(View.VISIBLE);
        }

        // Listeners are reattached on every bind so the captured position matches the row this
        // view now shows.
        holder.action_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after binding still
                // receives taps; without one, the tap is ignored.
                if (subItemClickListener != null) {
                    subItemClickListener.onClick(SubType.ACTIVE, v, position);
                }
            }
        });

        holder.action_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (subItemClickListener != null) {
                    subItemClickListener.onClick(SubType.EDIT, v, position);
                }
            }
        });

        return v;
    }

    private class ViewHolder {
        TextView title;
        TextView content;
        TextView textRight;
        TextView subHead;

        View action_1;
        View action_2;

        ViewHolder(View rootView) {
            title = (TextView) rootView.findViewById(R.id.title);
            subHead = (TextView) rootView.findViewById(R.id.sub_head);
            content = (TextView) rootView.findViewById(R.id.content);
            textRight = (TextView) rootView.findViewById(R.id.text_right);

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

    public void setSubItemClickListener(SubItemClickListener subItemClickListener) {
        this.subItemClickListener = subItemClickListener;
    }

    public enum SubType {ACTIVE, EDIT}
}
