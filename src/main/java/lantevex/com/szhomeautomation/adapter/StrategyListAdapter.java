/*
 * Lists strategies, showing each one's name, id, trigger count, creation time, and a toggle label
 * chosen by whether it is enabled. Unlike the other list adapters here, this one changes its own
 * list: setData clears and refills the list given to the constructor, and clear empties it; both
 * then notify. Taps on the two action views reach the SubItemClickListener as ACTIVE or EDIT, with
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
import lantevex.com.szhomeautomation.model.Strategy;

public class StrategyListAdapter extends BaseAdapter {

    private List<Strategy> strategies;
    private LayoutInflater inflater;
    private SubItemClickListener subItemClickListener;

    public StrategyListAdapter(Context context, List<Strategy> strategies) {
        inflater = LayoutInflater.from(context);
        // Kept by reference and later changed in place by setData and clear, so the caller's list
        // changes too, and it must support clear and addAll.
        this.strategies = strategies;
    }

    public void setData(List<Strategy> strategies){
        // Refills in place instead of swapping the reference, so the list passed at construction
        // stays the backing list.
        this.strategies.clear();
        this.strategies.addAll(strategies);
        notifyDataSetChanged();
    }

    public void clear(){
        strategies.clear();
        notifyDataSetChanged();
    }

    public void setSubItemClickListener(SubItemClickListener subItemClickListener) {
        this.subItemClickListener = subItemClickListener;
    }


    @Override
    public int getCount() {
        return strategies.size();
    }

    @Override
    public Strategy getItem(int position) {
        return strategies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.item_for_strategy, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        Strategy strategy = strategies.get(position);
        if (strategy != null) {
            holder.title.setText(strategy.getName());
            holder.subHead.setText("sid : ".concat(String.valueOf(strategy.getId())));
            // The content line shows the value from getTrig after a fixed label.
            holder.content.setText("重复次数 : ".concat(String.valueOf(strategy.getTrig())));
            holder.textRight.setText(strategy.getCreateTime());
            // The tail holds a fixed label that goes with the creation time shown in textRight.
            holder.tail.setText("创建时间");
            // The first action shows one of two fixed labels, chosen by isEnable, so its text
            // reflects the strategy's current state.
            if(strategy.isEnable()){
                holder.action_1.setText("点击关闭");
            }else{
                holder.action_1.setText("点击打开");
            }

            // Reattached on every bind so that a recycled row reports its current position rather
            // than an old one.
            holder.action_1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (subItemClickListener != null) {
                        subItemClickListener.onClick(SubType.ACTIVE, v, position);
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
        }

        return v;
    }

    private class ViewHolder {
        TextView title;
        TextView content;
        TextView textRight;
        TextView subHead;
        /**
         * The action views are typed as TextView here because the enable label is written into
         * action_1.
         */
        TextView action_1;
        TextView action_2;
        TextView tail;

        ViewHolder(View rootView) {
            title = (TextView) rootView.findViewById(R.id.title);
            subHead = (TextView) rootView.findViewById(R.id.sub_head);
            content = (TextView) rootView.findViewById(R.id.content);
            textRight = (TextView) rootView.findViewById(R.id.text_right);

            action_1 = (TextView) rootView.findViewById(R.id.action_1);
            action_2 = (TextView) rootView.findViewById(R.id.action_2);
            tail = (TextView) rootView.findViewById(R.id.tail);
        }
    }

    /**
     * Receives which action was tapped, the tapped view and the row position.
     */
    public interface SubItemClickListener {
        void onClick(SubType s, View view, int p);
    }

    public enum SubType {ACTIVE, EDIT}
}
