/*
 * Finishes registering the account passed in by the launching intent by collecting a nickname,
 * sex, birthday and a cropped avatar, then posting them to the server. Taking a photo or picking
 * one from the gallery both lead through onActivityResult into a crop activity, whose returned
 * bitmap is kept in mAvatar and shown. The complete button checks the nickname, the network and
 * the avatar, encodes the bitmap to a string and runs MyTask. On error 0, MyTask saves the
 * credentials and the returned user id in default shared preferences and opens the main screen.
 * initData must run before initView because the date dialog is built from the calendar and
 * listener that initData creates.
 */
package com.miviren.voyager;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.miviren.voyager.utils.BaseUtil;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加头像界面：填写昵称、性别、生日并上传头像完成注册
 */
public class AddAvatarActivity extends BaseActivity1 {

	/**
	 * Result code that means nothing to do; 0 equals Activity.RESULT_CANCELED, so a cancelled
	 * camera, gallery or crop screen returns early.
	 */
	public static final int NONE = 0;

	public static final int PHOTOHRAPH = 1;// 拍照

	public static final int PHOTOZOOM = 2; // 缩放

	/**
	 * Crop request code; startPhotoZoom passes the literal 3, which must stay equal to this value.
	 */
	public static final int PHOTORESOULT = 3;// 结果

	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * 完成按钮
	 */
	Button registerAddAvatarCompleteBT;
	/**
	 * 照相按钮
	 */
	TextView registerAddAvatarLocalPhotoTV;
	/**
	 * 选择本地相册按钮
	 */
	TextView registerAddAvatarSelfPhotoTV;
	/**
	 * 返回按钮
	 */
	ImageButton registerAddAvatarBackIB;

	/**
	 * 用户头像
	 */
	ImageView registerAddAvatarPhotoIV;
	/**
	 * 头像
	 */
	Bitmap mAvatar;

	/**
	 * 头像Url
	 */
	private String photoUrl;

	/**
	 * Name of the camera photo under the external storage root, set just before the camera starts
	 * and read back in onActivityResult to find the file.
	 */
	String temp;

	private EditText etNickName;// 昵称

	private String nickName;// 昵称

	/**
	 * 1 by default; the radio listener sets it to 0 or 1.
	 */
	private int sex = 1;// 性别

	private String birthday;// 出生日期

	private String account;// 账号

	private String userPassword;// 密码

	/**
	 * Always 0 here and sent as registerType.
	 */
	private int registerType;// 注册方式

	/**
	 * Raw server response written by doInBackground and read in onPostExecute, separate from that
	 * method's own result parameter.
	 */
	private String result;

	private ProgressDialog mDialog;// 对话框

	int userManageId;

	Calendar calendar;
	DatePickerDialog.OnDateSetListener dateListener;// date选择
	DatePickerDialog datePicker;// 出生日期选择

	private TextView tvBirthDay;// 生日

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_addavatar);
		// Registers with the app-wide activity list; onDestroy removes it again.
		OnthewayApp.add(this);
		mDialog = new ProgressDialog(this);
		mDialog.setTitle(R.string.zhucezhong);
		initData();
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}

	// ///////////////////// stats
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

	// ///////////////////// stats end

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;

		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保存路径这里放在跟目录下
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/" + temp);
			// The camera wrote straight to the path given in EXTRA_OUTPUT, so flag 1 crops that
			// file without copying. This branch comes before the null check because data may be
			// null when the camera saves to EXTRA_OUTPUT.
			startPhotoZoom(Uri.fromFile(picture), 1);
		}

		// Gallery and crop results both need the returned intent.
		if (data == null) {
			return;
		}

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			// Flag 0 makes startPhotoZoom copy the picked image to a temp file first.
			startPhotoZoom(data.getData(), 0);
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The crop intent asked for return-data, so the cropped bitmap arrives in the
				// "data" extra.
				mAvatar = extras.getParcelable("data");

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				mAvatar.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				registerAddAvatarPhotoIV.setImageBitmap(mAvatar);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 将相册中选中的图片复制到 sys/temp 文件，返回其 Uri
	 */
	private Uri getTempURI(Uri uri) throws Exception {
		// Resolves the content Uri to a file path, then copies it to sys/temp plus the original
		// extension, so each pick overwrites the last copy. For example, /DCIM/a.png becomes
		// sys/temp.png.
		String sJpg = selectImage(this, uri);
		File jpg = new File(sJpg);
		File tempFile = new File(Environment.getExternalStorageDirectory(),
				"sys");
		if (!tempFile.exists())
			tempFile.mkdirs();
		File tempJPg = new File(tempFile, "temp"
				+ sJpg.substring(sJpg.lastIndexOf(".")));
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(tempJPg));
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
				jpg));
		byte[] bys = new byte[1024];
		int len = 0;

		// Copies in 1024-byte chunks until read returns -1.
		while ((len = bis.read(bys)) != -1)
			bos.write(bys, 0, len);
		bos.close();
		bis.close();
		return Uri.fromFile(tempJPg);
	}

	/**
	 * 查询图片 Uri 对应的本地文件路径，自动备份的图库图片返回 null
	 */
	private static String selectImage(Context context, Uri selectedImage) {
		String result;
		if (selectedImage != null) {
			result = null;
			String uriStr = selectedImage.toString();
			String path = uriStr.substring(10, uriStr.length());
			if (path.startsWith("com.sec.android.gallery3d")) {
				return null;
			}
		}
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		// Reads the DATA column of the first row as the file path.
		Cursor cursor = context.getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		result = cursor.getString(columnIndex);
		cursor.close();
		return result;
	}

	/**
	 * 启动裁剪；flag 为 0 时先把图片复制到临时文件
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri, int flag) {

		// On copy failure the exception is only printed, and the original Uri goes to the crop
		// screen.
		if (flag == 0) {
			try {
				uri = getTempURI(uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Crop intent with a 1:1 aspect and a 158 by 159 output. return-data true puts the bitmap
		// in the result extras instead of a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 158);
		intent.putExtra("outputY", 159);
		intent.putExtra("return-data", true);
		// 3 routes the result to the PHOTORESOULT branch.
		startActivityForResult(intent, 3);
	}

	/**
	 * 读取注册信息并初始化生日选择
	 */
	private void initData() {
		Intent i = getIntent();
		// Account and password come from the previous registration screen.
		account = i.getStringExtra("account");
		userPassword = i.getStringExtra("password");
		registerType = 0;

		// 日历
		calendar = Calendar.getInstance();
		dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// Any year equal to or later than the current year is rejected with a toast, and
				// birthday is left unchanged.
				if (year >= calendar.get(Calendar.YEAR)) {
					Toast.makeText(AddAvatarActivity.this, "\u586b\u5199\u7684\u51fa\u751f\u65e5\u671f\u4e0d\u5408\u7406",
							Toast.LENGTH_SHORT).show();
					return;
				}
				String mon = "";
				// month is 0-based, and both parts are padded to two digits. For example, month 2
				// and day 7 in 1990 become 1990-03-07.
				int m = month + 1;
				if (m < 10) {
					mon = "0" + m;
				} else {
					mon = m + "";
				}
				String mday = "";
				if (dayOfMonth < 10) {
					mday = "0" + dayOfMonth;
				} else {
					mday = dayOfMonth + "";
				}
				birthday = year + "-" + mon + "-" + mday;
				tvBirthDay.setText(birthday);

				// 日历
				Time t = new Time("GMT+8");
				t.setToNow();
				int y = t.year;

			}
		};
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		registerAddAvatarCompleteBT = (Button) findViewById(R.id.registerAddAvatarCompleteBT);
		registerAddAvatarLocalPhotoTV = (TextView) findViewById(R.id.registerAddAvatarLocalPhotoRL);
		registerAddAvatarPhotoIV = (ImageView) findViewById(R.id.registerAddAvatarPhoto);
		registerAddAvatarSelfPhotoTV = (TextView) findViewById(R.id.registerAddAvatarSelfPhotoTV);
		registerAddAvatarBackIB = (ImageButton) findViewById(R.id.registerAddAvatarBack);

		etNickName = (EditText) findViewById(R.id.etNickName);// 昵称
		tvBirthDay = (TextView) findViewById(R.id.tvBirthDay);// 生日

		// 生日日历
		datePicker = new DatePickerDialog(AddAvatarActivity.this, dateListener,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		// 选择性别
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) findViewById(radioButtonId);
						// Compares the checked button's text with a fixed string; a match gives
						// sex 0, anything else gives 1.
						if ("\u5973".equals(rb.getText())) {
							sex = 0;
						} else {
							sex = 1;
						}
					}
				});

	}

	/**
	 * 设置各控件的点击事件
	 */
	private void initListener() {

		registerAddAvatarBackIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tvBirthDay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				datePicker.show();
			}
		});

		// 完成
		registerAddAvatarCompleteBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// mAvatar stays null until a crop result has arrived.
				Bitmap bm = mAvatar;
				nickName = etNickName.getText().toString().trim();

				if (bm != null) {
					// The bitmap is re-encoded on every press, so the latest crop is the one sent.
					photoUrl = BaseUtil.bitmaptoString(bm);
				}
				// The text is trimmed first, so whitespace-only input counts as empty.
				if (nickName == null || "".equals(nickName)) {
					Toast.makeText(AddAvatarActivity.this, "\u8bf7\u586b\u5199\u597d\u6635\u79f0", 1000).show();
				} else {
					if (HttpUtils.isNetworkAvailable(AddAvatarActivity.this)) {
						// photoUrl is only set from a bitmap, so the task never starts without an
						// avatar.
						if (photoUrl == null || photoUrl.equals("")) {
							Toast.makeText(AddAvatarActivity.this,
									R.string.qingtianjiatouxiang, 2).show();
						} else {
							// The argument is not used by doInBackground.
							new MyTask().execute("");
						}
					} else {
						Toast.makeText(AddAvatarActivity.this,
								R.string.dangqianwangluobukeyong, Toast.LENGTH_LONG).show();
					}
				}

			}
		});

		// 拍照
		registerAddAvatarLocalPhotoTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 下面这句指定调用相机拍照后的照片存储的路径
				temp = System.currentTimeMillis() + "temp.jpg";
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), temp)));
				startActivityForResult(intent, PHOTOHRAPH);
			}
		});

		// 从相册选择
		registerAddAvatarSelfPhotoTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				try {
					startActivityForResult(intent, PHOTOZOOM);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 查看头像
		registerAddAvatarPhotoIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LayoutInflater inflater = LayoutInflater
						.from(AddAvatarActivity.this);
				// Shows the current avatar drawable in a transparent dialog; tapping the image
				// closes it.
				final Dialog dialog = new Dialog(AddAvatarActivity.this,
						R.style.Transparent);
				ImageView img = (ImageView) inflater.inflate(
						R.layout.dialog_photo_entry, null);
				img.setImageDrawable(registerAddAvatarPhotoIV.getDrawable());
				dialog.setContentView(img);
				dialog.show();

				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			}
		});
	}

	/**
	 * 提交注册信息
	 */
	class MyTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.show();
		}

		@Override
		protected String doInBackground(String... content) {
			JSONObject json = new JSONObject();
			try {
				json.put("account", account); // 账号
				json.put("userPassword", userPassword); // 密码
				if (nickName != null) {
					json.put("nickName", nickName); // 昵称
				}
				json.put("sex", sex); // 性别
				// The birthday is read back from the text view, so whatever it shows is sent, even
				// if no date was picked.
				birthday = tvBirthDay.getText().toString();
				if (birthday != null) {
					json.put("birthday", birthday);// 出生日期
				}
				json.put("registerType", registerType); // 注册方式
				if (photoUrl != null && !photoUrl.equals("")) {
					json.put("headImageData", photoUrl); // 头像数据
				}

				// The response is stored in the field, and null is returned, so onPostExecute
				// reads the field, not its parameter.
				result = HttpUtils.getResult(AddAvatarActivity.this,
						"saveRegist.action", json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			// A null or empty response falls through to the network-error toast.
			if (AddAvatarActivity.this.result != null
					&& !"".equals(AddAvatarActivity.this.result)) {
				AddAvatarActivity.this.result = AddAvatarActivity.this.result
						.trim();
				System.out.println("result::::" + AddAvatarActivity.this.result);
				JSONObject obj;
				try {
					obj = new JSONObject(AddAvatarActivity.this.result);
					// error 0 means success. A missing error or userId key throws JSONException,
					// which is only printed and leaves the screen open with no message.
					int error = obj.getInt("error");
					if (error == 0) {
						int userId = obj.getInt("userId");

						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(AddAvatarActivity.this);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(ContastUtil.userManageMailBox, account);
						editor.putString(ContastUtil.userManagePassword,
								userPassword);
						editor.putInt(ContastUtil.userManageId, userId);
						editor.putString(ContastUtil.NICKNAME,
								obj.getString("nickName"));
						// logType 0 is stored with the account for this kind of login.
						editor.putInt("logType", 0);
						editor.putString("account", AddAvatarActivity.this.account);
						System.out.println(userManageId);
						editor.commit();
						// 注册成功，进入主界面
						Intent intent = new Intent(AddAvatarActivity.this,
								OnTheWayMainActivity.class);
						startActivity(intent);
						// Finishing keeps Back from returning to this screen after registration.
						finish();
					} else {
						// 提示注册错误的消息
						String error_msg = null;
						// error_msg is optional; without it the toast gets null text.
						if (obj.has("error_msg")) {
							error_msg = obj.getString("error_msg");
						}
						Toast.makeText(AddAvatarActivity.this, error_msg, 1000)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(AddAvatarActivity.this,
						R.string.wangluoyichangqingchongshi, 2).show();
			}
		}
	}
}
