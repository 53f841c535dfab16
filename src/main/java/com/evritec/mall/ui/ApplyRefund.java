/*
 * Screen for cancelling an order with a reason. The order id arrives as the "order_id" extra, and
 * the user ticks any of three preset reasons and may type a free-text demand. Confirming requires
 * at least one of the two; getValues then builds one reason string, cancel checks the network, and
 * applyCancel sends the order id and text to the cancel-order endpoint. The screen is also
 * registered with ExitApplication.
 */
package com.evritec.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.application.ExitApplication;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyRefund extends BaseActivity {

	private EditText demandText;
	/**
	 * Indexed in step with checkBoxs: the first box added in findViewById maps to reason[0], the
	 * second to reason[1] and the third to reason[2], so the add order must match this array.
	 */
	private String[] reason = { "商铺没货了", "商家太忙,无法送货", "不想要了" };
	private String content, error;
	private CheckBox wrongBox, wantBox, slowBox;
	private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	private Button backButton, sureButton;
	private int code;
	private String order_id;
	Intent intent;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_cause);
		order_id = getIntent().getExtras().getString("order_id");
		findViewById();
	}

	@Override
	protected void findViewById() {
		demandText = (EditText) findViewById(R.id.demand);
		wrongBox = (CheckBox) findViewById(R.id.wrong_check);
		wantBox = (CheckBox) findViewById(R.id.want_check);
		slowBox = (CheckBox) findViewById(R.id.slow_check);
		backButton = (Button) findViewById(R.id.refund_back);
		sureButton = (Button) findViewById(R.id.sure_refund);
		backButton.setOnClickListener(clickListener);
		sureButton.setOnClickListener(clickListener);
		checkBoxs.add(wrongBox);
		checkBoxs.add(wantBox);
		checkBoxs.add(slowBox);
		ExitApplication.getInstance().addActivity(this);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.refund_back:
				finish();
				break;
			case R.id.sure_refund:
				// Text made only of spaces counts as empty here, so the request goes ahead only if
				// some box is checked.
				if (demandText.getText().toString().trim().length() == 0) {
					if (!wrongBox.isChecked() && !wantBox.isChecked()
							&& !slowBox.isChecked()) {
						DisPlay("取消总要给个理由吧");
						break;
					}
				}
				// getValues only appends, so the text must start empty.
				content = "";
				getValues();
				cancel();
				// The screen closes once the reply is handled, or at once without a network.
				break;
			default:
				break;
			}
		}
	};

	public void getValues() {
		// Each checked reason is followed by a space and the typed text comes last. For example,
		// the first and third boxes plus "abc" give reason[0] + " " + reason[2] + " abc".
		for (int i = 0; i < checkBoxs.size(); i++) {
			if (checkBoxs.get(i).isChecked()) {
				content += reason[i] + " ";
			}
		}
		// The untrimmed length is tested here, so text made only of spaces is still appended.
		if (demandText.getText().toString().length() != 0) {
			content += demandText.getText().toString();
		}
	}

	private void cancel() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(ApplyRefund.this)) {
			progressDialog = CustomProgressDialog
					.createDialog(ApplyRefund.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			applyCancel();
		} else {
			DisPlay("网络加载失败");
			finish();
		}
	}

	public void applyCancel() {
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = Urls.CANCEL_ORDER;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		params.put("orderId", order_id);
		params.put("cancelText", content);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Code 0 and any other code differ only in the message shown. The screen
					// closes in onFinish either way.
					if (code == 0) {
						DisPlay("取消成功");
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
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				finish();
				super.onFinish();
			}
		});
	}

}
