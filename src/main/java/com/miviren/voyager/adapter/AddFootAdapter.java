/*
 * Shows tag items as rows coloured by their position and lets the user toggle them. Each click
 * flips the item's check flag, adds it to or removes it from selectSames, and redraws the list.
 * setData swaps the whole backing list and redraws.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviren.voyager.R;
import com.miviren.voyager.bean.Same;

import java.util.ArrayList;
import java.util.LinkedList;

@SuppressWarnings({ "unused", "rawtypes" })
public class AddFootAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	Same same;
	private Context context;
	// Holds the checked items in the order they were clicked; unchecking removes the item again.
	private LinkedList<Same> selectSames;
	private ArrayList<Same> sames;
	public AddFootAdapter(Context context,ArrayList<Same> sames) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		selectSames = new LinkedList<Same>();
		this.sames = sames;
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
		View view = inflater.inflate(R.layout.addfootitem, null);
		TextView tvaddGV = (TextView) view.findViewById(R.id.tvaddGV);
		// A fresh row is inflated on each call. The item is also stored as the row's tag because
		// every later getView overwrites the shared field same, so the click listener must read
		// the item bound to its own row.
		same = sames.get(position);
		tvaddGV.setText(same.getName());
		//设置背景
		if (position<4) {
			view.setBackgroundResource(R.drawable.planblue);
		}else if (position==4||position==5||position==6||position==7) {
			view.setBackgroundResource(R.drawable.planyellow);
		}else if (position==8||position==9||position==10||position==11) {
			view.setBackgroundResource(R.drawable.planred);
		}else {
			view.setBackgroundResource(R.drawable.plangreen);
		}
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
				notifyDataSetChanged();
			}
		});
		return view;
	}

}
