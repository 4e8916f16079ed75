/*
 * Shows a message board list fragment with a back button and an edit button. Edit checks for a
 * stored user id in the default shared preferences. It then opens the send-message screen if one
 * is found, or the login screen after a toast if not.
 */
package com.miviren.voyager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.miviren.voyager.Fragment.MessageboardFragment;
import com.miviren.voyager.utils.ContastUtil;

public class MessageboardActivity extends FragmentActivity{
	ImageView ivEdit;
	ImageView ivBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageboarda);
		ivEdit = (ImageView) findViewById(R.id.ivEdit);
		ivBack = (ImageView) findViewById(R.id.ivback);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageboardActivity.this.finish();
			}
		});
		ivEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//跳到发布留言界面
				//这是是判断是否登录，已登录进入发布留言界面，否则跳到登录界面
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(MessageboardActivity.this);
				// The default of -1 means no user id is stored. It is treated as not logged in;
				// any other value counts as logged in.
				int id = sp
						.getInt(ContastUtil.userManageId, -1);
				if (id != -1) {
					Intent intent = new Intent(MessageboardActivity.this,
							SendMessageActivity.class);
					MessageboardActivity.this.startActivity(intent);
				} else {
					Toast.makeText(MessageboardActivity.this, "您还未登录，不能发布信息", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MessageboardActivity.this,
							LoginActivity.class);
					MessageboardActivity.this.startActivity(intent);
				}
				
			}
		});
		MessageboardFragment recommend = new MessageboardFragment();
		Bundle b = new Bundle();
		// The fragment receives isMy as false in its arguments.
		b.putBoolean("isMy", false);
		recommend.setArguments(b);
		// Commits even after state was saved, without throwing. The replacement may be lost if the
		// activity state is later restored.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.square_container, recommend).commitAllowingStateLoss();
	}
}
