/*
 * Renders a strategy's conditions as numbered rows. A trigger condition becomes a sentence with
 * the device address, endpoint, attribute name, operator and value. A timer condition shows its
 * activation time text as given. removeItem edits the caller's list in place, and the holder sets
 * itself as the view tag when it is built.
 */
package lantevex.com.szhomeautomation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.StrategyCondition;

public class ConditionAdapter extends BaseAdapter {
	List<StrategyCondition> conditions;
	Context context;
	
	public ConditionAdapter(List<StrategyCondition> conditions, Context context) {
		this.conditions = conditions;
		this.context = context;
	}
	
	/**
	 * Removes from the caller's list; an out-of-range position throws IndexOutOfBoundsException.
	 */
	public void removeItem(int position){
		this.conditions.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return conditions.size();
	}

	@Override
	public StrategyCondition getItem(int position) {
		return conditions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_for_condition, null);
			// The constructor stores the holder as the tag, which the getTag below depends on.
			new ViewHolder(convertView);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		//序号先隐藏再显示
		viewHolder.position.setVisibility(View.GONE);
		viewHolder.position.setVisibility(View.VISIBLE);
		
		StrategyCondition scb = conditions.get(position);
		// A null entry skips every text update for this row.
		if(scb != null){
			viewHolder.position.setText(scb.getIndex()+"");
			switch (scb.getCondType()) {
			case TRIGGER:
				// Builds a sentence of the form "当 <address>(端口:<endpoint>) 的 <attribute>
				// <operator> <value> 时".
				viewHolder.content.setText("当 "+scb.getIeeeAddr()+"(端口:"+scb.getEndpointId()+") 的 "+scb.getAttrType().getAttributeName()+" "+scb.getOperatorType().getName()+" "+scb.getAttrValue()+" 时");
				break;
			case TIMER:
				// Timer rows show getActTime exactly as stored, with no formatting here.
				viewHolder.content.setText(scb.getActTime());
				break;
			default:
				break;
			}
		}		
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView position;
		TextView content;
		public ViewHolder(View view) {
			this.position = (TextView) view.findViewById(R.id.position);
			this.content = (TextView) view.findViewById(R.id.content);
			view.setTag(this);
		}
	}

}
