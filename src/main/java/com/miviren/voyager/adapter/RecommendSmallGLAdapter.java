/*
 * Shows small photo thumbnails, held as raw byte arrays, followed by one trailing cell with the
 * add_pic drawable. getCount returns the photo count plus one, and getView uses the position to
 * choose between a decoded photo and that trailing cell. Cells are recycled through a ViewHolder
 * stored as the view's tag.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miviren.voyager.R;
import com.miviren.voyager.utils.BitmapUtils;

import java.util.ArrayList;

public class RecommendSmallGLAdapter extends BaseAdapter{
	Context context;
	ArrayList<byte[]> users;
	LayoutInflater inflater;
	/**
	 * A null argument is ignored, so the previous list stays in place. No change notification is
	 * sent, so the caller must refresh the view itself.
	 */
	public void setData(ArrayList<byte[]> datas){
		if(datas != null){
			users = datas;
		}
	}
	public RecommendSmallGLAdapter(Context context,ArrayList<byte[]> datas){
		this.context = context;
		this.users = datas;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// one extra cell for the "add picture" button
		return users.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			  convertView=inflater.inflate(R.layout.recommend_small_gallery_item,null);
			  holder=new ViewHolder();
			  holder.photoIV=(ImageView)convertView.findViewById(R.id.recommendSmallPhotoIV);
			  convertView.setTag(holder);
		  }else{
			  holder=(ViewHolder)convertView.getTag();
		  }
		   // With photos A and B, positions 0 and 1 are decoded from their bytes, and position 2
		   // equals the size 2, so it becomes the add cell.
		   if(users.size() == 0){
			   holder.photoIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
		   }else if(position == users.size()){
			   holder.photoIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
		     holder.photoIV.setImageResource(R.drawable.add_pic);
		   }else{
			   // Photos use CENTER_CROP to fill the cell, while the add icon uses FIT_CENTER so it
			   // is shown whole.
			   holder.photoIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
		        holder.photoIV.setImageBitmap(BitmapUtils.getBitmap(users.get(position), 90, 80));
		   }
		return convertView;
	}

 class ViewHolder{
	ImageView photoIV;
} 
}
