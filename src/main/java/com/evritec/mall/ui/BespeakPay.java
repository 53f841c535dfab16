/*
 * Payment screen for a store booking. It shows the description and amount taken from the "info"
 * extra and lets the user pick Alipay (payType "1", the default) or WeChat ("2"). On submit it
 * asks the booking-payment endpoint to create the order. On code 0 the returned data goes to pay,
 * which starts Alipay through Pay or shows the PayActivity popup for WeChat. The calls run in a
 * fixed order: onClick, then bespeak (network check and dialog), then bespeakPay (request), then
 * pay.
 */
package com.evritec.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.alipay.Pay;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 预约支付
 */
public class BespeakPay extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private TextView priceText, infoText;
	/**
	 * Payment type sent to the server. It stays "1" until the radio group reports a different
	 * choice.
	 */
	private String payType = "1";
	private CustomProgressDialog progressDialog;
	private JSONObject jsonObject;
	private String error, type, orderId, payMoney;
	private int code;
	private Connection connection;
	private PayActivity payActivity;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bespeak_pay);
		findViewById();
	}

	@Override
	protected void findViewById() {
		infoText = (TextView) findViewById(R.id.bespeak_info);
		priceText = (TextView) findViewById(R.id.bespeak_price);
		findViewById(R.id.submit_bespeak_order).setOnClickListener(this);
		((RadioGroup) findViewById(R.id.bespeak_mode_group))
				.setOnCheckedChangeListener(this);
		setText();
	}

	private void setText() {
		// The info extra holds underscore-separated parts: index 1 is the text and index 2 the
		// amount. For example, "a_Haircut_12.50" shows "Haircut" and "实付款：12.5元", because the
		// parsed double prints without the trailing zero. A value with fewer than three parts
		// throws an index exception here.
		infoText.setText(bundle("info").split("_")[1]);
		priceText.setText("实付款：" + Double.parseDouble(bundle("info").split("_")[2])
				+ "元");
	}

	public void bespeakBack(View view) {
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.bespeak_alipay:
			payType = "1";
			break;
		case R.id.bespeak_weixin:
			payType = "2";
			break;
		default:
			break;
		}
	}

	private void bespeak() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			bespeakPay();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * 预约支付
	 * */
	public void bespeakPay() {
		AsyncHttpClient client = new AsyncHttpClient();
		final String serverURL = Urls.BESPEAK_PAY;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		params.put("storeid", bundle("storeId"));
		params.put("payType", payType);
		client.get(serverURL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// jsonObject is shared with pay, which reads payType, orderId and payMoney
						// from it.
						jsonObject = response.getJSONObject("data");
						pay();
					} else if (code == 2) {

					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

			}

			@Override
			public void onFinish() {
				// Dismissing in onFinish covers both success and failure; on success, pay has
				// already run by this point.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
	
	/**
	 * 支付方式选择
	 * */
	private void pay(){
		try {
			// The payment method used below comes from the server's reply, not from the local
			// payType field.
			type = jsonObject.getString("payType");
			orderId = jsonObject.getString("orderId");
			payMoney = jsonObject.getString("payMoney");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 支付宝支付
		if (type.equals("1")) {
			Pay pay = new Pay(this);
			// The amount string is payMoney parsed to a double, passed through changeDouble, and
			// then turned back into text.
			pay.pay(orderId,
					changeDouble(Double.parseDouble(payMoney)) + "");
		} else if (type.equals("2")) {
			payActivity = new PayActivity(this, changeDouble(Double
					.parseDouble(payMoney)) + "", orderId);
			payActivity.showAtLocation((View) findViewById(R.id.top_up_rll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// the popup stays until the user chooses, then goes on (PayActivity)
			return;
		}
		// The order list opens and this screen finishes right after Alipay payment starts, whatever
		// the outcome. A type other than "1" or "2" skips payment but still opens the list.
		intent = new Intent(this, OrderList.class);
		intent.putExtra("title", "全部订单");
		intent.putExtra("type", "4");
		startActivity(intent);
		finish();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_bespeak_order:
			bespeak();
			break;

		default:
			break;
		}
	}

}
