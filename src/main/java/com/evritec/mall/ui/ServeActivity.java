/*
 * Shows one service listing's details: it reads an id from the launch bundle, loads a detail web
 * page for it, and, if the network is available, fetches the listing as JSON in the background
 * behind a progress dialog. On success with code 0, the first entry of goodsMessage is parsed into
 * a GoodsMessageUtil, which then fills the image pager and text views. messageUtil stays null
 * until that parse, so the phone handlers do nothing before then. The dialog is dismissed in
 * onFinish, which the HTTP library calls after either success or failure.
 */
package com.evritec.mall.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.image.Constants;
import com.evritec.mall.image.ImageViewPager;
import com.evritec.mall.util.GoodsMessageUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServeActivity extends BaseActivity {

	private WebView webView;
	private ImageViewPager serveImage;
	private TextView nameText;
	private TextView titleText;
	private TextView timeText;
	private TextView addText;
	private String threeId;
	private Connection connection;
	/**
	 * Hold the code and error text from the latest response; only code 0 leads to parsing.
	 */
	private int code;
	private String error;
	private JSONArray goodsArray;
	private GoodsMessageUtil messageUtil;
	private AlertDialog.Builder builder;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serve_detail);
		// The no-argument findViewById binds the views and then calls init, so the whole load
		// starts from here.
		findViewById();
	}

	@Override
	protected void findViewById() {

		serveImage = (ImageViewPager) findViewById(R.id.serve_view);
		nameText = (TextView) findViewById(R.id.serve_detail_name);
		titleText = (TextView) findViewById(R.id.serve_detail_title);
		timeText = (TextView) findViewById(R.id.serve_detail_time);
		addText = (TextView) findViewById(R.id.serve_detail_add);
		webView = (WebView) findViewById(R.id.serve_detail_webview);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// The same id is used twice: as gid in the page URL and as goods_id in the JSON request.
		threeId = bundle("threeId");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(Urls.BASE + "goodsdetail.php?gid="
				+ threeId);
		webView.setWebViewClient(new HelloWebViewClient());
		serve();
	}

	// Keeps link navigation inside the WebView.
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps clicked links in this WebView instead
			// of handing them to another app.
			view.loadUrl(url);
			return true;
		}
	}

	public void serveBack(View view) {
		finish();
	}

	public void servePhone(View view) {
		if (messageUtil == null) {// 详情未加载
			return;
		}
		takePhone(messageUtil.getPhone());
	}

	private void serve() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			serveInfo();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void serveInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SHOP_INFO;
		RequestParams params = new RequestParams();
		// A stored non-empty idToken is sent in encoded form; otherwise an empty string is sent,
		// so idtoken is always present.
		if (getDate("mall", "idToken").length() != 0) {
			params.put("idtoken", enCode());
		} else {
			params.put("idtoken", "");
		}
		params.put("goods_id", threeId);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						JSONObject object = response.getJSONObject("data");
						goodsArray = object.getJSONArray("goodsMessage");
						serveJson();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The null check covers calls to this public method that did not go through serve(),
			// which is where the dialog is created.
			public void onFinish() {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			};
		});
	}

	private void serveJson() {
		try {
			// Only the first element is read, and any further entries are ignored.
			JSONObject object = (JSONObject) goodsArray.get(0);

			messageUtil = new GoodsMessageUtil();
			messageUtil.setGoodsName(object.getString("good_name"));
			messageUtil.setGoodsTitle(object.getString("good_title"));
			messageUtil.setGoodsId(object.getString("id"));
			messageUtil.setNormsImage(object.getString("good_listimg"));
			messageUtil.setPhone(object.getString("mobile"));
			messageUtil.setTime(object.getString("add_time"));
			messageUtil.setAddress(object.getString("address"));
			// Checks good_img1 through good_img5 and skips empty ones; for example, if only
			// good_img1 and good_img3 are set, the list has two URLs. A missing key throws, which
			// ends the loop, but images added before that stay in the list.
			for (int i = 1; i <= 5; i++) {
				if (object.getString("good_img" + i).length() != 0) {
					messageUtil.getImageList().add(
							object.getString("good_img" + i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the try, so fields that were set before an exception are still shown.
		setText();
	}

	private void setText() {
		serveImage.setImageResources(messageUtil.getImageList(), shopViewListener);
		nameText.setText(messageUtil.getGoodsName());
		titleText.setText(messageUtil.getGoodsTitle());
		timeText.setText("发布时间:" + messageUtil.getTime());
		addText.setText("地址:" + messageUtil.getAddress());
	}

	private ImageViewPager.ImageViewListener shopViewListener = new ImageViewPager.ImageViewListener() {

		public void onImageClick(int position, View imageView) {
		}

		// The pager calls back here for each image, and the shared ImageLoader singleton loads it
		// using common display options.
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView,
					Constants.IM_IMAGE_OPTIONS);
		}
	};

	/**
	 * Shows a dialog titled with the phone number; only the positive button goes on to the String
	 * overload of takePhone.
	 */
	public void takePhone(View view) {
		if (messageUtil == null) {// 详情未加载
			return;
		}
		builder = new AlertDialog.Builder(this);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				takePhone(messageUtil.getPhone());
			}
		});
		builder.setTitle(messageUtil.getPhone());
		builder.create().show();
	}

	protected void onDestroy() {
		super.onDestroy();
		serveImage.pushImageCycle();
	}
}
