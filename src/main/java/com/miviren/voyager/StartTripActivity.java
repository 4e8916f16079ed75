/*
 * Lets the user pick a trip destination, either by tapping one of fourteen destination text views
 * or by typing an address, and then opens OnTheWayMainActivity. A tap stores an index from 1 to 14
 * in selecttag, hides the tapped view and swaps the background image. A typed address leaves
 * selecttag at 0 until GetLatLngByAddress geocodes it in the background; onPostExecute then saves
 * the coordinates and sets selecttag to -1. Both paths end in goIndex, which writes selecttag and
 * a first-open flag to default SharedPreferences, passes selecttag as an intent extra and finishes
 * this activity.
 */
package com.miviren.voyager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miviren.voyager.bean.GooleMapByAddressForInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StartTripActivity extends BaseActivity1 {
	/**
	 * Fetched once in onCreate; hideInputkey checks it for null before using it.
	 */
	private InputMethodManager inputMethodManager;

	/**
	 * Fourteen destination views; each click handler assigns its position in this declaration
	 * order to selecttag, 1 for tvSanya through 14 for tvBali.
	 */
	TextView tvSanya;
	TextView tvXiamen;
	TextView tvChengdu;
	TextView tvTaiwan;
	TextView tvTaiGuo;
	TextView tvLijiang;
	TextView tvZhangjiajie;
	TextView tvMaerdaifu;
	TextView tvHanGuo;
	TextView tvBeiJin;
	TextView tvXiangGang;
	TextView tvXiZang;
	TextView tvXian;
	TextView tvBali;
	/**
	 * Submit button: goes to goIndex for a tapped destination, or geocodes the typed text when
	 * nothing was tapped.
	 */
	Button btnJieBan;
	/**
	 * Root layout whose background shows the image of the picked destination; tapping it only
	 * hides the keyboard.
	 */
	RelativeLayout rlBackground;
	/**
	 * Free-text address field; isUserInput treats non-empty trimmed text here as a typed choice.
	 */
	private EditText et_my_imput;

	/**
	 * 0 means nothing tapped yet, 1 to 14 a tapped view, -1 a geocoded typed address; goIndex
	 * forwards whatever it holds.
	 */
	int selecttag = 0;
	/**
	 * Spinner shown by GetLatLngByAddress and dismissed when the task completes or when the back
	 * key is pressed.
	 */
	ProgressDialog dialog = null;
	/**
	 * Coordinate strings taken from the first geocoding result; written only in onPostExecute.
	 */
	private String lat;
	private String lng;
	/**
	 * Address text remembered by getInputLatLng so that onPostExecute can save it next to the
	 * coordinates.
	 */
	private String selectAdress;

	/**
	 * Views are bound before listeners are attached because addListener dereferences every view
	 * field; the progress dialog is built after both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		setContentView(R.layout.starttrip);

		setUpView();

		addListener();

		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		// Not cancelable, so the default back handling does not close it; the key listener below
		// takes over the back key instead.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back on key-down dismisses the spinner and consumes the event; the background
				// task keeps running and onPostExecute still handles its result. Any other key
				// returns false for default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
						&& StartTripActivity.this.dialog.isShowing()) {
					StartTripActivity.this.dialog.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});

	}

	/**
	 * Caches every view by id; if the layout lacks one of these ids the field stays null and
	 * addListener fails on it.
	 */
	private void setUpView() {
		tvSanya = (TextView) findViewById(R.id.tvSanya);
		tvXiamen = (TextView) findViewById(R.id.tvXiamen);
		tvChengdu = (TextView) findViewById(R.id.tvChengdu);
		tvTaiwan = (TextView) findViewById(R.id.tvTaiWan);
		tvTaiGuo = (TextView) findViewById(R.id.tvTaiGuo);
		tvLijiang = (TextView) findViewById(R.id.tvLijiang);
		tvZhangjiajie = (TextView) findViewById(R.id.tvZhangjiajie);
		tvMaerdaifu = (TextView) findViewById(R.id.tvMaerdaifu);
		tvHanGuo = (TextView) findViewById(R.id.tvHanguo);
		tvBeiJin = (TextView) findViewById(R.id.tvBeijin);
		tvXiangGang = (TextView) findViewById(R.id.tvXianggang);
		tvXiZang = (TextView) findViewById(R.id.tvXizang);
		tvXian = (TextView) findViewById(R.id.tvXian);
		tvBali = (TextView) findViewById(R.id.tvBali);
		btnJieBan = (Button) findViewById(R.id.btnJieBan);
		rlBackground = (RelativeLayout) findViewById(R.id.rlBackground);
		et_my_imput = (EditText) findViewById(R.id.et_my_imput);
	}

	private void hideInputkey() {
		// 隐藏键盘
		if (null != inputMethodManager) {
			// getCurrentFocus can return null when no view has focus; the resulting exception is
			// caught and only its stack trace is printed.
			if (inputMethodManager.isActive()) {
				try {
					inputMethodManager.hideSoftInputFromWindow(StartTripActivity.this.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Wires every click, focus and editor listener; called once from onCreate after setUpView.
	 */
	private void addListener() {

		// Tapping the empty background is how the keyboard is dismissed outside the text field.
		rlBackground.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();
			}
		});

		// Every destination handler repeats this pattern: hide the keyboard, refuse if text was
		// typed, otherwise record its index, make only itself invisible and set its background
		// image. Example: tapping tvSanya after tvXiamen changes selecttag from 2 to 1, shows
		// tvXiamen again and hides tvSanya.
		tvSanya.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();

				// isUserInput also clears the field's focus, so this check changes focus even when
				// it returns false.
				if (isUserInput()) {
					Toast.makeText(StartTripActivity.this, "亲，您已经自己填写了地方哦", Toast.LENGTH_SHORT).show();
				} else {
					// goIndex forwards only this number, so the indices across the fourteen
					// handlers must remain distinct.
					selecttag = 1;
					// INVISIBLE keeps the view's space so the layout does not shift; all the other
					// views are set visible to undo any earlier pick.
					tvSanya.setVisibility(View.INVISIBLE);
					tvXiamen.setVisibility(View.VISIBLE);
					tvChengdu.setVisibility(View.VISIBLE);
					tvTaiwan.setVisibility(View.VISIBLE);
					tvTaiGuo.setVisibility(View.VISIBLE);
					tvLijiang.setVisibility(View.VISIBLE);
					tvZhangjiajie.setVisibility(View.VISIBLE);
					tvMaerdaifu.setVisibility(View.VISIBLE);
					tvHanGuo.setVisibility(View.VISIBLE);
					tvBeiJin.setVisibility(View.VISIBLE);
					tvXiangGang.setVisibility(View.VISIBLE);
					tvXiZang.setVisibility(View.VISIBLE);
					tvXian.setVisibility(View.VISIBLE);
					tvBali.setVisibility(View.VISIBLE);
					// The background image is replaced on each pick, so only the latest choice is
					// shown.
					rlBackground.setBackgroundResource(R.drawable.sanya1logo);
				}
			}
		});

		tvXiamen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();

				if (isUserInput()) {
					Toast.makeText(StartTripActivity.this, "亲，您已经自己填写了地方哦", Toast.LENGTH_SHORT).show();
				} else {
					selecttag = 2;
					tvSanya.setVisibility(View.VISIBLE);
					tvXiamen.setVisibility(View.INVISIBLE);
					tvChengdu.setVisibility(View.VISIBLE);
					tvTaiwan.setVisibility(View.VISIBLE);
					tvTaiGuo.setVisibility(View.VISIBLE);
					tvLijiang.setVisibility(View.VISIBLE);
					tvZhangjiajie.setVisibility(View.VISIBLE);
					tvMaerdaifu.setVisibility(View.VISIBLE);
					tvHanGuo.setVisibility(View.VISIBLE);
					tvBeiJin.setVisibility(View.VISIBLE);
					tvXiangGang.setVisibility(View.VISIBLE);
					tvXiZang.setVisibility(View.VISIBLE);
					tvXian.setVisibility(View.VISIBLE);
					tvBali.setVisibility(View.VISIBLE);
					rlBackground.setBackgroundResource(R.drawable.xiamenlogo);
				}
			}
		});

		tvChengdu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();

				if (isUserInput()) {
					Toast.makeText(StartTripActivity.this, "亲，您已经自己填写了地方哦", Toast.LENGTH_SHORT).show();
				} else {
					selecttag = 3;
					tvSanya.setVisibility(View.VISIBLE);
					tvXiamen.setVisibility(View.VISIBLE);
					tvChengdu.setVisibility(View.INVISIBLE);
					tvTaiwan.setVisibility(View.VISIBLE);
					tvTaiGuo.setVisibility(View.VISIBLE);
					tvLijiang.setVisibility(View.VISIBLE);
					tvZhangjiajie.setVisibility(View.VISIBLE);
					tvMaerdaifu.setVisibility(View.VISIBLE);
					tvHanGuo.setVisibility(View.VISIBLE);
					tvBeiJin.setVisibility(View.VISIBLE);
					tvXiangGang.setVisibility(View.VISIBLE);
					tvXiZang.setVisibility(View.VISIBLE);
					tvXian.setVisibility(View.VISIBLE);
					tvBali.setVisibility(View.VISIBLE);
					rlBackground.setBackgroundResource(R.drawable.chendulogo);
				}
			}
		});

		tvTaiwan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();

				if (isUserInput()) {
					Toast.makeText(StartTripActivity.this, "亲，您已经自己填写了地方哦", Toast.LENGTH_SHORT).show();
				} else {
					selecttag = 4;
					tvSanya.setVisibility(View.VISIBLE);
					tvXiamen.setVisibility(View.VISIBLE);
					tvChengdu.setVisibility(View.VISIBLE);
					tvTaiwan.setVisibility(View.INVISIBLE);
					tvTaiGuo.setVisibility(View.VISIBLE);
					tvLijiang.setVisibility(View.VISIBLE);
					tvZhangjiajie.setVisibility(View.VISIBLE);
					tvMaerdaifu.setVisibility(View.VISIBLE);
					tvHanGuo.setVisibility(View.VISIBLE);
					tvBeiJin.setVisibility(View.VISIBLE);
					tvXiangGang.setVisibility(View.VISIBLE);
					tvXiZang.setVisibility(View.VISIBLE);
					tvXian.setVisibility(View.VISIBLE);
					tvBali.setVisibility(View.VISIBLE);
					rlBackground.setBackgroundResource(R.drawable.taiwanlogo);
				}
			}
		});

		tvTaiGuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();

				if (isUserInput()) {
					Toast.makeText(StartTripActivity.this, "亲，您已经自己填写了地方哦", Toast.LENGTH_SHORT).show();
				} else {
					selecttag = 5;
					tvSanya.setVisibility(View.VISIBLE);
					tvXiamen.setVisibility(View.VISIBLE);
					tvChengdu.setVisibility(View.VISIBLE);
					tvTaiwan.setVisibility(View.VISIBLE);
					tvTaiGuo.setVisibility(View.INVISIBLE);
					tvLijiang.setVisibility(View.VISIBLE);
					tvZhangjiajie.setVisibility(View.VISIBLE);
					tvMaerdaifu.setVisibility(View.VISIBLE);
					tvHanGuo.setVisibility(View.VISIBLE);
					tvBeiJin.setVisibility(View.VISIBLE);
					tvXiangGang.setVisibility(View.VISIBLE);
					tvXiZang.setVisibility(View.VISIBLE);
					tvXian.setVisibility(View.VISIBLE);
					tvBali.setVisibility(View.VISIBLE);
					rlBackground.setBackgroundResource(R.drawable.taiguologo);
				}
			}
		});

		tvLijiang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();

				if (isUserInput()) {
					Toast.makeText(StartTripActivity.this, "亲，您已经自己填写了地方哦", Toast.LENGTH_SHORT).show();
				} else {
					selecttag = 6;
					tvSanya.setVisibility(View.VISIBLE);
					tvXiamen.setVisibility(View.VISIBLE);
					tvChengdu.setVisibility(View.VISIBLE);
					tvTaiwan.setVisibility(View.VISIBLE);
					tvTaiGuo.setVisibility(View.VISIBLE);
					tvLijiang.setVisibility(View.INVISIBLE);
					tvZhangjiajie.setVisibility(View.VISIBLE);
					tvMaerdaifu.setVisibility(View.VISIBLE);
					tvHanGuo.setVisibility(View.VISIBLE);
					tvBeiJin.setVisibility(View.VISIBLE);
					tvXiangGang.setVisibility(View.VISIBLE);
					tvXiZang.setVisibility(View.VISIBLE);
					tvXian.setVisibility(View.VISIBLE);
					tvBali.setVisibility(View.VISIBLE);
					rlBackground.setBackgroundResource(R.drawable.lijianglogo);
				}
			}
		});

		tvZhangjiajie.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();

				if (isUserInput()) {
					Toast.makeText(StartTripActivity.this, "亲，您已经自己填写了地方哦", Toast.LENGTH_SHORT).show();
				} else {
					selecttag = 7;
					tvSanya.setVisibility(View.VISIBLE);
					tvXiamen.setVisibility(View.VISIBLE);
					tvChengdu.setVisibility(View.VISIBLE);
					tvTaiwan.setVisibility(View.VISIBLE);
					tvTaiGuo.setVisibility(View.VISIBLE);
					tvLijiang.setVisibility(View.VISIBLE);
					tvZhangjiajie.setVisibility(View.INVISIBLE);
					tvMaerdaifu.setVisibility(View.VISIBLE);
					tvHanGuo.setVisibility(View.VISIBLE);
					tvBeiJin.setVisibility(View.VISIBLE);
					tvXiangGang.setVisibility(View.VISIBLE);
					tvXiZang.setVisibility(View.VISIBLE);
					tvXian.setVisibility(View.VISIBLE);
					tvBali.setVisibility(View.VISIBLE);
					rlBackground.setBackgroundResource(R.drawable.zhangjiajielogo);
				}

			}
		});

		// Same pattern with index 8; only the image and the hidden view differ.
		tvMaerdaifu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();

				if (isUserInput()) {
					Toast.makeText(StartTripActivity.this, "亲，您已经自己填写了地方哦", Toast.LENGTH_SHORT).show();
				} else {
					selecttag = 8;
					tvSanya.setVisibility(View.VISIBLE);
					tvXiamen.setVisibility(View.VISIBLE);
					tvChengdu.setVisibility(View.VISIBLE);
					tvTaiwan.setVisibility(View.VISIBLE);
					tvTaiGuo.setVisibility(View.VISIBLE);
					tvLijiang.setVisibility(View.VISIBLE);
					tvZhangjiajie.setVisibility(View.VISIBLE);
					tvMaerdaifu.setVisibility(View.INVISIBLE);
					tvHanGuo.setVisibility(View.VISIBLE);
					tvBeiJin.setVisibility(View.VISIBLE);
					tvXiangGang.setVisibility(View.VISIBLE);
					tvXiZang.setVisibility(View.VISIBLE);
					tvXian.setVisibility(View.VISIBLE);
					tvBali.setVisibility(View.VISIBLE);
					rlBackground.setBackgroundResource(R.drawable.maerdaifulogo);
				}
			}
		});

		tvHanGuo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();

				if (isUserInput()) {
					Toast.makeText(StartTripActivity.this, "亲，您已经自己填写了地方哦", Toast.LENGTH_SHORT).show();
				} else {
					selecttag = 9;
					tvSanya.setVisibility(View.VISIBLE);
					tvXiamen.setVisibility(View.VISIBLE);
					tvChengdu.setVisibility(View.VISIBLE);
					tvTaiwan.setVisibility(View.VISIBLE);
					tvTaiGuo.setVisibility(View.VISIBLE);
					tvLijiang.setVisibility(View.VISIBLE);
					tvZhangjiajie.setVisibility(View.VISIBLE);
					tvMaerdaifu.setVisibility(View.VISIBLE);
					tvHanGuo.setVisibility(View.INVISIBLE);
					tvBeiJin.setVisibility(View.VISIBLE);
					tvXiangGang.setVisibility(View.VISIBLE);
					tvXiZang.setVisibility(View.VISIBLE);
					tvXian.setVisibility(View.VISIBLE);
					tvBali.setVisibility(View.VISIBLE);
					rlBackground.setBackgroundResource(R.drawable.hanguologo);
				}
			}
		});

		tvBeiJin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();

				if (isUserInput()) {
					Toast.makeText(StartTripActivity.this, "亲，您已经自己填写了地方哦", Toast.LENGTH_SHORT).show();
				} else {
					selecttag = 10;
					tvSanya.setVisibility(View.VISIBLE);
					tvXiamen.setVisibility(View.VISIBLE);
					tvChengdu.setVisibility(View.VISIBLE);
					tvTaiwan.setVisibility(View.VISIBLE);
					tvTaiGuo.setVisibility(View.VISIBLE);
					tvLijiang.setVisibility(View.VISIBLE);
					tvZhangjiajie.setVisibility(View.VISIBLE);
					tvMaerdaifu.setVisibility(View.VISIBLE);
					tvHanGuo.setVisibility(View.VISIBLE);
					tvBeiJin.setVisibility(View.INVISIBLE);
					tvXiangGang.setVisibility(View.VISIBLE);
					tvXiZang.setVisibility(View.VISIBLE);
					tvXian.setVisibility(View.VISIBLE);
					tvBali.setVisibility(View.VISIBLE);
					rlBackground.setBackgroundResource(R.drawable.beijinlogo);
				}
			}
		});

		tvXiangGang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();

				if (isUserInput()) {
					Toast.makeText(StartTripActivity.this, "亲，您已经自己填写了地方哦", Toast.LENGTH_SHORT).show();
				} else {
					selecttag = 11;
					tvSanya.setVisibility(View.VISIBLE);
					tvXiamen.setVisibility(View.VISIBLE);
					tvChengdu.setVisibility(View.VISIBLE);
					tvTaiwan.setVisibility(View.VISIBLE);
					tvTaiGuo.setVisibility(View.VISIBLE);
					tvLijiang.setVisibility(View.VISIBLE);
					tvZhangjiajie.setVisibility(View.VISIBLE);
					tvMaerdaifu.setVisibility(View.VISIBLE);
					tvHanGuo.setVisibility(View.VISIBLE);
					tvBeiJin.setVisibility(View.VISIBLE);
					tvXiangGang.setVisibility(View.INVISIBLE);
					tvXiZang.setVisibility(View.VISIBLE);
					tvXian.setVisibility(View.VISIBLE);
					tvBali.setVisibility(View.VISIBLE);
					rlBackground.setBackgroundResource(R.drawable.xiangganglogo);
				}
			}
		});

		tvXiZang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();

				if (isUserInput()) {
					Toast.makeText(StartTripActivity.this, "亲，您已经自己填写了地方哦", Toast.LENGTH_SHORT).show();
				} else {
					selecttag = 12;
					tvSanya.setVisibility(View.VISIBLE);
					tvXiamen.setVisibility(View.VISIBLE);
					tvChengdu.setVisibility(View.VISIBLE);
					tvTaiwan.setVisibility(View.VISIBLE);
					tvTaiGuo.setVisibility(View.VISIBLE);
					tvLijiang.setVisibility(View.VISIBLE);
					tvZhangjiajie.setVisibility(View.VISIBLE);
					tvMaerdaifu.setVisibility(View.VISIBLE);
					tvHanGuo.setVisibility(View.VISIBLE);
					tvBeiJin.setVisibility(View.VISIBLE);
					tvXiangGang.setVisibility(View.VISIBLE);
					tvXiZang.setVisibility(View.INVISIBLE);
					tvXian.setVisibility(View.VISIBLE);
					tvBali.setVisibility(View.VISIBLE);
					rlBackground.setBackgroundResource(R.drawable.xizanglogo);
				}
			}
		});

		tvXian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();

				if (isUserInput()) {
					Toast.makeText(StartTripActivity.this, "亲，您已经自己填写了地方哦", Toast.LENGTH_SHORT).show();
				} else {
					selecttag = 13;
					tvSanya.setVisibility(View.VISIBLE);
					tvXiamen.setVisibility(View.VISIBLE);
					tvChengdu.setVisibility(View.VISIBLE);
					tvTaiwan.setVisibility(View.VISIBLE);
					tvTaiGuo.setVisibility(View.VISIBLE);
					tvLijiang.setVisibility(View.VISIBLE);
					tvZhangjiajie.setVisibility(View.VISIBLE);
					tvMaerdaifu.setVisibility(View.VISIBLE);
					tvHanGuo.setVisibility(View.VISIBLE);
					tvBeiJin.setVisibility(View.VISIBLE);
					tvXiangGang.setVisibility(View.VISIBLE);
					tvXiZang.setVisibility(View.VISIBLE);
					tvXian.setVisibility(View.INVISIBLE);
					tvBali.setVisibility(View.VISIBLE);
					rlBackground.setBackgroundResource(R.drawable.xianlogo);
				}
			}
		});

		// Last destination, index 14; adding a view would need its own index and its own
		// visibility line in every handler.
		tvBali.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputkey();

				if (isUserInput()) {
					Toast.makeText(StartTripActivity.this, "亲，您已经自己填写了地方哦", Toast.LENGTH_SHORT).show();
				} else {
					selecttag = 14;
					tvSanya.setVisibility(View.VISIBLE);
					tvXiamen.setVisibility(View.VISIBLE);
					tvChengdu.setVisibility(View.VISIBLE);
					tvTaiwan.setVisibility(View.VISIBLE);
					tvTaiGuo.setVisibility(View.VISIBLE);
					tvLijiang.setVisibility(View.VISIBLE);
					tvZhangjiajie.setVisibility(View.VISIBLE);
					tvMaerdaifu.setVisibility(View.VISIBLE);
					tvHanGuo.setVisibility(View.VISIBLE);
					tvBeiJin.setVisibility(View.VISIBLE);
					tvXiangGang.setVisibility(View.VISIBLE);
					tvXiZang.setVisibility(View.VISIBLE);
					tvXian.setVisibility(View.VISIBLE);
					tvBali.setVisibility(View.INVISIBLE);
					rlBackground.setBackgroundResource(R.drawable.balilogo);
				}
			}
		});

		// Routes by selecttag: 0 means no tap, so the typed text is geocoded; any other value,
		// including -1, goes straight to goIndex.
		btnJieBan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selecttag == 0) {
					String editText = et_my_imput.getText().toString().trim();
					// The text is trimmed first, so whitespace-only input counts as empty and only
					// shows a prompt.
					if (!"".equals(editText)) {
						getInputLatLng(editText);
					} else {
						Toast.makeText(StartTripActivity.this, "亲，您最想去的地方是哪里？", Toast.LENGTH_SHORT).show();
					}
				} else {
					goIndex();
				}
			}
		});

		// Keeps the field unusable once a destination has been tapped.
		et_my_imput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// With a tapped choice the field is cleared, unfocused and disabled; nothing
					// in this class re-enables it, so typing stays blocked for the rest of this
					// activity's life.
					if (selecttag != 0) {
						et_my_imput.setText("");
						et_my_imput.clearFocus(); // 失去焦点
						et_my_imput.setEnabled(false); // 不可编辑
						Toast.makeText(StartTripActivity.this, "亲，您已经选择了地方了哦！", Toast.LENGTH_SHORT).show();
					} else {
						et_my_imput.requestFocus(); // 获取焦点
					}
				}
			}
		});

		// Handles the keyboard action key: only action id 2 starts geocoding, like the button's
		// typed-text path but without checking selecttag first.
		et_my_imput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				if (actionId == 2) {
					String et_my_strInput = et_my_imput.getText().toString().trim();
					if (!"".equals(et_my_strInput)) {
						getInputLatLng(et_my_strInput);
					} else {
						Toast.makeText(StartTripActivity.this, "您输入的地址为空！", Toast.LENGTH_SHORT).show();
					}
					// Action 2 is consumed even when the text was empty; other actions return
					// false so default handling runs.
					flag = true;
				}
				return flag;
			}
		});
	}

	/**
	 * 到首页去的动作
	 */
	private void goIndex() {
		// The same selecttag value goes into both the extra and preferences, so the next screen
		// and later launches read the same choice.
		Intent it = new Intent(StartTripActivity.this, OnTheWayMainActivity.class);
		it.putExtra("selecttag", selecttag);
		it.putExtra("isFromStartTrip", true);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(StartTripActivity.this);
		Editor edit = sp.edit();
		// Marks the first-run flow as done; commit writes synchronously before the activity
		// switch.
		edit.putBoolean("isFirstOpen", false);
		edit.putInt("selecttag", selecttag);
		edit.commit();
		startActivity(it);
		// Finishing removes this screen from the back stack, so pressing back on the next screen
		// does not return here.
		this.finish();
	}

	/**
	 * 根据输入地址取回该地址的经纬度信息
	 */
	private void getInputLatLng(String address) {
		// Stored before execute because onPostExecute reads it; a second call before the first
		// task finishes overwrites it.
		selectAdress = address;
		// A new task instance is created per call, since an AsyncTask instance can be executed
		// only once.
		new GetLatLngByAddress().execute(address);
	}

	/**
	 * 判断用户是否自己输入了地址
	 */
	private boolean isUserInput() {
		// Trims, so spaces alone count as no input; every tap handler calls this, so each tap also
		// removes focus from the field.
		String et_my_strInput = et_my_imput.getText().toString().trim();
		et_my_imput.clearFocus(); // 失去焦点
		if ("".equals(et_my_strInput)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Geocodes one address: onPreExecute shows the spinner on the UI thread, doInBackground
	 * performs the blocking HTTP GET off it and returns the raw body, and onPostExecute parses the
	 * body and either saves coordinates and leaves or shows a toast.
	 */
	private class GetLatLngByAddress extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The message is set on each run because the dialog object is shared with the
			// activity.
			dialog.setMessage("正在查找、保存地址数据,请稍候...");

			dialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			// Stays empty on any exception, which onPostExecute reports as a network problem.
			String result = "";

			try {

				// The address is URL-encoded as UTF-8 so spaces and non-ASCII characters survive
				// in the query string; results are requested in the zh-cn language.
				String strUrl = "http://ditu.google.cn/maps/api/geocode/json?address=" + URLEncoder.encode(params[0], "UTF-8") + "&sensor=false&language=zh-cn";

				HttpClient client = new DefaultHttpClient();

				HttpGet get = new HttpGet(strUrl);

				// Blocking network call; it has to stay in doInBackground because Android rejects
				// network access on the main thread.
				HttpResponse response = client.execute(get);

				HttpEntity entity = response.getEntity();

				InputStream is = entity.getContent();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] bys = new byte[1024];
				// Copies at most 1024 bytes per read until read returns -1; a 2500-byte body needs
				// at least three reads, such as 1024, 1024 and 452 bytes.
				while (true) {
					int len = is.read(bys);
					if (len == -1) {
						break;
					}
					baos.write(bys, 0, len); // 每次写多少看具体的服务器上的文件及网络情况
				}
				// toString decodes the collected bytes with the platform default charset.
				result = baos.toString();

				baos.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Runs on the UI thread, so toasts, preference writes and starting an activity are allowed
		 * here.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// 关闭进度条提示
				if (StartTripActivity.this != null) {
					// Dismissed before parsing so that every outcome below, including an
					// exception, leaves the spinner closed.
					dialog.dismiss();
				}

				// An empty result means doInBackground failed or got no body.
				if (result != null && !"".equals(result)) {
					Gson gson = new Gson();
					// Gson maps the JSON onto GooleMapByAddressForInfo; only status and the first
					// result's location are read.
					GooleMapByAddressForInfo addressInfo = gson.fromJson(result, GooleMapByAddressForInfo.class);
					String status = addressInfo.status;
					// Only the status OK continues; any other status shows the address-not-found
					// toast.
					if ("OK".equals(status)) {
						// Uses the first result only; if the list is empty the exception is caught
						// below and no toast appears.
						lat = addressInfo.results.get(0).geometry.location.lat;
						lng = addressInfo.results.get(0).geometry.location.lng;
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(StartTripActivity.this);
						Editor edit = sp.edit();
						// An empty coordinate string is replaced by the fixed value 200.0 before
						// it is saved.
						edit.putString("input_lat", "".equals(lat) ? "200.0" : lat);
						edit.putString("input_lng", "".equals(lng) ? "200.0" : lng);
						// Saved together with the coordinates so the next screen can read the
						// typed text under input_Adress.
						edit.putString("input_Adress", selectAdress);
						edit.commit();
						// -1 marks a typed address so goIndex forwards a value distinct from 0 and
						// from the tapped indices 1 to 14.
						selecttag = -1;
						goIndex();
					} else {
						Toast.makeText(StartTripActivity.this, "您输入的地址不存在！请重新输入！", Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(StartTripActivity.this, "您的网络有问题，请稍候再试！", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				// Parse and preference errors are only printed; the user stays on this screen and
				// can try again.
				e.printStackTrace();
			}
		}

	}

}
