/*
 * Loads the publish page in a WebView and offers showDialog and addGoodsFinish for the page's
 * bridge object to call. Both methods post their work to the UI thread.
 */
package com.evritec.mall.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.http.Urls;

import java.net.URLEncoder;

/**
 * 发布信息：服务器网页，页面脚本通过 JavaScriptObject("myObj") 回调
 */
public class AddGoodsWeb extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_goods_web);
		findViewById();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface" })
	@Override
	protected void findViewById() {
		webView = (WebView) findViewById(R.id.add_goods_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// Registered before loadUrl so that the bridge object exists when the page's scripts first
		// run.
		webView.addJavascriptInterface(new JavaScriptObject(this), "myObj");
		String url = Urls.ISSUE_INFO;
		try {
			// If encoding throws, the exception is only printed and the page loads from the bare
			// prefix with no token.
			url += "idtoken=" + URLEncoder.encode(enCode(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		webView.loadUrl(url);
	}

	public void addGoodsBack(View v) {
		finish();
	}

	/** 页面要求弹出的提示 */
	public void showDialog(final String message) {
		// Bridge calls arrive on a WebView background thread, so the dialog is built on the UI
		// thread, and the isFinishing check keeps it off an activity that is closing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					new AlertDialog.Builder(AddGoodsWeb.this).setMessage(message)
							.setPositiveButton("确定", null).create().show();
				}
			}
		});
	}

	/** 页面通知发布完成，关闭本页 */
	public void addGoodsFinish() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
}
