/*
 * Sets up a title bar and a WebView from the intent extras, with JavaScript turned on. The
 * activity registers with OnthewayApp here, and onDestroy removes it. The Back key walks back
 * through the WebView's history before it closes the screen.
 */
package com.miviren.voyager;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows one web page ("str_url") in a WebView: booking pages, articles and banner contents. The
 * title bar shows the "title" extra, or the booking title when none is given.
 */
public class BrowserActivity extends BaseActivity1 {
	private WebView mWebView;
	private TextView mTitleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, because the window feature request throws once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browser_webview);
		OnthewayApp.add(this);
		mTitleTV = (TextView) findViewById(R.id.browserTitle);
		mWebView = (WebView) findViewById(R.id.browserWebView);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			mTitleTV.setText(title);
		} else {
			mTitleTV.setText(R.string.yuding);
		}
		findViewById(R.id.browserBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page rather than in another browser.
		mWebView.setWebViewClient(new WebViewClient());
		// Without a WebChromeClient, the page's JavaScript alert dialogs are not shown.
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.loadUrl(getIntent().getStringExtra("str_url"));
	}

	@Override
	public void onBackPressed() {
		// Back first goes to the previous page; only from the first page does it finish the
		// activity.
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
