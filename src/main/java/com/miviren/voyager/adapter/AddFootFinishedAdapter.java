/*
 * Displays the chosen tags read-only. changeData replaces the list and redraws, and each row shows
 * the tag name on a background picked by that name. No click handling is attached, unlike
 * AddFootAdapter, which shares the addfootitem layout.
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

import java.util.LinkedList;

public class AddFootFinishedAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	Same same;
	
	private Context context;
	private LinkedList<Same> sames;
	
	public AddFootFinishedAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Starts empty, so getCount returns 0 until changeData supplies the chosen list.
		sames = new LinkedList<Same>();
	}
	
	public void changeData(LinkedList<Same> sames){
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
		same = sames.get(position);
		tvaddGV.setText(same.getName());
		//设置背景
		if ("自驾".equals(same.getName())||"摄影".equals(same.getName())||"度假".equals(same.getName())) {
			tvaddGV.setBackgroundResource(R.drawable.red);
		}else if ("上班".equals(same.getName())||"户外".equals(same.getName())) {
			tvaddGV.setBackgroundResource(R.drawable.green);
		}else if ("徒步".equals(same.getName())||"穷游".equals(same.getName())) {
			tvaddGV.setBackgroundResource(R.drawable.blue);
		}else {
			tvaddGV.setBackgroundResource(R.drawable.yellow);
		}
		view.setTag(same);
		return view;
	}
	

}
