/*
 * Lists followed users with avatar, name, sex icon and latest update text, recycling rows through
 * a ViewHolder. Avatars load through AsyncImageLoader. The avatar view is tagged with the photo
 * URL, and the callback later looks up that view in the ListView by the same tag. An image that
 * arrives after the row was reused for another user therefore is not drawn into it. Every avatar,
 * loaded or placeholder, gets rounded corners from ImageHelper.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miviren.voyager.R;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.ImageHelper;

import java.util.ArrayList;

public class AttentionListAdapter extends BaseAdapter {

	Context mContext;
	ListView mListView;
	/**
	 * Position whose update text is marked selected. Rows at other positions are explicitly
	 * cleared because recycled rows keep their previous selected state.
	 */
	public int index ;
	ArrayList<Usermanage> mListData;
	LayoutInflater mLayoutInflater;
	AsyncImageLoader loader;
	AsyncImageLoader.Callback callback;
	
	public AttentionListAdapter(Context context, ArrayList<Usermanage> listData,ListView listview){
		this.mContext = context;
		this.mListView = listview;
		this.mListData = listData;
		mLayoutInflater = LayoutInflater.from(context);
		
		loader = new AsyncImageLoader();
		callback = new AsyncImageLoader.Callback() {

			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				ImageView iv = (ImageView) mListView.findViewWithTag(path);
				if(iv != null){
					iv.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitmap));
				}
			}
		};
	}
	/**
	 * Leaves mListData null, so setData must be called before the list asks for getCount or
	 * getView.
	 */
	public AttentionListAdapter(Context context,ListView listview){
		this.mContext = context;
		this.mListView = listview;
		mLayoutInflater = LayoutInflater.from(context);
		
		loader = new AsyncImageLoader();
		callback = new AsyncImageLoader.Callback() {

			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				ImageView iv = (ImageView) mListView.findViewWithTag(path);
				if(iv != null){
					iv.setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitmap));
				}
			}
		};
	}
	
	// 需要的时候再setdata
    public void setData(ArrayList<Usermanage> listData){
		// Only swaps the reference; the caller has to call notifyDataSetChanged for the list to
		// redraw.
		this.mListData = listData;
	}
	
	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Usermanage, so callers must look the user up in
		// their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.attention_list_item, null);
			holder = new ViewHolder();
			
			holder.nameTV = (TextView) convertView.findViewById(R.id.attentionNameTV);
			holder.photoIV = (ImageView) convertView.findViewById(R.id.attention_avatar);
			holder.sexIV = (ImageView) convertView.findViewById(R.id.sexIV);
			holder.updateTV = (TextView) convertView.findViewById(R.id.attentionLastUpdateTV);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if( index == position) {
			holder.updateTV.setSelected(true);
		}else{
			holder.updateTV.setSelected(false);
		}
		
		Usermanage user = mListData.get(position);
		// The tag is set even when the URL is null or empty, replacing the previous user's URL, so
		// a late callback for the old user finds no view.
		holder.photoIV.setTag(user.photoUrl);
		if (user.photoUrl != null && !user.photoUrl.equals("")) {
			// A non-null return is shown at once. On null the default avatar z is shown until the
			// callback, if it comes, replaces it.
			Bitmap bm = loader.loadImage(user.photoUrl, callback);
			if (bm != null) {
				bm = ImageHelper.getRoundedCornerBitmap(bm);
				holder.photoIV.setImageBitmap(bm);
			} else {
				Bitmap touxiang = BitmapFactory.decodeResource(mContext
						.getResources(), R.drawable.z);
				touxiang = ImageHelper.getRoundedCornerBitmap(touxiang);
				holder.photoIV.setImageBitmap(touxiang);

			}
		} else {
			Bitmap touxiang = BitmapFactory.decodeResource(mContext
					.getResources(), R.drawable.z);
		
			touxiang = ImageHelper.getRoundedCornerBitmap(touxiang);
			holder.photoIV.setImageBitmap(touxiang);
		}
	
		holder.nameTV.setText(user.nickName);
		// Any sex value other than 1 shows the nv icon.
		if(user.sex == 1){
			holder.sexIV.setImageResource(R.drawable.nan);
		}else{
			holder.sexIV.setImageResource(R.drawable.nv);
		}
		holder.updateTV.setText(user.lastUpdateMileage);
		return convertView;
	}

	/**
	 * Holds the views found once per inflated row, so recycled rows skip findViewById. Only
	 * photoIV, nameTV, sexIV and updateTV are bound.
	 */
	class ViewHolder {
		ImageView photoIV;// 照片
		ImageView isAttentionedIV;//是否已关注
		TextView nameTV;// 姓名
		TextView TV;
		ImageView sexIV;
		TextView ageTV;//年龄
		TextView updateTV;//最近动态

	}
}
