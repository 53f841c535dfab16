/*
 * Shows the user agreement: HTML from a string resource is loaded into a WebView with no base URL,
 * and the back button closes the screen.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;

/** 用户协议 */
public class Agreement extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kuai_agreement);
		findViewById();
	}

	@Override
	protected void findViewById() {
		Button backButton = (Button) findViewById(R.id.agreement_back);
		WebView webView = (WebView) findViewById(R.id.agreement_webview);
		// The text comes from resources, so changing the agreement means changing
		// R.string.acct_agreement_html.
		webView.loadDataWithBaseURL(null, getString(R.string.acct_agreement_html), "text/html", "utf-8", null);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
