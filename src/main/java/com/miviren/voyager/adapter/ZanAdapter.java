/*
 * Fills a ListView with like entries. Each row shows one Zan's avatar and a line of up to eleven
 * liker nicknames followed by the total count, and each nickname opens that user's
 * PersonalDataActivity when tapped. getView sets the avatar view's tag to the image URL before
 * asking AsyncImageLoader for the bitmap. The shared callback can then find the matching row by
 * that tag once loading finishes, and it skips rows that were recycled for other entries.
 * getClickableSpan splits the built text again on the 、 separator and places one Clickable span
 * per user, in list order.
 */
package com.miviren.voyager.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.PersonalDataActivity;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.bean.Zan;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.ImageHelper;
import com.miviren.voyager.utils.ImageUtil;

import java.util.ArrayList;

public class ZanAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private ArrayList<Zan> zans;// 点赞信息集合
	private Activity activity;
	AsyncImageLoader loader;
	AsyncImageLoader.Callback callback;

	/**
	 * context must be an Activity, because it is cast here and later used to start
	 * PersonalDataActivity from name clicks; lv is captured by the callback so it can look rows up
	 * by tag.
	 */
	public ZanAdapter(Context context, ArrayList<Zan> zans,final ListView lv) {
		this.context = context;
		this.activity = (Activity) context;
		this.zans = zans;

		loader = new AsyncImageLoader();
		callback = new AsyncImageLoader.Callback() {
			@Override
			public void imageLoaded(String path, Bitmap bitmap) {
				// Null when no visible row still carries this URL as its tag, for example when the
				// row was recycled for another entry; then nothing is drawn.
				ImageView iv = (ImageView) lv.findViewWithTag(path);
				// The (int) cast applies to density before the multiply, so a density of 1.5 gives
				// 60×60 and 2.0 gives 120×120.
				bitmap = ImageUtil.zoomBitmap(bitmap,
						(int) OnthewayApp.density * 60,
						(int) OnthewayApp.density * 60);
				if (iv != null) {
					bitmap = ImageHelper.getRoundedCornerBitmap(bitmap);
					iv.setImageBitmap(bitmap);
				}
			}
		};

	}

	/**
	 * Replaces the list reference and redraws; getCount reads the new list directly, so zans must
	 * not be null.
	 */
	public void setData(ArrayList<Zan> zans) {
		this.zans = zans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return zans.size();
	}

	@Override
	public Object getItem(int position) {
		return zans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.zanitem, null);
			viewHolder = new ViewHolder();
			viewHolder.ivLog = (ImageView) convertView
					.findViewById(R.id.ivLog);
			viewHolder.tvZanName = (TextView) convertView.findViewById(R.id.tvZanName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Zan zan = zans.get(position);
		Bitmap bm;
		// The tag is set before loading so imageLoaded can match this view; a null or empty URL
		// still overwrites the previous tag of a recycled row.
		viewHolder.ivLog.setTag(zan.imageUrl);
		if (zan.imageUrl != null && !zan.imageUrl.equals("")) {
			// A non-null return is scaled, rounded and drawn at once; on null the default touxiang
			// avatar is shown until the callback draws the loaded image.
			bm = loader.loadImage(zan.imageUrl, callback);

			if (bm != null) {
				bm = ImageUtil.zoomBitmap(bm, (int) OnthewayApp.density * 60,
						(int) OnthewayApp.density * 60);
				bm = ImageHelper.getRoundedCornerBitmap(bm);
				viewHolder.ivLog.setImageBitmap(bm);
			} else {
				bm = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.touxiang);
				bm = ImageHelper.getRoundedCornerBitmap(bm);
				viewHolder.ivLog.setImageBitmap(bm);
			}

		} else {
			bm = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.touxiang);
			bm = ImageHelper.getRoundedCornerBitmap(bm);
			viewHolder.ivLog.setImageBitmap(bm);
		}
		
		String zanName = "";
		// Takes at most eleven names (i from 0 to 10), adding 、 after each except the list's last
		// user. Three users A, B, C give A、B、C; with 15 users the eleventh name keeps its 、.
		for ( int i = 0; i < zan.userList.size() && i<= 10; i ++){
			if( i != zan.userList.size() -1 )
				zanName += zan.userList.get(i).nickName +"、";
			else
				zanName += zan.userList.get(i).nickName;
		}
		
		// Appends the total, so A, B, C becomes A、B、C等3人; an empty list leaves the text empty.
		if(zan.userList.size() > 0 )
		   zanName += "等"+zan.userList.size() +"人";
		
		
		viewHolder.tvZanName.setText(zanName);
		SpannableString ss = new SpannableString(zanName);
		// The LinkMovementMethod set on the next line is what routes touches to these spans.
		viewHolder.tvZanName.setText(getClickableSpan(zan.userList,zanName));
		viewHolder.tvZanName.setMovementMethod(LinkMovementMethod.getInstance());
		return convertView;
	}

	class ViewHolder {
		ImageView ivLog;
		TextView tvZanName;
		
	}
	
	
	private SpannableString getClickableSpan(final ArrayList<Usermanage> userList, String text){
		// Splits on the same separator getView used, so segment i pairs with userList.get(i).
		final String ss[] = text.split("、");
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Usermanage user = (Usermanage) v.getTag();
				Intent intent = new Intent(context,PersonalDataActivity.class);
				intent.putExtra("user", user);
				activity.startActivity(intent);
			}
		};
		SpannableString spanableInfo = new SpannableString(text);
		int start = 0;
		int end = 0;
		int length = ss[0].length();
		for(int i = 0; i < ss.length ; i ++){
			String name = ss[i];
			// Only the last segment carries the 等N人 suffix; for example, C等3人 is trimmed to C.
			if(i == ss.length-1){
				// 去掉末尾的“等N人”
				int index = name.indexOf("等");
				if (index >= 0) {
					name = name.substring(0, index);
				}
			}
			// For A、B、C等3人 the spans are [0,1), [2,3) and [4,5); start = end + 1 skips the
			// one-character separator.
			end = start + name.length();
			// Segments without a matching user get no span.
			if(userList.size() > i){
			   spanableInfo.setSpan(new Clickable(listener, userList.get(i)),start, end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    }
			start = end + 1;
		}
		return spanableInfo;
	}
	
	/**
	 * Holds its own user and, on a click, puts that user on the clicked widget's tag so the one
	 * shared listener can read it.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {  
	    private final View.OnClickListener mListener;  
	    Usermanage user;
	    
	    public Clickable(View.OnClickListener listener,Usermanage user) {  
	    	mListener = listener;  
	    	this.user = user;
	    }  
	  
	    @Override  
	    public void onClick(View v) {  
	       v.setTag(this.user);
	       mListener.onClick(v);  
	    }  
	    
	    /**
	     * Draws names in the blue colour resource, without the default link underline.
	     */
	    @Override
    	public void updateDrawState(TextPaint tp) {
    		tp.setColor(context.getResources().getColor(R.color.blue));
    		tp.setUnderlineText(false);
    	}
	}

}
