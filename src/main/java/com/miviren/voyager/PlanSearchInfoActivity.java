/*
 * Shows the detail page for one travel footprint and its owner, taken from the Usermanage passed
 * in the "user" Intent extra. onCreate wires the views, then, only when the network is up, starts
 * three AsyncTasks: MyTask loads the journey, MyDataTask refreshes the owner's profile, and
 * GetRelationShip fetches the follow state. Each task sends a JSON body through
 * HttpUtils.getResult and updates views in onPostExecute on the UI thread. The shared relationShip
 * field, set by GetRelationShip, decides whether the follow button starts an add or a cancel task,
 * and those tasks write it back on success. The shared user object is filled in by MyDataTask and
 * read by the click handlers.
 */
package com.miviren.voyager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.adapter.AddPlanFinishAdapter;
import com.miviren.voyager.bean.FootPrint;
import com.miviren.voyager.bean.Same;
import com.miviren.voyager.bean.Usermanage;
import com.miviren.voyager.utils.AsyncImageLoader;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.utils.ImageUtil;
import com.miviren.voyager.view.ScrollGridView;

import java.math.BigDecimal;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页足迹详情
 */
public class PlanSearchInfoActivity extends BaseActivity1 {
	private ProgressDialog mDialog;
	private ImageView ivBack;
	private ListView lvInfo;
	/**
	 * Paging cursor sent as lastTerminalId in the journey request; 0 asks for the first page.
	 */
	private int lastTerminalId = 0;
	/**
	 * Page size sent as "length" in the journey request.
	 */
	private final int length = 18;
	private boolean isLoading;
	private Usermanage user;
	/**
	 * ivSex is a TextView: its background shows the gender icon and its text shows the age.
	 */
	private TextView tvBrowsedNum, tvTime, tvTrafficName, etEndress, tvName,
			ivSex, tvNickName;
	private ImageView ivHeadImg, ivTraffic;
	ScrollGridView gvLogInfo;
	private RelativeLayout mFootView;
	private TextView mLoadMoreTV;
	private boolean isFinished;
	private LinearLayout llPersonalHead;
	private AddPlanFinishAdapter adapter;
	private ScrollGridView gvPlanInfo;
	private AsyncImageLoader loader;
	private AsyncImageLoader.Callback callback;
	/**
	 * Formatted total mileage string, e.g. "12.4km", built in MyDataTask from user.mileageNum.
	 */
	private String ZongXingCheng;
	private TextView tvZongLiCheng, tvSignature, tvLogXingCheng, tvLogJuLi,
			tvTripContent, tvPlan, tvZan;
	/**
	 * Journey parsed by the latest successful MyTask; its tags feed the adapter.
	 */
	FootPrint footprint;
	private TextView tvPrint;
	/** 关注按钮和私信按钮 */
	private RelativeLayout rlGuanzhu, rlSiXing;
	/** 关注的文本按钮和图片按钮，根据关注状态显示不同文字和图片 */
	private TextView tvGuanZhu;
	private ImageView ivAttention;
	/** 登录人与此用户的关系：0、1 未关注，2 相互关注，3 已关注 */
	private int relationShip;

	/**
	 * Optional second target for the full, unscaled avatar bitmap; the image callback writes to it
	 * only when it is non-null.
	 */
	ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before setUpView and the tasks, because MyDataTask passes the callback
		// it builds to the image loader.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plansearchinfo);
		initData();
		// setUpView reads user from the Intent, so it must run before the tasks, which dereference
		// user.id and user.journeyId.
		setUpView();
		// Without a network nothing is requested and the views keep their layout defaults.
		if (HttpUtils.isNetworkAvailable(this)) {
			new MyTask().execute("");
			new MyDataTask().execute(user.id);
			new GetRelationShip().execute("");
		}
	}

	@SuppressLint("ResourceAsColor")
	private void setUpView() {
		loader = new AsyncImageLoader();
		ivBack = (ImageView) findViewById(R.id.ivback);
		llPersonalHead = (LinearLayout) findViewById(R.id.llPersonalHead);
		lvInfo = (ListView) findViewById(R.id.lvFootInfo);
		ivHeadImg = (ImageView) findViewById(R.id.ivHeadImg);
		ivSex = (TextView) findViewById(R.id.ivSex);
		tvZan = (TextView) findViewById(R.id.tvZan);
		tvBrowsedNum = (TextView) findViewById(R.id.tvBrowsedNum);
		ivTraffic = (ImageView) findViewById(R.id.ivTraffic);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvTrafficName = (TextView) findViewById(R.id.tvTrafficName);
		gvPlanInfo = (ScrollGridView) findViewById(R.id.gvPlanInfo);
		tvPlan = (TextView) findViewById(R.id.tvPlan);
		tvName = (TextView) findViewById(R.id.tvName);
		etEndress = (TextView) findViewById(R.id.tvEnd);
		tvPrint = (TextView) findViewById(R.id.tvPrint);
		rlSiXing = (RelativeLayout) findViewById(R.id.rlSiXing);
		tvZongLiCheng = (TextView) findViewById(R.id.tvZongLiCheng);
		tvSignature = (TextView) findViewById(R.id.tvSignature);
		tvLogXingCheng = (TextView) findViewById(R.id.tvStart);
		tvLogJuLi = (TextView) findViewById(R.id.tvDistance);
		tvTripContent = (TextView) findViewById(R.id.tvPrintInfo);
		rlGuanzhu = (RelativeLayout) findViewById(R.id.rlGuanzhu);
		rlSiXing = (RelativeLayout) findViewById(R.id.rlSiXing);
		tvGuanZhu = (TextView) findViewById(R.id.tvGuanZhu);
		ivAttention = (ImageView) findViewById(R.id.ivAttention);
		tvNickName = (TextView) findViewById(R.id.tvNickName);

		mDialog = new ProgressDialog(this);

		gvLogInfo = (ScrollGridView) findViewById(R.id.gvLogInfo);
		// Every listener and task dereferences this object, so the launching screen has to supply
		// the "user" extra.
		user = (Usermanage) getIntent().getSerializableExtra("user");
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llPersonalHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlanSearchInfoActivity.this,
						PersonalDataActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});
		rlSiXing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The logged-in id comes from default SharedPreferences; a missing key yields -1,
				// and both -1 and 0 count as not logged in.
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(PlanSearchInfoActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				if (userId == -1 || userId == 0) {
					Intent intent = new Intent(PlanSearchInfoActivity.this,
							LoginActivity.class);
					intent.putExtra("from", 4);
					startActivity(intent);
				} else {
					// Viewing your own footprint: a private letter to yourself is refused with a
					// toast instead of opening the letter screen.
					if (user.id == userId) {
						Toast.makeText(PlanSearchInfoActivity.this,
								R.string.bunenggeizijisixin, 2)
								.show();
					} else {
						Intent intent = new Intent(PlanSearchInfoActivity.this,
								PrivateLetterDetailActivity.class);
						// The letter screen receives the viewed user's id and nickName, which
						// MyDataTask may have refreshed by now.
						intent.putExtra("id", user.id);
						intent.putExtra("nickName", user.nickName);
						startActivity(intent);
					}
				}

			}
		});
		rlGuanzhu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(PlanSearchInfoActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				// Same login check as the letter button; a logged-out user is sent to
				// LoginActivity with from=4 before any follow request.
				if (userId == -1 || userId == 0) {
					Intent intent = new Intent(PlanSearchInfoActivity.this,
							LoginActivity.class);
					intent.putExtra("from", 4);
					startActivity(intent);
					Toast.makeText(PlanSearchInfoActivity.this, "您必须先登录才能进行此操作",
							2000).show();
				} else {
					if (user.id == userId) {
						Toast.makeText(PlanSearchInfoActivity.this,
								R.string.bunengjiaguanzhu, 2)
								.show();
					} else {
						// 加关注
						ContastUtil.isGuanzhu = true;
						// relationShip 0 or 1 means not following, so a tap follows; 2 (mutual) or
						// 3 (following) means a tap unfollows. Any other value sends nothing.
						if (relationShip == 0 || relationShip == 1) {
							new AddAttentionTask().execute("");
						} else {
							if (relationShip == 3 || relationShip == 2)
								// 取消关注
								new DelAttentionTask().execute("");
						}
					}
				}
			}
		});
		// The second constructor argument is passed as true; the grid is filled later through
		// adapter.changeData in MyTask.
		adapter = new AddPlanFinishAdapter(this, true);
		gvPlanInfo.setAdapter(adapter);

	}

	/**
	 * Rounds to one decimal place, half up, using the exact binary value of d. Example: 12.36
	 * becomes 12.4 and 3.25 becomes 3.3.
	 */
	public static double formatd(double d) {
		BigDecimal bd = new BigDecimal(d);
		double f1 = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		return f1;
	}

	private void initData() {
		loader = new AsyncImageLoader();
		// Callback the image loader invokes when an avatar download completes; it repeats the
		// scaling done synchronously in MyDataTask.
		callback = new AsyncImageLoader.Callback() {

			@Override
			public void imageLoaded(String imgUrl, Bitmap bitmap) {
				// Screen metrics are cached in static OnthewayApp fields; density 0 means they
				// have not been read yet, so the first caller fills them.
				if (OnthewayApp.density == 0) {
					DisplayMetrics dm = new DisplayMetrics();
					dm = getResources().getDisplayMetrics();
					OnthewayApp.density = dm.density;
					OnthewayApp.width = dm.widthPixels;
					OnthewayApp.height = dm.heightPixels;
				}
				if (bitmap != null) {
					// The avatar is scaled to a 67dp square in pixels (e.g. 67 * 2.0 = 134 px at
					// density 2) and given corners of radius 5.
					Bitmap roundbitBitmap = ImageUtil.getRoundedCornerBitmap(
							ImageUtil.zoomBitmap(bitmap,
									(int) (67 * OnthewayApp.density),
									(int) (67 * OnthewayApp.density)), 5);
					ivHeadImg.setImageBitmap(roundbitBitmap);
					if (img != null) {
						img.setImageBitmap(bitmap);
					}
				}
			}
		};
	}

	/**
	 * 添加关注线程
	 */
	class AddAttentionTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Shares the activity-wide mDialog with DelAttentionTask, so only one spinner is used
			// for follow actions.
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			JSONObject json = new JSONObject();
			try {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(PlanSearchInfoActivity.this);
				// userId0 is the logged-in user (the follower) and userId1 the viewed user (the
				// one followed); the click handler has already rejected -1 and 0.
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				json.put("userId1", user.id);
				json.put("userId0", userId);
				System.out.println("user.id" + user.id + ",userId" + userId);
				result = HttpUtils.getResult(PlanSearchInfoActivity.this,
						"addAttention.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			System.out.println("result::::::::::::" + result);
			// A null or empty response means the request failed; the button state is left
			// unchanged.
			if (result == null || "".equals(result)) {
				Toast.makeText(PlanSearchInfoActivity.this,
						R.string.tianjiaguanzhuhuoqushibai, 2)
						.show();
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				// error 0 is success; the UI switches to followed and the fan count goes up
				// locally without asking the server again.
				if (obj.getInt("error") == 0) {
					tvGuanZhu.setText(R.string.yiguanzhu);
					user.fansNum++;
					// Set to 3 even if the server would now report mutual (2); either value makes
					// the next tap cancel.
					relationShip = 3;
					ivAttention.setImageResource(R.drawable.attentioned);
					rlGuanzhu.setBackgroundResource(R.drawable.btnsixingbackground);
				} else {
					// The server's own error_msg is shown when present, otherwise a generic
					// failure string.
					if (obj.has("error_msg")) {
						String error_msg = obj.getString("error_msg");
						Toast.makeText(PlanSearchInfoActivity.this, error_msg,
								1000).show();
					} else {
						Toast.makeText(PlanSearchInfoActivity.this,
								R.string.tianjiaguanzhuhuoqushibai,
								2).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 取消关注线程
	 */
	class DelAttentionTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			JSONObject json = new JSONObject();
			try {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(PlanSearchInfoActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				// Same id pairing as AddAttentionTask: userId0 follower, userId1 followed.
				json.put("userId1", user.id);
				json.put("userId0", userId);
				System.out.println("user.id" + user.id + ",userId" + userId);
				result = HttpUtils.getResult(PlanSearchInfoActivity.this,
						"cancelAttention.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			System.out.println("result::::::::::::" + result);
			if (result == null || "".equals(result)) {
				Toast.makeText(PlanSearchInfoActivity.this,
						R.string.quexiaoguanzhushibai, 2)
						.show();
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				// On success the button returns to the follow look and relationShip becomes 0, so
				// the next tap sends an add request.
				if (obj.getInt("error") == 0) {
					tvGuanZhu.setText(R.string.jiaguanzhu);
					user.fansNum--;
					relationShip = 0;
					ivAttention.setImageResource(R.drawable.attention);
					rlGuanzhu.setBackgroundResource(R.drawable.btnsixingbackgroundclick);
				} else {
					if (obj.has("error_msg")) {
						String error_msg = obj.getString("error_msg");
						Toast.makeText(PlanSearchInfoActivity.this, error_msg,
								1000).show();
					} else {
						Toast.makeText(PlanSearchInfoActivity.this,
								R.string.quexiaoguanzhushibai, 2)
								.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 返回登录人与被迹人的关系任务
	 */
	@SuppressLint("ResourceAsColor")
	class GetRelationShip extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// Nothing is shown while loading; the follow button keeps its layout default until the
			// response arrives.
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			JSONObject json = new JSONObject();
			try {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(PlanSearchInfoActivity.this);
				int userId = sp.getInt(ContastUtil.userManageId, -1);
				// With no user the request is sent with userId1 0; a logged-out viewer sends
				// userId0 -1.
				if (user != null)
					json.put("userId1", user.id);
				else
					json.put("userId1", 0);
				json.put("userId0", userId);
				result = HttpUtils.getResult(PlanSearchInfoActivity.this,
						"judgeRelationship.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("resultguanxi::::::::::::" + result);
			// Failure is silent here: relationShip stays at its default 0, so a tap would try to
			// follow.
			if (result == null || "".equals(result)) {
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getInt("error") == 0) {
					// Codes: 0 or 1 not following, 2 mutual, 3 following; any other value is
					// stored but changes no view.
					relationShip = obj.getInt("relationShip");
					if (relationShip == 0 || relationShip == 1) {
						rlGuanzhu
								.setBackgroundResource(R.drawable.btnsixingbackgroundclick);
						ivAttention.setImageResource(R.drawable.attention);
						tvGuanZhu.setTextColor(R.color.add);
						tvGuanZhu.setText(R.string.jiaguanzhu);
					} else {
						if (relationShip == 3) {
							tvGuanZhu.setText(R.string.yiguanzhu);
							rlGuanzhu
									.setBackgroundResource(R.drawable.btnsixingbackground);
							tvGuanZhu.setTextColor(R.color.ok);
							ivAttention.setImageResource(R.drawable.attentioned);
						} else if (relationShip == 2) {
							ivAttention.setImageResource(R.drawable.attentioned);
							rlGuanzhu
									.setBackgroundResource(R.drawable.btnsixingbackground);
							tvGuanZhu.setTextColor(R.color.ok);
							tvGuanZhu.setText(R.string.xianghuguanzhu);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取用户信息任务
	 */
	class MyDataTask extends AsyncTask<Integer, String, String> {
		/**
		 * Own spinner, separate from mDialog, shown for the profile load only.
		 */
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(PlanSearchInfoActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在加载数据,请稍候...");
			dialog.setIndeterminate(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Starts as "" so a JSON error returns empty text, which onPostExecute treats as a
			// network error.
			String result = "";
			JSONObject json = new JSONObject();
			try {
				// params[0] is the user.id passed from onCreate.
				json.put("userId", params[0]);
				result = HttpUtils.getResult(PlanSearchInfoActivity.this,
						"getUserInfo.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;

		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result == null || "".equals(result)) {
				Toast.makeText(PlanSearchInfoActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Trimmed before parsing so surrounding whitespace in the body does not break
				// JSONObject.
				String s = result.trim();
				System.out.println("result::::" + s);
				try {
					JSONObject obj = new JSONObject(s);
					if (obj.getInt("error") == 0) {
						// Each field is copied only when its key is present, so absent keys keep
						// the values that came in the Intent extra.
						if (obj.has("birthday")) {
							String birthday = obj.getString("birthday");
							user.birthday = birthday;
						}
						if (obj.has("nickName")) {
							String nickName = obj.getString("nickName");
							user.nickName = nickName;
						}
						if (obj.has("sex")) {
							user.sex = obj.getInt("sex");
						}
						if (obj.has("motto")) {
							String qianMing = obj.getString("motto");
							user.motto = qianMing;
						}
						if (obj.has("photoUrl")) {
							String imageUrl = obj.getString("photoUrl");
							user.photoUrl = imageUrl;
						}
						if (obj.has("mileageNum")) {
							user.mileageNum = obj.getDouble("mileageNum");
						}
						if (obj.has("totalPlanNum")) {
							user.totalPlanNum = obj.getInt("totalPlanNum");
						}
						if (obj.has("totalTravelNum")) {
							user.totalTravelNum = obj.getInt("totalTravelNum");
						}
						if (obj.has("totalLeaveMessageNum")) {
							user.totalLeaveMessageNum = obj
									.getInt("totalLeaveMessageNum");
						}
						if (obj.has("fansNum")) {
							user.fansNum = obj.getInt("fansNum");
						}
						if (obj.has("attentionNum")) {
							user.attentionNum = obj.getInt("attentionNum");
						}
						if (obj.has("totalBrowsedNum")) {
							user.totalBrowsedNum = obj.getInt("totalBrowsedNum");
						}
						if (obj.has("totalLikeNum")) {
							user.totalLikeNum = obj.getInt("totalLikeNum");
						}
						if (obj.has("age")) {
							user.age = obj.getInt("age");
						}
						// Rendering uses the merged user object, after every present key has been
						// copied.
						tvBrowsedNum.setText(user.totalBrowsedNum + "");
						tvNickName.setText(user.nickName);
						tvName.setText(user.nickName);
						// mileageNum is divided by 1000 and rounded by formatd; e.g. 12360 gives
						// 12.36, shown as "12.4km".
						ZongXingCheng = formatd(user.mileageNum / 1000.0) + "km";
						tvZongLiCheng.setText(ZongXingCheng);
						// A null or empty motto shows a fixed placeholder line in place of the
						// signature.
						if (!"".equals(user.motto) && user.motto != null) {
							tvSignature.setText(user.motto);
						} else {
							tvSignature.setTextColor(R.color.red);
							tvSignature.setText("这家伙很懒,啥也没有留下！！");
						}
						tvZan.setText("" + user.totalLikeNum);
						// 不是本人时按性别显示行程标题
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(PlanSearchInfoActivity.this);
						int userId = sp.getInt(ContastUtil.userManageId, -1);
						// The title is only switched for other users; for your own footprint the
						// layout's default title stays.
						if (user.id != userId) {
							// sex 0 is treated as female; every other value, including unknown
							// ones, gets the male label and icon.
							if (user.sex == 0) {
								tvPlan.setText("她的行程");
							} else {
								tvPlan.setText("他的行程");
							}
						}
						if (user.sex == 0) {
							ivSex.setBackgroundResource(R.drawable.ic_girl);
						} else {
							ivSex.setBackgroundResource(R.drawable.ic_boy);
						}
						int age = user.age;
						// Ages of 100 or more are capped at "99", e.g. 104 is shown as 99.
						if (age >= 100) {
							ivSex.setText("99");
						} else {
							ivSex.setText(age + "");
						}
						// The view is tagged with the URL it expects.
						ivHeadImg.setTag(user.photoUrl);
						if (user.photoUrl != null
								&& !user.photoUrl.equals("")) {
							// A non-null return is drawn at once, scaled like in the callback; on
							// null the default avatar is shown, and the callback built in initData
							// is the path that can replace it.
							Bitmap bm = loader.loadImage(user.photoUrl,
									callback);
							if (bm != null) {
								if (OnthewayApp.density == 0) {
									DisplayMetrics dm = new DisplayMetrics();
									dm = getResources().getDisplayMetrics();
									OnthewayApp.density = dm.density;
									OnthewayApp.width = dm.widthPixels;
									OnthewayApp.height = dm.heightPixels;
								}
								Bitmap roundbitBitmap = ImageUtil
										.getRoundedCornerBitmap(
												ImageUtil.zoomBitmap(
														bm,
														(int) (67 * OnthewayApp.density),
														(int) (67 * OnthewayApp.density)),
												5);
								ivHeadImg.setImageBitmap(roundbitBitmap);
							} else {
								ivHeadImg.setImageResource(R.drawable.touxiang);
							}
						} else {
							ivHeadImg.setImageResource(R.drawable.touxiang);
						}
						isFinished = false;
					} else {
						// Any non-zero error reads error_msg with getString, so a missing key
						// lands in the JSONException catch instead of a toast.
						String error_msg = obj.getString("error_msg");

						Toast.makeText(PlanSearchInfoActivity.this, error_msg,
								0).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/*
	 * 加载足迹详情
	 */
	class MyTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks a journey request as in flight; onPostExecute clears it whatever the outcome.
			isLoading = true;
		}

		@Override
		protected String doInBackground(String... paras) {
			String result;
			JSONObject json = new JSONObject();
			try {
				// Request uses the cursor, the journey id from the passed user and the page size.
				json.put("lastTerminalId", lastTerminalId);
				json.put("journeyId", user.journeyId);
				json.put("length", length);
				result = HttpUtils.getResult(PlanSearchInfoActivity.this,
						"findByMileageOrPlanId.action", json);
			} catch (JSONException e1) {
				result = null;
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isLoading = false;
			System.out.println(" result: " + result);
			// On failure the load-more label, when present, switches to a tap-to-retry message.
			if ("".equals(result) || result == null) {
				if (mLoadMoreTV != null) {
					mLoadMoreTV.setText(R.string.jiazaishibeidianjichongxinjiazai);
				}
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("error") == 0) {
						footprint = new FootPrint();
						// Each journey field is set only when its key is present, so absent keys
						// keep the FootPrint defaults.
						if (obj.has("startDate"))
							footprint.setOffDate = obj.getString("startDate");
						if (obj.has("startAddress"))
							footprint.startAddress = obj
									.getString("startAddress");
						if (obj.has("endAddress"))
							footprint.endAddress = obj.getString("endAddress");
						if (obj.has("journeyComment"))
							footprint.journeyComment = obj
									.getString("journeyComment");
						if (obj.has("distance"))
							footprint.footPrintXingcheng = obj
									.getInt("distance");
						if (obj.has("travelForm")) {
							// A single travel mode is stored as a one-element array; no array is
							// created when the key is missing.
							footprint.travelForms = new int[1];
							footprint.travelForms[0] = obj.getInt("travelForm");
						}

						if (obj.has("tags")) {
							JSONArray js = obj.getJSONArray("tags");
							// Each tag object supplies a display name from "content" and an id
							// from "tagMileageId".
							footprint.sames = new Same[js.length()];
							for (int j = 0; j < js.length(); j++) {
								footprint.sames[j] = new Same();
								footprint.sames[j].setName(js.getJSONObject(j)
										.getString("content"));
								footprint.sames[j].setTagId(js.getJSONObject(j)
										.getInt("tagMileageId"));
							}
						}
						// 显示起始地址
						// 终点

						tvLogXingCheng.setText(footprint.startAddress);
						etEndress.setText(footprint.endAddress);
						String startTime = footprint.setOffDate;
						// The distance value is divided by 1000 and shown with a "Km" suffix.
						tvLogJuLi.setText((footprint.footPrintXingcheng / 1000)
								+ "Km");
						// startDate sentinels: "1" or a missing date shows "uncertain", "0" shows
						// "forgot"; any other value is shown as sent.
						if ("1".equals(startTime) || startTime == null) {
							tvTime.setText("不确定");
						} else if ("0".equals(startTime)) {
							tvTime.setText("忘记了");
						} else {
							tvTime.setText(startTime);
						}
						// Only an empty comment hides the text view; a missing key leaves the view
						// visible with its layout text.
						if ("".equals(footprint.journeyComment)) {
							tvTripContent.setVisibility(View.GONE);
						} else {
							tvTripContent.setText(footprint.journeyComment);
						}

						if (footprint.travelForms != null) {
							// Codes 0 to 10 each pick a label and icon; code 4 reuses the
							// long-distance bus icon with its own label. Any other code hides both
							// views.
							switch (footprint.travelForms[0]) {
							case 0:
								tvTrafficName.setText(R.string.feiji);
								ivTraffic.setImageResource(R.drawable.feiji1);
								break;
							case 1:
								tvTrafficName.setText(R.string.changtuqiche);
								ivTraffic
										.setImageResource(R.drawable.changtuqiche1);
								break;
							case 2:
								tvTrafficName.setText(R.string.huoche);
								ivTraffic.setImageResource(R.drawable.huoche1);
								break;
							case 3:
								tvTrafficName.setText(R.string.zijiache);
								ivTraffic.setImageResource(R.drawable.zijiache1);
								break;
							case 4:
								tvTrafficName.setText(R.string.gongjiao);
								ivTraffic
										.setImageResource(R.drawable.changtuqiche1);
								break;
							case 5:
								tvTrafficName.setText(R.string.ditie);
								ivTraffic.setImageResource(R.drawable.ditie1);
								break;
							case 6:
								tvTrafficName.setText(R.string.lunchuan);
								ivTraffic.setImageResource(R.drawable.lunchuan1);
								break;
							case 7:
								tvTrafficName.setText(R.string.motuoche);
								ivTraffic
										.setImageResource(R.drawable.motuoche1);
								break;
							case 8:
								tvTrafficName.setText(R.string.zixingche);
								ivTraffic
										.setImageResource(R.drawable.zixingche1);
								break;
							case 9:
								tvTrafficName.setText(R.string.buxing);
								ivTraffic.setImageResource(R.drawable.buxing1);
								break;
							case 10:
								tvTrafficName.setText(R.string.qita);
								ivTraffic.setImageResource(R.drawable.other);
								break;
							default:
								tvTrafficName.setVisibility(View.GONE);
								ivTraffic.setVisibility(View.GONE);
								break;
							}
						} else {
							// No travelForm in the response hides both the label and the icon.
							tvTrafficName.setVisibility(View.GONE);
							ivTraffic.setVisibility(View.GONE);
						}

						// The tag array is copied into a LinkedList, the form changeData takes,
						// before the grid is refreshed.
						LinkedList<Same> sames = new LinkedList<Same>();
						for (int i = 0; i < footprint.sames.length; i++) {
							Same same = footprint.sames[i];
							sames.add(same);
						}
						adapter.changeData(sames);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}
}
