/*
 * Offers a fixed set of eleven plan tags, each row showing its name and a checked or unchecked
 * icon. A click toggles the item's check flag, keeps selectSames in step, and in search mode
 * clears the other checks. It then redraws so every row's icon reflects the new state. setData
 * replaces the list wholesale.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviren.voyager.R;
import com.miviren.voyager.bean.Same;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class AddPlanAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	Same same;
	private Context context;
	private boolean isfromSearch;
	/**
	 * Public so callers can read the checked items directly, in the order they were checked.
	 */
	public ArrayList<Same> selectSames;
	private ArrayList<Same> sames ;
	public AddPlanAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.isfromSearch = isfromSearch;
		sames = new ArrayList<Same>();
		selectSames = new ArrayList<Same>();
		// List order is display order, so position 0 carries tag id 11 and the last position
		// carries tag id 1. AddPlanFinishAdapter maps these same ids to its icons.
		Same same = new Same();
		same.setName("蹭吃");
		same.setTagId(11);
		same.setCheck(false);
		sames.add(same);
		Same same1 = new Same();
		same1.setName("同吃");
		same1.setTagId(10);
		same1.setCheck(false);
		sames.add(same1);
		Same same2 = new Same();
		same2.setName("捡人");
		same2.setTagId(9);
		same2.setCheck(false);
		sames.add(same2);
		Same same4 = new Same();
		same4.setName("拼车");
		same4.setTagId(8);
		same4.setCheck(false);
		sames.add(same4);
		Same same5 = new Same();
		same5.setName("蹭游");
		same5.setTagId(7);
		same5.setCheck(false);
		sames.add(same5);
		Same same6 = new Same();
		same6.setName("同行");
		same6.setTagId(6);
		same6.setCheck(false);
		sames.add(same6);
		Same same7 = new Same();
		same7.setName("求捡");
		same7.setTagId(5);
		same7.setCheck(false);
		sames.add(same7);
		Same same8 = new Same();
		same8.setTagId(4);
		same8.setName("聚会");
		same8.setCheck(false);
		sames.add(same8);
		Same same9 = new Same();
		same9.setName("蹭玩");
		same9.setTagId(3);
		same9.setCheck(false);
		sames.add(same9);
		Same same10 = new Same();
		same10.setName("同玩");
		same10.setTagId(2);
		same10.setCheck(false);
		sames.add(same10);
		Same same11 = new Same();
		same11.setName("结伴");
		same11.setTagId(1);
		same11.setCheck(false);
		sames.add(same11);
	}
	
	public void setData(ArrayList<Same> sames){
		this.sames = sames;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return sames.size();
	}

	@Override
	public Object getItem(int position) {
		return sames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.addplanitem, null);
		TextView tvaddGV = (TextView) view.findViewById(R.id.tvaddGV);
		final ImageView iv = (ImageView) view.findViewById(R.id.ivaddPlanSelect);
		same = sames.get(position);
		tvaddGV.setText(same.getName());
	
		// The click handler reads the row's tag rather than the shared field same, since later
		// getView calls overwrite same.
		view.setTag(same);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Same same = (Same) v.getTag();
				if (same.isCheck()) {
					same.setCheck(false);
					selectSames.remove(same);
				}else{
					same.setCheck(true);
                    selectSames.add(same);
                }
				// In search mode a click also clears the check flag of every other item, so at
				// most one row shows as checked after the redraw.
				if (isfromSearch) {
					for (int i = 0; i < sames.size(); i++) {
						Same s = sames.get(i);
						if (!s.equals(same)) {
							s.setCheck(false);
						}
					}
				}
				notifyDataSetChanged();
			}
		});
		// The icon of the tag's id, checked or not (plan_tag_click / plan_tag: the icons
		// AddPlanFinishAdapter shows for these ids); getId and getClickId are no drawable ids.
		iv.setImageResource(same.isCheck() ? R.drawable.plan_tag_click : R.drawable.plan_tag);
		// The tag id becomes the drawable level, so a drawable that varies by level can draw a
		// distinct image per id. With id 11, for instance, level 11 is requested.
		iv.setImageLevel(same.getTagId());
		return view;
	}
	

}
