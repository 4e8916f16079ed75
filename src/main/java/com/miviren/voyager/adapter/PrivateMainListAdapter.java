/*
 * Binds private-letter conversations to a list, where each row shows a nickname, a preview of the
 * latest message, its time, an unread badge and a rounded avatar. Avatar URLs are looked up per
 * row through AvatarUrlBiz; when none is found, AvatarUrlUtil supplies one and it is stored back
 * with AvatarUrlBiz. Each avatar ImageView is tagged with its URL. The shared AsyncImageLoader
 * callback finds the view by that tag, so a bitmap that arrives late lands only on a row still
 * showing that URL.
 */
package com.miviren.voyager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.PrivateLetter;
import com.miviren.voyager.sql.AvatarUrlBiz;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.AvatarUrlUtil;
import com.miviren.voyager.utils.FaceConversionUtil;
import com.miviren.voyager.utils.ImageHelper;
import com.miviren.voyager.utils.ImageUtil;

import java.util.ArrayList;

/**
 * 我的私信列表的adapter
 */
public class PrivateMainListAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<PrivateLetter> mListData;
	LayoutInflater mLayoutInflater;
	ListView mLV;
	AsyncImageLoader loader;//异步加载图片
	AsyncImageLoader.Callback callback;
	
	public PrivateMainListAdapter(Context context, ListView lv,ArrayList<PrivateLetter> mListData) {
		mContext = context;
		this.mListData = mListData;
		mLV = lv;
		mLayoutInflater = LayoutInflater.from(context);
		loader=new AsyncImageLoader();
		callback = new AsyncImageLoader.Callback() {
			
			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				ImageView iv =(ImageView) mLV.findViewWithTag(path);
				if(iv!=null){
					// The int cast applies to density before the multiply, so a density of 1.5
					// gives 1*70 = 70 px and a density of 2.0 gives 140 px.
					bitmap=ImageUtil.zoomBitmap(bitmap, (int)OnthewayApp.density*70, (int)OnthewayApp.density*70);
					Bitmap roundbitBitmap=ImageHelper.getRoundedCornerBitmap(bitmap);
					iv.setImageBitmap(roundbitBitmap);
				}
			}
		};
	}
	/**
	 * 设置数据源
	 */
	public void setListData(ArrayList<PrivateLetter> listData) {
		// This only swaps the reference and does not call notifyDataSetChanged, so the new data
		// appears once that is called or the rows are next rebound.
		this.mListData = listData;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.private_letter_main_list_item, null);
			holder = new ViewHolder();
			holder.nameTV = (TextView) convertView.findViewById(R.id.private_letter_fname);
			holder.photoIV = (ImageView) convertView.findViewById(R.id.private_letter_avatar);
			holder.bodyTV = (TextView) convertView.findViewById(R.id.private_letter_body);
			holder.timeTV = (TextView) convertView.findViewById(R.id.private_letter_first_date);
			holder.noReadTV = (TextView) convertView.findViewById(R.id.private_letter_no_read_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PrivateLetter pl = mListData.get(position);
		holder.nameTV.setText(pl.nickName+"");
		// A non-empty image path turns the preview into the fixed text [图片]. Otherwise the text
		// content goes through FaceConversionUtil so its expression codes render. If both are
		// absent, a recycled view keeps its previous preview text.
		if (!"".equals(pl.letterImagePath)&&pl.letterImagePath!=null) {
			holder.bodyTV.setText("[图片]");
		}else if(pl.letterContext!=null){
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, pl.letterContext);
			holder.bodyTV.setText(spannableString);
		}
		
		holder.timeTV.setText(pl.letterTime);
		// Zero or negative counts hide the badge with GONE, so it takes no space in the row.
		if (pl.noRead > 0) {
			holder.noReadTV.setVisibility(View.VISIBLE);
			holder.noReadTV.setText(pl.noRead+"");
		} else {
			holder.noReadTV.setVisibility(View.GONE);
		}
		
		//查询是否存在头像地址
		String photoUrl;
		// Only the first stored entry is used. When the list is empty, the URL is fetched with
		// AvatarUrlUtil and saved as returned, even when it is null or empty; in that case the
		// default avatar is drawn below.
		ArrayList<String> ps=(ArrayList<String>) new AvatarUrlBiz(mContext).find(pl.name);
		if(ps.size()>0){
			photoUrl=ps.get(0);
		}else{//没有保存的头像地址，则查询并保存
			photoUrl = AvatarUrlUtil.find(mContext, pl.name);
			new AvatarUrlBiz(mContext).save(pl.name, photoUrl);
		}
		// The tag is set before loadImage so the callback can match this view. On a recycled view
		// this also replaces the old URL, so an earlier row's pending image no longer matches.
		holder.photoIV.setTag(photoUrl);
		if (photoUrl!=null&&!photoUrl.equals("")) {//查找头像地址成功
			// A non-null return is drawn at once, at the same size and shape the callback uses. On
			// null, the default avatar stands in until the callback replaces it.
			Bitmap bm=loader.loadImage(photoUrl,callback);
			if(bm!=null){//头像存在缓存中
				bm=ImageUtil.zoomBitmap(bm, (int)OnthewayApp.density*70, (int)OnthewayApp.density*70);
				Bitmap roundbitBitmap=ImageHelper.getRoundedCornerBitmap(bm);
				holder.photoIV.setImageBitmap(roundbitBitmap);
			}else {
				Bitmap roundbitBitmap=ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.touxiang));
				holder.photoIV.setImageBitmap(roundbitBitmap);
			}
		} else {//用默认头像
			Bitmap roundbitBitmap=ImageHelper.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.touxiang));
			holder.photoIV.setImageBitmap(roundbitBitmap);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView photoIV;// 头像
		TextView bodyTV;//内容
		TextView nameTV; // 昵称
		TextView timeTV; // 时间
		TextView noReadTV; // 未读
	}
}
