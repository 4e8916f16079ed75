/*
 * Shows network search results as rows with the username, route and dates, source, title and a
 * rounded avatar. Before loading, each avatar view is tagged with its URL. AsyncImageLoader either
 * returns a bitmap at once or later hands it to a shared callback, which finds the view again by
 * that tag. Both paths scale the image by the integer part of density times 60 and round its
 * corners with radius 10.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.NetWorkUser;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.ImageUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SearchNetWorkResultAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NetWorkUser> users;
	private LayoutInflater inflater;
	 AsyncImageLoader loader;
	  AsyncImageLoader.Callback callback;
	/**
	 * The ListView is captured only by the callback, which searches it for the icon carrying the
	 * delivered URL.
	 */
	public SearchNetWorkResultAdapter(Context context,ArrayList<NetWorkUser>users,final ListView lv){
		this.context=context;
		inflater = LayoutInflater.from(context);
		this.users=users;
		 loader=new AsyncImageLoader();
		   callback = new AsyncImageLoader.Callback() {
		      public void imageLoaded(String imageUrl, Bitmap bitmap) {
		    	  // The view is looked up by tag rather than held by reference. If a row has been
		    	  // recycled for another user, its tag no longer matches, the lookup returns null
		    	  // and the bitmap is not set.
		    	  ImageView iv = (ImageView) lv.findViewWithTag(imageUrl);
		    		// Density is truncated to an int before multiplying, so 1.5 gives a 60 by 60
		    		// target and 3.0 gives 180 by 180.
		    		Bitmap roundbitBitmap =ImageUtil.getRoundedCornerBitmap(ImageUtil.zoomBitmap(bitmap,((int) OnthewayApp.density) * 60, ((int) OnthewayApp.density ) * 60),10);
		    		if (iv != null) {
		    			iv.setImageBitmap(roundbitBitmap);
		    		}
		      }
		    };
	}
	/**
	 * Only the reference is stored and observers are notified; the list itself is not copied.
	 */
	public void setData(ArrayList<NetWorkUser> users){
		this.users = users;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return users.size();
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
	public View getView( int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.searchrenetworksultitem, null);
			viewholder=new ViewHolder();
			viewholder.name=(TextView)convertView.findViewById(R.id.tvName);
			viewholder.ivTouXiang=(ImageView) convertView.findViewById(R.id.ivIcon);
			viewholder.tvSource = (TextView) convertView.findViewById(R.id.tvSource);
			viewholder.tvTrip = (TextView) convertView.findViewById(R.id.tvTrip);
			viewholder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder) convertView.getTag();
		}
		NetWorkUser user=users.get(position);
		viewholder.name.setText(user.username);
		
		viewholder.tvTrip.setText(user.startAdress + "到" + user.endAdress + " " +user.startDate + "至" + user.endDate);
		
		// The tag must be set before loadImage so that a later callback can locate this exact
		// view.
		viewholder.ivTouXiang.setTag(user.userPicUrl);
		
		viewholder.tvSource.setText("来自： " + user.source);
		viewholder.tvTitle.setText(user.title);
		// A null or empty URL skips loading and shows the touxiang drawable. A null from loadImage
		// also shows that drawable.
		if(user.userPicUrl!=null  && !user.userPicUrl.equals("")){
			Bitmap bm = loader.loadImage(user.userPicUrl, callback);
			if(bm!=null){
	    		Bitmap roundbitBitmap =ImageUtil.getRoundedCornerBitmap(ImageUtil.zoomBitmap(bm,((int) OnthewayApp.density) * 60, ((int) OnthewayApp.density ) * 60),10);
	    		viewholder.ivTouXiang.setImageBitmap(roundbitBitmap);
			}else{
				viewholder.ivTouXiang.setImageResource(R.drawable.touxiang);
			}
		}else{
		    	viewholder.ivTouXiang.setImageResource(R.drawable.touxiang);
	  }
		return convertView;
	}
	/**
	 * Rounds half-up to one decimal place on the exact binary value of d, so 2.25 gives 2.3.
	 */
	public  static double formatd(double d){
		BigDecimal b= new BigDecimal(d);
		double f1=b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		return f1; 
	}
	class ViewHolder{
		TextView name;
		LinearLayout llJuli;
		TextView tvTime ;
		ImageView ivTouXiang;
		TextView tvTrip, tvSource, tvTitle;
	}

}
