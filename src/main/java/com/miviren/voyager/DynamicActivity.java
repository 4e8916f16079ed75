/*
 * A plain host screen: the back button finishes it, and it stays registered with OnthewayApp while
 * it is alive.
 */
package com.miviren.voyager;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.miviren.voyager.Fragment.DynamicFragment;

/**
 * Hosts DynamicFragment, the friends' feed.
 */
public class DynamicActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dynamic_host);
		OnthewayApp.add(this);
		findViewById(R.id.dynamicBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This runs only on a first start. After recreation the fragment manager has already
		// restored DynamicFragment with its state, and a new one would replace it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.dynamicContainer, new DynamicFragment()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}
}
