/*
 * Backs a small popup list where each row shows a Same item's name beside an icon. The constructor
 * and setData both replace a null list with an empty one, so getCount and getView never need their
 * own null checks. setData also tells the list to redraw.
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

/**
 * 选择历程的 小popopView
 */
public class PopTripAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Same> sames;//存放名字和id
	

	public PopTripAdapter(Context context, ArrayList<Same> sames) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (sames != null) {
				this.sames = sames;
		} else {
			this.sames = new ArrayList<Same>();
		}
	}

	public void setData(ArrayList<Same> sames) {
		if (sames != null) {
			this.sames = sames;
		} else {
			this.sames = new ArrayList<Same>();
		}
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
		ViewHolder viewholder;
		// A recycled row already carries its holder as a tag, so the layout is inflated and its
		// views are looked up only for new rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pop_editlist_item, null);
			viewholder = new ViewHolder();
			viewholder.tvTrip = (TextView) convertView.findViewById(R.id.tvEditTrip);
			viewholder.ivTrip = (ImageView) convertView.findViewById(R.id.ivEditTrip);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		Same same = sames.get(position);
		viewholder.tvTrip.setText(same.getName());
		// The item's id goes straight to setImageResource, so it has to hold a drawable resource
		// id for an icon to appear.
		viewholder.ivTrip.setImageResource(same.getId());
		return convertView;

	}

	class ViewHolder {
		TextView tvTrip;
		ImageView ivTrip;
	}
}
