/*
 * Builds one equal-width tab for each URL in the "urls" extra and labels it with the link's host,
 * or with the whole link when it has no host. select colours the chosen tab and loads its link
 * into the shared WebView; the first tab is chosen at start. Back steps through the WebView
 * history before it closes the screen.
 */
package com.miviren.voyager;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the booking links ("urls", two or three of them) as tabs over one WebView; a tab opens
 * its link.
 */
public class HotelActivity extends BaseActivity1 {
	private WebView mWebView;
	private LinearLayout mTabs;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotel_tabs);
		OnthewayApp.add(this);
		mWebView = (WebView) findViewById(R.id.hotelWebView);
		mTabs = (LinearLayout) findViewById(R.id.hotelTabs);
		findViewById(R.id.hotelBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The plain WebViewClient keeps followed links inside this WebView.
		mWebView.setWebViewClient(new WebViewClient());
		urls = getIntent().getStringArrayExtra("urls");
		for (int i = 0; i < urls.length; i++) {
			TextView tab = new TextView(this);
			// The tab is named after the site the link points to.
			String host = Uri.parse(urls[i]).getHost();
			tab.setText(host != null ? host : urls[i]);
			tab.setSingleLine(true);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(4, 12, 4, 12);
			// Copied to a final local because the listener captures it, while i keeps changing.
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
				}
			});
			// Width 0 with weight 1 splits the row evenly, so three links give each tab a third of
			// the width.
			mTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		if (urls.length > 0) {
			select(0);
		}
	}

	private void select(int index) {
		// Every tab is repainted, so exactly one, the tab at index, shows as chosen.
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			TextView tab = (TextView) mTabs.getChildAt(i);
			tab.setTextColor(i == index ? Color.WHITE : Color.DKGRAY);
			tab.setBackgroundColor(i == index ? Color.rgb(0x2a, 0x8c, 0xd8) : Color.rgb(0xee, 0xee, 0xee));
		}
		mWebView.loadUrl(urls[index]);
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		OnthewayApp.remove(this);
	}
}
