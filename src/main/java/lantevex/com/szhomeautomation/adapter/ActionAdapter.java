/*
 * Renders a strategy's actions as numbered rows, one per StrategyAction. Each row is a Chinese
 * sentence naming the target (scene, group or device with its endpoint), the attribute, the value
 * it is set to and the delay. removeItem edits the caller's list directly and refreshes. The
 * holder stores itself as the view tag in its own constructor, and getView depends on that when it
 * reads the tag back.
 */
package lantevex.com.szhomeautomation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lantevex.com.szhomeautomation.R;
import lantevex.com.szhomeautomation.model.StrategyAction;

public class ActionAdapter extends BaseAdapter {
	private List<StrategyAction> actions;
	private Context context;
	
	public ActionAdapter(List<StrategyAction> actions, Context context) {
		this.actions = actions;
		this.context = context;
	}
	
	/**
	 * Removes from the shared list the caller passed in; the position must be in range or
	 * List.remove throws IndexOutOfBoundsException.
	 */
	public void removeItem(int position){
		this.actions.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return actions.size();
	}

	@Override
	public StrategyAction getItem(int position) {
		return actions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_for_condition, null);
			// The holder is not kept in a local because its constructor sets itself as the tag, so
			// the getTag below serves new and recycled views alike.
			new ViewHolder(convertView);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		//序号先隐藏再显示
		viewHolder.position.setVisibility(View.GONE);
		viewHolder.position.setVisibility(View.VISIBLE);
		
		StrategyAction sab = actions.get(position);
		viewHolder.position.setText(sab.getIndex()+"");
		// The delay is split into minutes and seconds: 135 gives minute 2 and second 15, shown as
		// "2分15秒". A delay of 45 gives minute 0, so only "45秒" is shown.
		int delay = sab.getDelay();
		int minute = delay/60;
		int second = delay%60;
		switch (sab.getTargetType()) {
		case SCENE:
			if(minute == 0){
				viewHolder.content.setText("场景 "+sab.getSceneId()+" "+sab.getAttrName()+" 为 "+sab.getAttrValue()+", 延时"+second+"秒");
			}else{
				viewHolder.content.setText("场景 "+sab.getSceneId()+" "+sab.getAttrName()+" 为 "+sab.getAttrValue()+", 延时"+minute+"分"+second+"秒");
			}
			break;
		case GROUP:
			if(minute == 0){
				viewHolder.content.setText("分组 "+sab.getGroupId()+" "+sab.getAttrName()+" 为 "+sab.getAttrValue()+", 延时"+second+"秒");
			}else{
				viewHolder.content.setText("分组 "+sab.getGroupId()+" "+sab.getAttrName()+" 为 "+sab.getAttrValue()+", 延时"+minute+"分"+second+"秒");
			}
			break;
		case DEVICE:
			if(minute == 0){
				viewHolder.content.setText("设备 "+sab.getIeeeAddr()+"(端口:"+sab.getTargetEp()+")"+sab.getAttrName()+" 为 "+sab.getAttrValue()+", 延时"+second+"秒");
			}else{
				viewHolder.content.setText("设备 "+sab.getIeeeAddr()+"(端口:"+sab.getTargetEp()+")"+sab.getAttrName()+" 为 "+sab.getAttrValue()+", 延时"+minute+"分"+second+"秒");
			}
			break;	
		// Any other target type leaves the content text unchanged.
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Shared row holder; creating one is enough to attach it to the view.
	 */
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
