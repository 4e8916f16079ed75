/*
 * Binds TripLog entries to rows that show a theme picture, the author's avatar and a title. Both
 * images load through the shared Universal Image Loader instance, using display options and a
 * listener supplied by the caller. Tapping the avatar opens the author's profile, and tapping the
 * theme picture opens either a web page or a log detail screen depending on the entry's type.
 * setListData swaps the backing list and notifies observers so the rows are rebuilt.
 */
package com.miviren.voyager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miviren.voyager.BrowserActivity;
import com.miviren.voyager.LogInfoActivity;
import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.TripLog;
import com.miviren.voyager.bean.Usermanage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 推荐页面的适配器
 * */
public class RecommendedAdapter extends BaseAdapter {
	private Context context;
	 private LayoutInflater inflater;
	 private ArrayList<TripLog> mListData;
	 ImageLoader imageLoader;
	 Activity activity;
	 ImageLoadingListener animateFirstListener  ;
	 ListView lv;
	 DisplayImageOptions options;
	/**
	 * The context is cast to Activity here, so constructing with a non-Activity context throws
	 * ClassCastException.
	 */
	public RecommendedAdapter(Context ctx,ListView lv,ArrayList<TripLog> mListData, DisplayImageOptions options,  ImageLoadingListener animateFirstListener){
	imageLoader = ImageLoader.getInstance();
	 this.context=ctx;
	this.inflater=LayoutInflater.from(ctx);
	this.mListData=mListData;
	activity=(Activity)context;
	this.lv=lv;
	this.animateFirstListener = animateFirstListener;
	this.options = options;
}
	/**
	 * Encodes the bitmap as JPEG at quality 100 into an in-memory byte array.
	 */
	private byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
	
	public void setListData(ArrayList<TripLog> mListData2){
		this.mListData=mListData2;
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if(viewholder==null){
			convertView=inflater.inflate(R.layout.recommendeditem, null);
			viewholder=new ViewHolder();
			viewholder.ivLog=(ImageView) convertView.findViewById(R.id.ivLog);
			viewholder.ivTouxiang=(ImageView) convertView.findViewById(R.id.ivTouXiang);
			viewholder.tvContent=(TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder) convertView.getTag();
		}
		
		String themePicUrl = mListData.get(position).themePicUrl;
		System.out.println("themePicUrl>>>>>>"+themePicUrl);
			
		// The theme picture and the avatar share the same options and listener, so both get
		// identical loading and display behaviour.
		imageLoader.displayImage(themePicUrl, viewholder.ivLog, options, animateFirstListener);
		String photoUrl = mListData.get(position).user.photoUrl;
		imageLoader.displayImage(photoUrl, viewholder.ivTouxiang, options, animateFirstListener);
		// The click listeners capture the final position and read mListData only when clicked, so
		// they see whichever list is current at that moment.
		viewholder.ivTouxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, PersonalDataActivity.class);
				Usermanage user = mListData.get(position).user;
				intent.putExtra("user",user);
				activity.startActivity(intent);
			}
		});
		viewholder.ivLog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 0 opens activityHtmlUrl in BrowserActivity under the key str_url. Any other
				// type opens LogInfoActivity with the footprint, the author's sex and
				// isfromdynamic set to true.
				if (mListData.get(position).type==0) {
					Intent it = new Intent(context, BrowserActivity.class);
					it.putExtra("str_url", mListData.get(position).activityHtmlUrl);
					context.startActivity(it);
				} else {
					Intent intent=new Intent(context,LogInfoActivity.class);
					intent.putExtra("footprint", mListData.get(position).fp);
					intent.putExtra("sex", mListData.get(position).user.sex);
					intent.putExtra("isfromdynamic", true);
					activity.startActivity(intent);
				}
			}
		});
		viewholder.tvContent.setText(mListData.get(position).title);
		return convertView;
	}

	class ViewHolder{
		ImageView ivLog,ivTouxiang;
		TextView tvContent;
	}
	
	/**
	 * Scales the bitmap by 2 horizontally and 0.6 vertically with filtering, so a 100 by 100
	 * bitmap comes back as 200 by 60.
	 */
	private  static Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(2f, 0.6f); //长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        return resizeBmp;
    }

}
