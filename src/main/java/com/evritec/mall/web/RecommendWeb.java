/*
 * Shows, in a WebView with JavaScript enabled, the page whose address arrives through
 * bundle("url"); a null or empty value leaves the WebView blank.
 */
package com.evritec.mall.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;

/**
 * 推荐/活动网页：显示调用方传入的 "url"
 */
public class RecommendWeb extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_web);
		findViewById();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void findViewById() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		String url = bundle("url");
		if (url != null && url.length() != 0) {
			webView.loadUrl(url);
		}
	}

	public void webBack(View v) {
		finish();
	}
}
