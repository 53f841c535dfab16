/*
 * Shows the user's points balance and links to a detail screen. Every time the activity resumes,
 * the views and click listeners are set up again and a fresh GET with the encoded token is sent
 * behind a progress dialog. On code 0 the point value is stored and drawn as a label followed by
 * the value in orange; any other code shows the server's error text instead. The dialog is closed
 * when the request ends, whether it succeeded or failed.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIntegral extends BaseActivity{
	private TextView cashText;
	private Button backButton;
	private Button detailButton;
	/*********自定义弹窗*************/
	private CustomProgressDialog progressDialog;
	private Connection connection;
	private String error;// 错误信息
	private int code;// 状态码

	/**
	 * Holds the point value as the server's string, with no numeric parsing, so it is shown
	 * exactly as received.
	 */
	private String cash;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integral);
		
	}
	@Override
	protected void onResume() {
		// Called on every resume rather than once in onCreate, so returning from the detail screen
		// fetches the balance again.
		findViewById();
		super.onResume();
	}
	@Override
	protected void findViewById() {
		cashText=(TextView) findViewById(R.id.my_balance);
		backButton=(Button) findViewById(R.id.wallet_back);
		detailButton=(Button) findViewById(R.id.goto_detail);
		backButton.setOnClickListener(clickListener);
		detailButton.setOnClickListener(clickListener);
		balance();
	}
	 
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wallet_back:
				finish();
				break;
			case R.id.goto_detail:
				openActivity(TopUpDetail.class);
				break;

			default:
				break;
			}
		}
	};
	@SuppressWarnings("deprecation")
	private void balance() {
		connection=new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			getBalance();
		}else {
			DisPlay("网络加载失败");
		}
	}
	
	/**
	 * 获取积分
	 */
	public void getBalance() {
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MY_INTEGRAL;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		client.get(url, params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// response获取数组
							error=response.getString("error");
							code=response.getInt("code");
							// For any code other than 0, the error is shown and the return skips
							// setText, so the previously shown balance stays on screen.
							if (code==0) {
								JSONObject object=response.getJSONObject("data");
								cash=object.getString("point");
							} else {
								DisPlay(error);
								return;
							}
							// A missing data or point key throws before this line; the exception
							// is only printed, and the text is not changed.
							setText();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// 请求失败时调用
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {}

					// 完成后调用，失败，成功
					public void onFinish() {
						// 加载结束关闭旋转条
						
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						super.onFinish();
					}
				});
	}
	private void setText(){
		SpannableString spanText = new SpannableString("我的积分"+"          "+cash);
        // The label is four characters, so offset 6 falls inside the run of spaces; the orange
        // span covers the remaining spaces and the whole value up to the end of the string.
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),6 , spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        cashText.setText(spanText);
	}
}
