/*
 * Lists recommended users with nickname, motto, sex icon, avatar and a follow toggle. A tap on the
 * toggle area runs AddAttentionTask or DelAttentionTask, chosen by the text shown. Each task sends
 * the stored user id and the target id through HttpUtils.getResult, and on an error value of 0 it
 * updates the tapped row and followedIds. getView reads followedIds to draw each row's follow
 * state. Both tasks share one ProgressDialog, shown before the request and dismissed when the
 * result arrives. Avatars load through Universal Image Loader with the caller's options and
 * listener.
 */
package com.miviren.voyager.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.R;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Usermanage> users;//存每一项的用户信息

	private boolean isAddAttention = false;// 是否需要增加关注
	/**
	 * Starts empty and changes only on successful add or cancel responses in this adapter, so a
	 * user followed elsewhere draws as not followed until toggled here.
	 */
	private HashSet<Integer> followedIds = new HashSet<Integer>();// 已关注的用户id
	/**
	 * One dialog serves both tasks; with two requests in flight, the first to finish dismisses it
	 * for both.
	 */
	private ProgressDialog mDialog;
	ImageLoader imageLoader;
	ImageLoadingListener animateFirstListener;
	DisplayImageOptions options;//配置

	public RecommendAdapter(Context context, ArrayList<Usermanage> users,ListView lv,DisplayImageOptions options,ImageLoadingListener animateFirstListener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.users = users;
		//网络加载图片的异步加载类
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		this.animateFirstListener=animateFirstListener;
		this.options=options;
		
		mDialog = new ProgressDialog(context);
	}

	public void setData(ArrayList<Usermanage> users) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recommenditem, null);
			viewholder = new ViewHolder();
			viewholder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewholder.ivTouXiang= (ImageView) convertView.findViewById(R.id.ivIcon);
			viewholder.ivSex  = (ImageView) convertView.findViewById(R.id.ivSex);
			viewholder.ivAttention = (ImageView) convertView.findViewById(R.id.ivAttention);
			viewholder.tvTrip = (TextView)convertView.findViewById(R.id.tvTrip);

			viewholder.rlGuanzhu = (LinearLayout) convertView.findViewById(R.id.rlGuanzhu);
			viewholder.tvGuanZhu = (TextView) convertView.findViewById(R.id.tvGuanZhu);
			convertView.setTag(viewholder);
			
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		final Usermanage user=users.get(position);
		
		
		
		viewholder.tvName.setText(user.nickName);
		viewholder.tvTrip.setText(user.motto);
		// A sex value of 0 selects the nv icon; every other value selects nan.
		if(user.sex==0){
			viewholder.ivSex.setImageResource(R.drawable.nv);
		}else{
			viewholder.ivSex.setImageResource(R.drawable.nan);
		}
		// 按当前用户的关注状态显示，避免复用的行保留上一个用户的状态
		if (followedIds.contains(user.id)) {
			viewholder.tvGuanZhu.setTextColor(context.getResources().getColor(R.color.ok));
			viewholder.tvGuanZhu.setText(R.string.yiguanzhu);
			viewholder.ivAttention.setImageResource(R.drawable.attention_ed);
		} else {
			viewholder.tvGuanZhu.setTextColor(context.getResources().getColor(R.color.add));
			viewholder.tvGuanZhu.setText(R.string.jiaguanzhu);
			viewholder.ivAttention.setImageResource(R.drawable.attention_add);
		}
		
		
		// A new listener is set on each bind so it captures the final user of this position.
		// Keeping the old listener on a recycled row would act on the previous user.
		viewholder.rlGuanzhu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// view is the clicked rlGuanzhu, so tvGuanZhu must sit inside that layout for this
				// lookup to succeed.
				TextView tv = (TextView) view.findViewById(R.id.tvGuanZhu);
				// The action is chosen from the displayed text: "已关注", set by a successful add,
				// sends a cancel; "关注" and the "加关注" a cancel sets send an add.
				if (!tv.getText().toString().equals(context.getString(R.string.yiguanzhu))) {// 添加关注
					Attention attention=new Attention();
					attention.id=user.id;
					attention.view=view;
					new AddAttentionTask().execute(attention);

				} else {// 取消关注
					Attention attention=new Attention();
					attention.id=user.id;
					attention.view=view;
					
					new DelAttentionTask().execute(attention);

				}
			}
		});
		
		// 异步加载图片
		imageLoader.displayImage(user.photoUrl, viewholder.ivTouXiang, options,animateFirstListener);
		return convertView;

	}


	/**
	 * 添加关注接口
	 */
	private class AddAttentionTask extends AsyncTask<Attention, String, String> {
		/**
		 * Set in doInBackground from the first parameter and read in onPostExecute. AsyncTask runs
		 * those two calls in that order, so the field is set before the result is handled.
		 */
		Attention attention;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			// A null or empty result shows the failure toast; this includes a JSONException while
			// building the request body. Any nonzero error value also shows the toast. Malformed
			// JSON only prints the stack trace: the dialog is already gone and no toast appears.
			if (result != null && !"".equals(result)) {
				JSONObject jobj = null;
				try {
					jobj = new JSONObject(result);
					int error = jobj.getInt("error");
					if (error == 0) {// 关注成功
						// 点击关注变已关注
						TextView tv = (TextView) attention.view.findViewById(R.id.tvGuanZhu);
						// 图标显示
						ImageView iv = (ImageView) attention.view.findViewById(R.id.ivAttention);
						// Both views are looked up inside the tapped layout, so ivAttention must
						// also be a descendant of rlGuanzhu. These direct updates repaint the row
						// at once, and notifyDataSetChanged then rebinds every row from
						// followedIds.
						tv.setTextColor(context.getResources().getColor(R.color.ok));
						tv.setText(R.string.yiguanzhu);
						iv.setImageResource(R.drawable.attention_ed);
						// Recording the id lets getView redraw the followed state after scrolling
						// or recycling.
						followedIds.add(attention.id);
						notifyDataSetChanged();

					} else {// 关注失败
						Toast.makeText(context, R.string.tianjiaguanzhuhuoqushibai,
								2).show();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			} else {// 失败
				Toast.makeText(context, R.string.tianjiaguanzhuhuoqushibai,
						2).show();
			}
		}

		@Override
		protected String doInBackground(Attention... params) {
			String result = null;
			attention = params[0];
			JSONObject json = new JSONObject();
			try {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				// With no id stored under ContastUtil.userManageId, the default -1 is sent as
				// userId0.
				int userId = sp.getInt(ContastUtil.userManageId, -1);

				// userId1 carries the row's user and userId0 the stored user; the cancel request
				// uses the same two keys.
				json.put("userId1", attention.id);
				json.put("userId0", userId);
				result = HttpUtils.getResult(context, "addAttention.action",
						json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}
	}
	/**
	 * 添加关注参数（userId, view）
	 */
	private class Attention implements Serializable {
		public int id;
		public View view;

	}

	/**
	 * 删除关注
	 */
	private class DelAttentionTask extends
			AsyncTask<Attention, String, String> {
		Attention attention;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			if (result != null && !"".equals(result)) {
				JSONObject jobj = null;
				try {
					jobj = new JSONObject(result);
					int error = jobj.getInt("error");
					if (error == 0) {// 取消关注成功
						// 已关注变加关注
						TextView tv = (TextView) attention.view.findViewById(R.id.tvGuanZhu);
						// 图标显示
						ImageView iv = (ImageView) attention.view.findViewById(R.id.ivAttention);
						tv.setTextColor(context.getResources().getColor(R.color.add));
						tv.setText(R.string.jiaguanzhu);
						iv.setImageResource(R.drawable.attention_add);
						// Removing the id makes later rebinds draw this user as not followed
						// again.
						followedIds.remove(attention.id);
						notifyDataSetChanged();

					} else {// 取消关注失败
						Toast.makeText(context, R.string.quexiaoguanzhushibai,
								2).show();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			} else {// 失败
				Toast.makeText(context, R.string.quexiaoguanzhushibai,
						2).show();
			}
		}

		@Override
		protected String doInBackground(Attention... params) {
			String result = null;
			attention = params[0];
			JSONObject json = new JSONObject();
			try {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				json.put("userId1", attention.id);
				json.put("userId0", userId);
				result = HttpUtils.getResult(context,
						"cancelAttention.action", json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}
	}

	private class ViewHolder {
		TextView tvName, tvTrip;
		ImageView ivTouXiang, ivSex,ivAttention;
		LinearLayout rlGuanzhu;
		TextView  tvGuanZhu;
	}

}
