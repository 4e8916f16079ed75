/*
 * Shows one private-letter conversation between the signed-in user (id, from preferences) and
 * another party (name, from the "id" intent extra), and lets the user send text or pictures to
 * that party. Letters are loaded from PrivateLetterBiz into mListData and drawn by a
 * SmsDetailLayout inside the ScrollView. After every change to mListData, a handler message
 * rebuilds the layout and scrolls it to the bottom. Text goes out at once through
 * PrivateLetterService.sendMessage. Pictures are first uploaded by AddLogTask, and only the
 * returned URL is sent. While the screen is open, ContastUtil.OTHER_ID holds the other party's id,
 * and a broadcast receiver reloads the conversation when the "com.hantan.action.privatedetail"
 * action arrives.
 */
package com.miviren.voyager;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.bean.MessageJson;
import com.miviren.voyager.bean.PrivateLetter;
import com.miviren.voyager.sql.AvatarUrlBiz;
import com.miviren.voyager.sql.PrivateLetterBiz;
import com.miviren.voyager.utils.AvatarUrlUtil;
import com.miviren.voyager.utils.BitmapUtils;
import com.miviren.voyager.utils.ChatMsgEntity;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.miviren.voyager.view.SmsDetailLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信详情
 */
public class PrivateLetterDetailActivity extends BaseActivity1 {

	ImageButton mBackIB;
	EditText etSendSms;

	/**
	 * Signed-in user's account id read from preferences under ContastUtil.userManageId, or -1 if
	 * absent; each outgoing letter stores it as account.
	 */
	int id;
	/**
	 * Other party's numeric id from the "id" extra, 0 if missing; it keys letter lookups and
	 * deletes, and its string form is the address passed to PrivateLetterService.sendMessage.
	 */
	int name;

	String nickName;
	/**
	 * Last timestamp formatted as yyyy-MM-dd HH:mm:ss; AddLogTask reads it later as the "time"
	 * property, so it must be set before that task starts.
	 */
	String str;

	TextView mTitleTV;

	Context mContext;
	/**
	 * In-memory conversation shown by mSmsDetailLayout; after each add, remove or replace, a
	 * handler message must follow so the view is rebuilt.
	 */
	ArrayList<PrivateLetter> mListData;

	SharedPreferences sp;
	PrivateLetterBiz plb;

	ImageView mEditIV;
	private Button mBtnSend;
	private EditText mEditTextContent;
	ScrollView mScrollView;

	TextView tvAddress;
	TextView tvCount;
	TextView mSendMesageBT;

	SmsDetailLayout mSmsDetailLayout;
	/**
	 * Avatar URLs for the other party and the user; either may still be null when initView reads
	 * them, if initData had to fetch it on a background thread.
	 */
	String other_url;
	String my_url;
	/**
	 * Value of the "from" extra; 1 makes both the back key and the back button bring
	 * OnTheWayMainActivity forward before finishing.
	 */
	int from = -1;

	/**
	 * Created during construction, so it runs on the main thread; background threads and tasks
	 * post here so that view work stays on the UI thread. Message 0 calls smsReview2 and any other
	 * value calls smsReview, and both rebuild the view the same way.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				smsReview2();
			} else {
				smsReview();
			}
		}
	};

	// register a receiver
	PrivateLetterDetailBroadcastReceiver receiver = new PrivateLetterDetailBroadcastReceiver();

	/**
	 * Bytes of the most recent picked or captured picture; AddLogTask uploads this field, so it
	 * must still hold that picture when doInBackground runs.
	 */
	private byte[] mContent;
	private Bitmap myBitmap;

	// ~ View Life-Cycle Handle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.private_letter_detail);
		OnthewayApp.add(this);
		mContext = this;
		// initData has to come first: it fills mListData and the avatar URLs that initView passes
		// into the SmsDetailLayout constructor.
		initData();
		initView();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Clears the notification with id 1, when the service's notification manager exists.
		if (PrivateLetterService.nm != null) {
			PrivateLetterService.nm.cancel(1);
		}
		// Both containers are emptied first because a ScrollView holds a single child, which must
		// be mSmsDetailLayout.
		mSmsDetailLayout.removeAllViews();
		mScrollView.removeAllViews();
		mSmsDetailLayout.setLayoutParams(params);
		mSmsDetailLayout.setOrientation(LinearLayout.VERTICAL);
		mSmsDetailLayout.setSmsDetailListData(mListData);
		mScrollView.addView(mSmsDetailLayout);

		Handler DownHander = new Handler();
		// Waits 200 ms so both views are measured, then scrolls so the newest letters show.
		// Example: content 1500 px and viewport 800 px give a scroll of 700; shorter content gives
		// a negative value, which the ScrollView clamps to 0.
		DownHander.postDelayed(new Runnable() {
			public void run() {
				mScrollView.scrollTo(0, mSmsDetailLayout.getMeasuredHeight()
						- mScrollView.getMeasuredHeight());
			}
		}, 200);
		initListener();
		registerSmsReceiver();
		// The database update for this pair runs off the main thread so it doesn't delay showing
		// the screen.
		new Thread() {
			@Override
			public void run() {
				plb.update(name, id);
				System.out.println("plb.update(name, id)");
			}
		}.start();

		// PrivateLetterDetailActivity打开时,输入法不自动弹出
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OnthewayApp.isClick = true;
		// Without a network connection the result is ignored and only a toast appears, so no
		// letter is added.
		if (HttpUtils.isNetworkAvailable(this)) {
			// Request code 0 comes from the btn_picture gallery picker; every other code takes the
			// camera path, which reads a fixed file.
			if (requestCode == 0) {
				try {
					// A cancelled pick leaves data null; the exception that follows is caught, and
					// nothing is added.
					Uri originalUri = data.getData();
					mContent = readStream(getContentResolver()
							.openInputStream(
									Uri.parse(originalUri.toString())));
					// Decodes the picture scaled to 480x800 through BitmapUtils, then re-encodes
					// it as JPEG at quality 75 so the upload is smaller.
					myBitmap = BitmapUtils.getBitmap(mContent, 480, 800);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
					mContent = baos.toByteArray();
					PrivateLetter pl = new PrivateLetter();
					pl.name = name;
					pl.account = id;
					pl.mContent = mContent;
					pl.nickName = nickName;
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());
					str = formatter.format(curDate);
					pl.letterTime = str;
					pl.state = 0;
					pl.isOk = true;
					// The letter is shown right away with isOk true; AddLogTask flips isOk to
					// false only if sending the URL fails.
					mListData.add(pl);
					handler.sendEmptyMessage(0);
					new AddLogTask().execute(pl);
				} catch (Exception e) {
				}

			} else {
				try {
					String filename = "/sdcard/ontheway/temp.jpg";
					FileInputStream fin = new FileInputStream(filename);
					// available() serves as the file length, and the whole file is read in one
					// call.
					int length = fin.available();
					mContent = new byte[length];
					fin.read(mContent);
					fin.close();
					// The rotation is read from the file's EXIF data, because the re-encoded JPEG
					// carries no orientation tag.
					int degree = readPictureDegree(filename);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Only files over 512 KiB (524288 bytes) are scaled, rotated and recompressed.
					// Smaller files are sent as their original bytes, unrotated.
					if (mContent.length > 512 * 1024) {
						myBitmap = BitmapUtils.getBitmap(mContent, 480, 800);
						myBitmap = rotaingImageView(degree, myBitmap);
						myBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
						mContent = baos.toByteArray();
					}
					PrivateLetter pl = new PrivateLetter();
					pl.name = name;
					pl.account = id;
					pl.mContent = mContent;
					pl.nickName = nickName;
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());
					str = formatter.format(curDate);
					pl.letterTime = str;
					pl.state = 0;
					pl.isOk = true;
					mListData.add(pl);
					handler.sendEmptyMessage(0);
					new AddLogTask().execute(pl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(this, R.string.dangqianwangluobukeyong,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams; an
	 * empty stream gives an empty array, and read errors propagate to the caller.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;

	}

	/**
	 * Returns a new filtered bitmap rotated by angle degrees; 90 or 270 swaps the sides, e.g.
	 * 480x800 becomes 800x480.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270; flipped or transposed values, a missing tag
	 * and read failures all yield 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
		// Resets OTHER_ID to -1 so the stored value no longer names this conversation after the
		// screen closes.
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(ContastUtil.OTHER_ID, -1);
		editor.commit();
		// Pairs with registerSmsReceiver in onCreate.
		unRegisterSmsReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When opened with from == 1, the back key first brings the main activity back to the
		// front, clearing those above it.
		if (keyCode == KeyEvent.KEYCODE_BACK && from == 1) {
			Intent it = new Intent(mContext, OnTheWayMainActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
		}
		// Only the back key finishes the screen; other keys, such as delete or volume, do not.
		if (keyCode != KeyEvent.KEYCODE_BACK) {

		} else {
			this.finish();
		}
		// The back key has already finished the screen at this point; super still receives the
		// event.
		return super.onKeyDown(keyCode, event);
	}

	// ~ Private Methods
	private void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is stored in OnthewayActivity's static fields.
		OnthewayActivity.width = dm.widthPixels;
		OnthewayActivity.height = dm.heightPixels;
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		id = sp.getInt(ContastUtil.userManageId, -1);
		name = getIntent().getIntExtra("id", 0);
		from = getIntent().getIntExtra("from", -1);
		System.out.println("name:::::::::::" + name);
		// Records which conversation is open; onDestroy resets the value to -1.
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(ContastUtil.OTHER_ID, name);
		editor.commit();
		nickName = getIntent().getStringExtra("nickName");
		mListData = new ArrayList<PrivateLetter>();

		plb = new PrivateLetterBiz(this);
		// Replaces the empty list created just above with the stored letters for this pair.
		mListData = (ArrayList<PrivateLetter>) plb.find(name, id);

		// Uses the cached avatar URL if one exists; otherwise a background thread fetches it
		// through AvatarUrlUtil and caches it, and that thread may finish after initView has run.
		ArrayList<String> ps = (ArrayList<String>) new AvatarUrlBiz(mContext)
				.find(name);
		if (ps.size() > 0) {
			other_url = ps.get(0);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					other_url = AvatarUrlUtil.find(
							PrivateLetterDetailActivity.this, name);
					new AvatarUrlBiz(mContext).save(name, other_url);
				}
			}).start();
		}

		// Same lookup for the user's own avatar, keyed by id.
		ArrayList<String> ps1 = (ArrayList<String>) new AvatarUrlBiz(mContext)
				.find(id);
		if (ps1.size() > 0) {
			my_url = ps1.get(0);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					my_url = AvatarUrlUtil.find(
							PrivateLetterDetailActivity.this, id);
					new AvatarUrlBiz(mContext).save(id, my_url);
				}
			}).start();
		}
	}

	private void initView() {

		mEditIV = (ImageView) findViewById(R.id.edit);
		mBackIB = (ImageButton) findViewById(R.id.privateLetterDetailBack);
		mTitleTV = (TextView) findViewById(R.id.privateLetterDetailTitle);
		mTitleTV.setText(nickName);
		mScrollView = (ScrollView) findViewById(R.id.sms_detail_scroll);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mSmsDetailLayout = new SmsDetailLayout(this, other_url, my_url);

	}

	/**
	 * Blank or whitespace-only input sends nothing. On success the letter is added, redrawn, saved
	 * and the input cleared; on failure a toast appears and the text stays for retry.
	 */
	private void send() {
		String contString = mEditTextContent.getText().toString();
		String body = mEditTextContent.getText().toString().trim();
		if (body == null || "".equals(body)) {
		} else {
			if (HttpUtils.isNetworkAvailable(this)) {
				org.jivesoftware.smack.packet.Message ms = new org.jivesoftware.smack.packet.Message();
				// Local instance that shadows the plb field, used only for the save below.
				PrivateLetterBiz plb = new PrivateLetterBiz(this);
				PrivateLetter pl = new PrivateLetter();
				pl.name = name;
				pl.account = id;
				pl.letterContext = body;
				pl.nickName = nickName;
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				str = formatter.format(curDate);
				pl.letterTime = str;
				pl.state = 0;
				ms.setBody(pl.letterContext);
				// The time property carries the same timestamp stored in letterTime.
				ms.setProperty("time", str);
				// Sender's own nickname from preferences, or an empty string if unset.
				String nm = sp.getString(ContastUtil.NICKNAME, "");
				ms.setProperty("nickName", nm);
				// The list and database are touched only after the send reports success, so failed
				// text letters are never stored.
				if (PrivateLetterService.sendMessage(name + "", ms)) {
					mListData.add(pl);
					handler.sendEmptyMessage(0);
					plb.save(pl);
					mEditTextContent.setText("");
				} else {
					Toast.makeText(this, R.string.fasongshibai,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.dangqianwangluobukeyong,
						Toast.LENGTH_SHORT).show();
			}

		}

		if (contString.length() > 0) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setMsgType(false);
			entity.setText(contString);
		}
	}

	private void initListener() {
		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				send();
			}
		});
		// Request code 0 here selects the gallery branch in onActivityResult.
		findViewById(R.id.btn_picture).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
			}
		});
		mEditIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showListDialog();
			}
		});
		mBackIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (from == 1) {
					Intent it = new Intent(mContext, OnTheWayMainActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
				}
				finish();
			}
		});
	}

	/**
	 * Rebuilds the view from mListData, then waits through two nested 10 ms delays before
	 * scrolling to the bottom, giving the new content time to be measured; the offset is the
	 * layout's measured height minus the scroll view's height.
	 */
	private void smsReview() {

		mSmsDetailLayout.removeAllViews();
		mScrollView.removeAllViews();
		mSmsDetailLayout.setSmsDetailListData(mListData);
		mScrollView.addView(mSmsDetailLayout);

		Handler upHandler = new Handler();
		upHandler.postDelayed(new Runnable() {
			public void run() {
				Handler upHandler = new Handler();
				upHandler.postDelayed(new Runnable() {
					public void run() {
						mScrollView.scrollTo(0, mSmsDetailLayout
								.getMeasuredHeight()
								- mScrollView.getHeight());
					}
				}, 10);
			}
		}, 10);

	}

	private void smsReview2() {

		mSmsDetailLayout.removeAllViews();
		mScrollView.removeAllViews();
		mSmsDetailLayout.setSmsDetailListData(mListData);
		mScrollView.addView(mSmsDetailLayout);

		Handler upHandler = new Handler();
		upHandler.postDelayed(new Runnable() {
			public void run() {
				Handler upHandler = new Handler();
				upHandler.postDelayed(new Runnable() {
					public void run() {
						mScrollView.scrollTo(0, mSmsDetailLayout
								.getMeasuredHeight()
								- mScrollView.getHeight());
					}
				}, 10);
			}
		}, 10);

	}

	public void registerSmsReceiver() {
		// Registered in onCreate and removed in onDestroy; unregistering without a prior
		// registration throws IllegalArgumentException.
		registerReceiver(receiver, new IntentFilter(
				"com.hantan.action.privatedetail"));
	}

	public void unRegisterSmsReceiver() {
		unregisterReceiver(receiver);
	}

	private void showListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.qingxuanzecaozuo);
		// Item order comes from R.array.detailedit: index 0 deletes the conversation and index 1
		// blacklists the other party.
		builder.setItems(R.array.detailedit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					plb.delete(Integer.valueOf(name), Integer.valueOf(id));
					// An empty list replaces the old one instead of a reload, since the stored
					// rows were just deleted.
					mListData = new ArrayList<PrivateLetter>();
					smsReview2();
					break;
				case 1:
					new AddBlacklist().execute("");
					break;
				default:
					break;
				}
			}
		});

		builder.create().show();
	}

	// add black list
	class AddBlacklist extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Posts userId1 as the other party and userId0 as the user to addBlacklist.action;
			// result stays null if building the JSON fails.
			JSONObject json = new JSONObject();
			String result = null;
			try {
				PreferenceManager
						.getDefaultSharedPreferences(PrivateLetterDetailActivity.this);
				json.put("userId1", name);
				json.put("userId0", id);
				result = HttpUtils.getResult(
						PrivateLetterDetailActivity.this, "addBlacklist.action",
						json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "".equals(null) is false, so a null result still reaches the null check; only the
			// "error" field is read.
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					obj.getInt("error");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// uploads the picture and sends its url as a letter
	class AddLogTask extends AsyncTask<PrivateLetter, String, String> {
		/**
		 * Kept so onPostExecute can act on the same letter object that was added to mListData.
		 */
		PrivateLetter pl;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(PrivateLetter... params) {
			pl = params[0];
			// Sends the mContent field together with the letter through HttpUtils.Post.
			String s = HttpUtils.Post(mContent, params[0]);
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On error 0, the returned imageUrl goes out as MessageJson type 1 in the
			// "messageJson" property; the plain-text body covers receivers that don't read that
			// property.
			if (!"".equals(result) && result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int error = obj.getInt("error");
					if (error == 0) {
						String imageUrl = obj.getString("imageUrl");
						org.jivesoftware.smack.packet.Message ms = new org.jivesoftware.smack.packet.Message();
						MessageJson json = new MessageJson();
						json.setMessageType(1);
						json.setMessageContent(imageUrl);

						ms.setBody("版本过低,无法接收图片,请升级最新版本");
						// str holds the time of the latest letter built, which matches this
						// picture's letter unless another letter was created in the meantime.
						ms.setProperty("time", str);
						String nm = sp.getString(ContastUtil.NICKNAME, "");
						System.out.println("nickName" + nm);
						ms.setProperty("nickName", nm);
						ms.setProperty("messageJson", json);

						if (!PrivateLetterService
								.sendMessage(name + "", ms)) {
							// Removing and re-adding the letter with isOk false moves it to the
							// end of the list; the redraw then shows it as failed.
							mListData.remove(pl);
							pl.isOk = false;

							mListData.add(pl);
							handler.sendEmptyMessage(0);
							Toast.makeText(PrivateLetterDetailActivity.this,
									R.string.fasongshibai, Toast.LENGTH_SHORT)
									.show();
						}
						// This toast follows whenever the upload returned error 0, whether or not
						// the message send succeeded.
						Toast.makeText(PrivateLetterDetailActivity.this, "上传成功",
								1000).show();
					} else {
						Toast.makeText(PrivateLetterDetailActivity.this, "上传失败",
								1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Forwards every content change as message 0 to the handler it was given; with the activity's
	 * handler, that triggers smsReview2.
	 */
	class MyObserver extends ContentObserver {
		Handler mHandler;

		public MyObserver(Handler handler) {
			super(handler);
			mHandler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);// 在onChange中添加消息，更新界面
			mHandler.sendEmptyMessage(0);
		}

	}

	// to refresh the data
	class PrivateLetterDetailBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from the database before redrawing, so the view shows letters stored by
			// other components, then runs the pair's update.
			mListData = (ArrayList<PrivateLetter>) plb.find(name, id);
			smsReview2();
			plb.update(name, id);
		}
	}

}
