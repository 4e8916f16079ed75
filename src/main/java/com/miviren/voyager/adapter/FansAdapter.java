/*
 * Lists fans with avatar, name and latest update text, reusing attention_list_item rows through a
 * ViewHolder. Avatars are requested from AsyncImageLoader with the photo URL as the avatar view's
 * tag. The callback draws a late bitmap only into the view still carrying that URL. Unlike
 * AttentionListAdapter, bitmaps are shown without rounding and no sex icon is set.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import java.util.ArrayList;

public class FansAdapter extends BaseAdapter {

	Context mContext;
	ListView mListView;
	/**
	 * Position whose update text is drawn selected. Every other position is explicitly cleared so
	 * reused rows don't keep the state.
	 */
	public int index ;
	ArrayList<Usermanage> mListData;
	LayoutInflater mLayoutInflater;
	AsyncImageLoader loader;
	AsyncImageLoader.Callback callback;
	
	public FansAdapter(Context context, ArrayList<Usermanage> listData,ListView listview){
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
					iv.setImageBitmap(bitmap);
				}
			}
		};
	}
	//需要时再setData
	public void setData(ArrayList<Usermanage> listData){
		// Replaces the list without redrawing; notifyDataSetChanged is left to the caller.
		this.mListData = listData;
	}
	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Usermanage.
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
		// Tagging before loading means a row reused for a user with no URL drops the old tag, so a
		// pending callback for the previous user finds nothing.
		holder.photoIV.setTag(user.photoUrl);
		if (user.photoUrl != null && !user.photoUrl.equals("")) {
			Bitmap bm = loader.loadImage(user.photoUrl, callback);
			if (bm != null) {
				holder.photoIV.setImageBitmap(bm);
			} else {
				// Placeholder until the callback, if any, sets the loaded bitmap.
				holder.photoIV.setImageResource(R.drawable.z);

			}
		} else {
			holder.photoIV.setImageResource(R.drawable.z);
		}
	
		holder.nameTV.setText(user.nickName);
		holder.updateTV.setText(user.lastUpdateMileage);
		return convertView;
	}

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
