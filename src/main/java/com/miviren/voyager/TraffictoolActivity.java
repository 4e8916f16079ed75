/*
 * Shows a back button and a list whose rows come from a TraffictoolAdapter built around the single
 * Same object passed in the launching intent; tapping back finishes the activity.
 */
package com.miviren.voyager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.miviren.voyager.adapter.TraffictoolAdapter;
import com.miviren.voyager.bean.Same;

import java.util.ArrayList;

public class TraffictoolActivity extends BaseActivity1{
	private ListView lvGongju;
	private ArrayList<Same> sames;
	private ImageView ivBack;
	private Same same;
	private TraffictoolAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffictool);
		// The cast assumes the caller put a Same under "same"; if the extra is missing, null is
		// handed straight to the adapter.
		same = (Same)getIntent().getSerializableExtra("same");
		lvGongju= (ListView)findViewById(R.id.lvGongju);
		ivBack = (ImageView)findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new TraffictoolAdapter(this, same);
		lvGongju.setAdapter(adapter);
	}
}
