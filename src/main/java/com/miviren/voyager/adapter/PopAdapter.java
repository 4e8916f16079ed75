/*
 * Shows a list of Same items by name. Checked items get a check icon and the up color; the rest
 * are black with the icon hidden. A null list from the constructor or setData becomes an empty
 * list, so getCount always works, and setData also redraws the list.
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
 * 弹出列表的适配器
 *
 */
public class PopAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Same> sames;		//列表数据
	private LayoutInflater inflater;
	public PopAdapter(Context context,ArrayList<Same> sames) {
		this.context= context;
		inflater=LayoutInflater.from(context);
		if(sames!=null){
			this.sames=sames;
		}else{
			this.sames= new ArrayList<Same>();
		}
	}
	
	/**
	 * Same null handling as the constructor, followed by an immediate redraw.
	 */
	public void setData(ArrayList<Same> sames){
		if(sames!=null){
			this.sames=sames;
		}else{
			this.sames= new ArrayList<Same>();
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		
		return sames.size();
	}

	public Object getItem(int position) {
		return sames.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.poplistitem, null);
			viewholder=new ViewHolder();
			viewholder.name=(TextView) convertView.findViewById(R.id.tvName);
			viewholder.ivcheck=(ImageView) convertView.findViewById(R.id.ivCheck);
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder) convertView.getTag();
		}
		Same same = sames.get(position);
		viewholder.name.setText(same.getName());
		// Both branches set icon visibility and text color, because recycled rows would otherwise
		// keep the previous item's checked look.
		if(same.isCheck()){
			viewholder.ivcheck.setVisibility(View.VISIBLE);
			viewholder.name.setTextColor(context.getResources().getColor(R.color.up));
		}else{
			viewholder.ivcheck.setVisibility(View.INVISIBLE);
			viewholder.name.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}

	class ViewHolder{
		TextView name;
		ImageView ivcheck;
	}
}
