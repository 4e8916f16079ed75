/*
 * Renders a mixed list of Usermanage entries as three row kinds. An entry with id -1 and a netUser
 * becomes a footer, an entry with only a netUser becomes a network-result row, and any other entry
 * becomes a local-user row. Footer and network rows are inflated on every call, while local rows
 * reuse convertView through a ViewHolder tag. Avatars load through AsyncImageLoader and are then
 * scaled and rounded by ImageHelper, with the touxiangyu drawable used when no URL or bitmap is
 * available. isNearUser switches the local row between showing a distance and showing a log count
 * or start date.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviren.voyager.OnthewayApp;
import com.miviren.voyager.R;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.ImageHelper;
import com.miviren.voyager.utils.ImageUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Usermanage> users;
	private LayoutInflater inflater;
	OnthewayApp application;
	AsyncImageLoader loader;
	 AsyncImageLoader.Callback callback;
	 /**
	  * Fixed at construction. When true, local rows show diffDistance in black in tvTimePlan and
	  * hide the time tag.
	  */
	 boolean isNearUser;
	public SearchResultAdapter(Context context,ArrayList<Usermanage>users,final ListView lv, boolean isNearUser){
		this.context=context;
		inflater = LayoutInflater.from(context);
		this.users=users;
		this.isNearUser = isNearUser;
		application=(OnthewayApp) context.getApplicationContext();
		loader=new AsyncImageLoader();
		   callback = new AsyncImageLoader.Callback() {
		      public void imageLoaded(String imageUrl, Bitmap bitmap) {
		    	  // If the row was recycled for another URL, this lookup returns null, and the
		    	  // scaled bitmap is then not applied.
		    	  ImageView iv = (ImageView) lv.findViewWithTag(imageUrl);
		    	  if(bitmap!=null){
		    		  Bitmap zoomBitmap;
		    		// Density below one falls back to a fixed 60 by 60 size so the zoom
		    		// never receives a zero or negative size.
		    		if(OnthewayApp.density<1){
		    			 zoomBitmap=ImageUtil.zoomBitmap(bitmap, 60,60);
		    		}else {
		    			 // The cast binds before the multiplication in both arguments, so density
		    			 // 2.75 gives 120 by 120.
		    			 zoomBitmap=ImageUtil.zoomBitmap(bitmap, ((int) OnthewayApp.density) * 60, ((int) OnthewayApp.density *60));
		    		}
		    		if (iv != null) {
		    			zoomBitmap=ImageHelper.getRoundedCornerBitmap(zoomBitmap);
		    			iv.setImageBitmap(zoomBitmap);
		    		}
		    	  }
		      }
		    };
	}
	/**
	 * Replaces the list reference without copying it, then notifies observers so every row is
	 * rebound.
	 */
	public void setData(ArrayList<Usermanage> users){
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
		Usermanage user=users.get(position);
		// The footer test must come first, because footer entries also carry a netUser and would
		// otherwise be drawn as network rows.
		if(user.id==-1&&user.netUser!=null){
			// These two row kinds ignore any convertView passed in and leave no ViewHolder tag,
			// which the local branch depends on to detect views it cannot reuse.
			convertView=inflater.inflate(R.layout.footer, null);
		}else if(user.netUser!=null){ //网络上来的
			convertView=inflater.inflate(R.layout.searchrenetworksultitem, null);
			TextView tvName=(TextView)convertView.findViewById(R.id.tvName); 
			ImageView ivIcon=(ImageView) convertView.findViewById(R.id.ivIcon);
			TextView tvSource = (TextView) convertView.findViewById(R.id.tvSource);
			TextView tvTrip = (TextView) convertView.findViewById(R.id.tvTrip);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			tvName.setText(user.netUser.username);
			tvTrip.setText(user.netUser.startAdress + "到" + user.netUser.endAdress + " " +user.netUser.startDate + "至" + user.netUser.endDate);
			// Tagging the icon before loading lets the callback find it by URL when the image
			// arrives.
			ivIcon.setTag(user.netUser.userPicUrl);
			tvSource.setText("来自： " + user.netUser.source);
			tvTitle.setText(user.netUser.title);
			 if(user.netUser.userPicUrl!=null  && !user.netUser.userPicUrl.equals("")){
					Bitmap bm = loader.loadImage(user.netUser.userPicUrl, callback);
					if(bm!=null){
			    		Bitmap zoomBitmap=ImageUtil.zoomBitmap(bm, ((int) OnthewayApp.density) * 60, ((int) OnthewayApp.density *60));
			    		 zoomBitmap=ImageHelper.getRoundedCornerBitmap(zoomBitmap);
			    		 ivIcon.setImageBitmap(zoomBitmap);
					}else{
						// The default avatar is decoded from resources and rounded again on every
						// bind.
						Bitmap touxiang=BitmapFactory.decodeResource(context.getResources(), R.drawable.touxiangyu);
						touxiang=ImageHelper.getRoundedCornerBitmap(touxiang);
						ivIcon.setImageBitmap(touxiang);
					}
				}else{
			    	Bitmap touxiang=BitmapFactory.decodeResource(context.getResources(), R.drawable.touxiangyu);
			    	touxiang=ImageHelper.getRoundedCornerBitmap(touxiang);
			    	ivIcon.setImageBitmap(touxiang);
		        }
		}else {
			ViewHolder viewholder=null;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.searchresultitem, null);
				viewholder=new ViewHolder();
				viewholder.name=(TextView)convertView.findViewById(R.id.tvName);
				viewholder.ivTouXiang=(ImageView) convertView.findViewById(R.id.ivIcon);
				viewholder.ivTimeTag = (ImageView) convertView.findViewById(R.id.ivTimeTag);
				viewholder.ivPlanTag = (ImageView) convertView.findViewById(R.id.ivPlanTag);
				viewholder.ivSex = (ImageView) convertView.findViewById(R.id.ivSex);
				viewholder.tvTrip = (TextView) convertView.findViewById(R.id.tvTrip);
				viewholder.tvTimePlan = (TextView) convertView.findViewById(R.id.tvTimePlan);
				viewholder.llLocationRight = (LinearLayout) convertView.findViewById(R.id.llLocationRight);
				viewholder.tvCity = (TextView) convertView.findViewById(R.id.tvCity);
				convertView.setTag(viewholder);
			}else{
				viewholder=(ViewHolder) convertView.getTag();
				// recycled view may come from a footer or network row without a holder
				if(viewholder==null||viewholder.name==null){
					convertView=inflater.inflate(R.layout.searchresultitem, null);
					viewholder=new ViewHolder();
					viewholder.name=(TextView)convertView.findViewById(R.id.tvName);
					viewholder.ivTouXiang=(ImageView) convertView.findViewById(R.id.ivIcon);
					viewholder.ivTimeTag = (ImageView) convertView.findViewById(R.id.ivTimeTag);
					viewholder.ivPlanTag = (ImageView) convertView.findViewById(R.id.ivPlanTag);
					viewholder.ivSex = (ImageView) convertView.findViewById(R.id.ivSex);
					viewholder.tvTrip = (TextView) convertView.findViewById(R.id.tvTrip);
					viewholder.tvTimePlan = (TextView) convertView.findViewById(R.id.tvTimePlan);
					viewholder.llLocationRight = (LinearLayout) convertView.findViewById(R.id.llLocationRight);
					viewholder.tvCity = (TextView) convertView.findViewById(R.id.tvCity);
					convertView.setTag(viewholder);
				}
			}
			
			viewholder.name.setText(user.nickName);
			
			// A null or empty city hides the whole location group rather than leaving an empty
			// label.
			if(user.city != null && !"".equals(user.city)){
				viewholder.tvCity.setText(user.city);
				viewholder.llLocationRight.setVisibility(View.VISIBLE);
			}else{
				viewholder.llLocationRight.setVisibility(View.GONE);
			}
			if(isNearUser){
				viewholder.tvTimePlan.setText(user.diffDistance);
				viewholder.tvTimePlan.setTextColor(context.getResources().getColor(R.color.black));
				viewholder.ivTimeTag.setVisibility(View.GONE);
				// Sex 0 selects the nv drawable, and any other value selects nan.
				if(user.sex == 0){
					viewholder.ivSex.setImageResource(R.drawable.nv);
				}else{
					viewholder.ivSex.setImageResource(R.drawable.nan);
				}
			}else{
			 	if(user.sex == 0){
					viewholder.ivSex.setImageResource(R.drawable.nv);
				}else{
					viewholder.ivSex.setImageResource(R.drawable.nan);
				}
				// A totalLogNum of -1 puts startDate in tvTimePlan. Any other value shows the
				// count as text and sets the logtag and foottag icons.
				if(user.totalLogNum == -1){
					viewholder.tvTrip.setText(user.lastUpdateMileage);
					viewholder.tvTimePlan.setText(user.startDate);
				}else{
					viewholder.ivTimeTag.setImageResource(R.drawable.logtag);
					viewholder.ivPlanTag.setImageResource(R.drawable.foottag);
					viewholder.tvTimePlan.setText(""+user.totalLogNum);
					viewholder.tvTrip.setText(user.lastUpdateMileage);
				}
			}
			viewholder.tvTrip.setText(user.lastUpdateMileage);
			// The URL tag must be in place before loadImage so the callback can match this view.
			viewholder.ivTouXiang.setTag(user.photoUrl);
	
			if(user.photoUrl!=null  && !user.photoUrl.equals("")){
				 
				Bitmap bm = loader.loadImage(user.photoUrl, callback);
				if(bm!=null){
					// A density of zero or less uses a fixed 60 by 60 target. Otherwise the
					// integer part of density times 60 is used, so 2.0 gives 120 by 120.
					if(OnthewayApp.density==0){
			    		Bitmap zoomBitmap=ImageUtil.zoomBitmap(bm, 60,60);
			    		 zoomBitmap=ImageHelper.getRoundedCornerBitmap(zoomBitmap);
			    		 viewholder.ivTouXiang.setImageBitmap(zoomBitmap);
			    	}else{
						Bitmap zoomBitmap;			    				    		
			    		if(OnthewayApp.density<=0){
			    		 zoomBitmap=ImageUtil.zoomBitmap(bm, 60,60);
			    		}else {
			    			 zoomBitmap=ImageUtil.zoomBitmap(bm, ((int) OnthewayApp.density) * 60, ((int) OnthewayApp.density *60));
			    		}
			    		 zoomBitmap=ImageHelper.getRoundedCornerBitmap(zoomBitmap);
			    		 viewholder.ivTouXiang.setImageBitmap(zoomBitmap);
			    	}
				}else{
					// A null from loadImage shows the rounded default avatar, just as a missing
					// URL does.
					Bitmap touxiang=BitmapFactory.decodeResource(context.getResources(), R.drawable.touxiangyu);
					touxiang=ImageHelper.getRoundedCornerBitmap(touxiang);
					viewholder.ivTouXiang.setImageBitmap(touxiang);
				}
			}else{
		    	Bitmap touxiang=BitmapFactory.decodeResource(context.getResources(), R.drawable.touxiangyu);
		    	touxiang=ImageHelper.getRoundedCornerBitmap(touxiang);
		    	viewholder.ivTouXiang.setImageBitmap(touxiang);
		    }
		}
		
		return convertView;
	}
	/**
	 * Rounds half-up to one decimal on the exact binary value of d, so 2.25 becomes 2.3.
	 */
	public  static double formatd(double d){
		BigDecimal b= new BigDecimal(d);
		double f1=b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		return f1; 
	}
	/**
	 * Holds the views of the searchresultitem layout. A convertView is reused for a local row only
	 * when its tag is one of these holders with a non-null name.
	 */
	class ViewHolder{
		TextView name;
		
		TextView tvTime ;
		ImageView ivTouXiang;
		
		TextView plan ;
		
		TextView tvTrip, tvSource, tvTitle,tvCity;
		
		TextView tvTimePlan;
		
		ImageView ivTimeTag,ivPlanTag,ivSex;
		
		LinearLayout llLocationRight;
	}
}
