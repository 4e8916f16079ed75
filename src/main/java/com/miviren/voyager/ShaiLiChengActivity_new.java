/*
 * After a trip is saved, shows a card with the user's photo and total distance in whole
 * kilometres, worked out once from the metre value it is given. The card view is drawn into a
 * bitmap and saved as a PNG file. The path of that file travels to the share screen inside a
 * six-slot string array together with the share text. The footprint button passes the same user id
 * and distance text to MyFootActivity.
 */
package com.miviren.voyager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * "晒里程": after a trip is added, shows the user's avatar ("photoUrl") and new total distance
 * ("mileageNum", metres). The card can be shared (as a picture, through ShaiLiChengShareActivity)
 * and the user's footprints ("userId") opened.
 */
public class ShaiLiChengActivity_new extends BaseActivity1 {
	private String userId;
	private String zongXingCheng;
	private View mCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shailicheng_new);
		OnthewayApp.add(this);
		userId = getIntent().getStringExtra("userId");
		String photoUrl = getIntent().getStringExtra("photoUrl");
		// A missing extra or one that is not a number leaves the distance at 0, which shows as "0
		// km".
		double mileage = 0;
		try {
			mileage = Double.parseDouble(getIntent().getStringExtra("mileageNum"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Whole kilometres, as PersonalDataActivity shows the total.
		zongXingCheng = Math.round(mileage / 1000) + " km";
		mCard = findViewById(R.id.shaiCard);
		((TextView) findViewById(R.id.shaiMileage)).setText(getString(R.string.wodezonglicheng, zongXingCheng));
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_pic)
				.showImageForEmptyUri(R.drawable.loading_pic)
				.showImageOnFail(R.drawable.loading_pic)
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(photoUrl, (ImageView) findViewById(R.id.shaiPhoto), options);
		findViewById(R.id.shaiBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.shaiShareBT).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		findViewById(R.id.shaiFootBT).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShaiLiChengActivity_new.this, MyFootActivity.class);
				try {
					// A user id that is not a number leaves "id" off the intent. MyFootActivity
					// then falls back to its own default.
					intent.putExtra("id", Integer.parseInt(userId));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				intent.putExtra("ZongXingCheng", zongXingCheng);
				intent.putExtra("mapORmore", 1);
				intent.putExtra("isMy", true);
				startActivity(intent);
			}
		});
	}

	/** Saves the card as a PNG and opens the share screen with it and the share text. */
	private void share() {
		// The card is drawn at its current on-screen size, so it must already have been laid out.
		// The share button can only be tapped once it has.
		Bitmap bitmap = Bitmap.createBitmap(mCard.getWidth(), mCard.getHeight(), Bitmap.Config.ARGB_8888);
		mCard.draw(new Canvas(bitmap));
		// getExternalFilesDir returns null when external storage is not available. The app's
		// internal files folder is used instead.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		// The file name is always the same, so each share overwrites the previous picture.
		File shot = new File(dir, "shailicheng.png");
		try {
			FileOutputStream out = new FileOutputStream(shot);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.jietushibai, Toast.LENGTH_SHORT).show();
			return;
		}
		String text = getString(R.string.wozaixingzheyileijizouguo, zongXingCheng);
		// content, image URL, share alert, Sina text, Tencent text, picture path
		String[] socialShare = { text, null, "0", text, text, shot.getAbsolutePath() };
		Intent intent = new Intent(this, ShaiLiChengShareActivity.class);
		intent.putExtra("socialShare", socialShare);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}
}
