/*
 * Runs the first step of changing the bound phone: the current number arrives as the phone extra
 * and fills an editable field, a code is requested for it, and the typed code is checked. code and
 * modify each check the network and show the loading dialog, then call sendCode or modifyPhone,
 * which send GET requests with type or codetype 5. When the check returns 0, the screen opens
 * ModifyNewPhone for the second step. Code 10 shows the error and calls ExitApplication's exit.
 * phone and modify are copied at click time and read when each request builds its parameters.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evritec.mall.R;
import com.evritec.mall.application.ExitApplication;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.http.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhone extends BaseActivity{
	private int code;
	private String phone;
	private String error;
	private String modify;
	private Button backButton;
	private Button modifyButton;
	private Button codeButton;
	private EditText boundText;
	private EditText modifyText;
	private CustomProgressDialog progressDialog = null;
	private Connection connection;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_phone);
		findViewById();
	}
	@Override
	protected void findViewById() {
		boundText = (EditText) findViewById(R.id.hint_bound_phone);
		modifyText = (EditText) findViewById(R.id.input_code);
		backButton = (Button) findViewById(R.id.modify_phone_back);
		codeButton = (Button) findViewById(R.id.modify_get_code);
		modifyButton = (Button) findViewById(R.id.phone_modify);
		backButton.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
		modifyButton.setOnClickListener(clickListener);
		// Filled from the phone extra that MyAccount passes; the user can still edit it, and the
		// edited text is what gets sent.
		boundText.setText(bundle("phone"));
		// Registers with the ExitApplication singleton whose exit() is called on code 10 here and
		// after a saved change in ModifyNewPhone.
		ExitApplication.getInstance().addActivity(this);
	}
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_phone_back:
				finish();
				break;
			case R.id.modify_get_code:
				phone = boundText.getText().toString();
				if (phone.trim().length() == 0) {
					DisPlay("请输入手机号码");
				} else {
					code();
				}
				break;
			case R.id.phone_modify:
				phone = boundText.getText().toString();
				modify = modifyText.getText().toString();
				// The phone is checked before the code, the reverse of ModifyNewPhone, so if both
				// are empty the phone prompt appears.
				if (phone.trim().length() == 0) {
					DisPlay("请输入手机号码");
				} else if (modify.trim().length() == 0) {
					DisPlay("验证码不能为空");
				} else {
					modify();
				}
				break;
			}
		}
	};
	private void code() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog
					.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			sendCode();
		} else {
			DisPlay("网络加载失败");
		}
	}
	private void modify() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog
					.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			modifyPhone();
		} else {
			DisPlay("网络加载失败");
		}
	}
	public void sendCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SEND_CODE;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// Type 5 pairs with codetype 5 in modifyPhone; ModifyNewPhone uses 6 for the new number.
		params.put("type", "5");
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				try {
					// If either key is missing, JSONException is only logged, no message appears,
					// and onFinish still closes the dialog.
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						DisPlay("验证码发送成功,请注意查收");
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}
			@Override
			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
	public void modifyPhone() {
		AsyncHttpClient client = new AsyncHttpClient();
		// This method only checks the code at TEST_CODE; the number itself is changed later in
		// ModifyNewPhone. Unlike the check in ModifyNewPhone, this one also sends the idtoken.
		String url = Urls.TEST_CODE;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("codetype", "5");
		params.put("code", modify);
		params.put("idtoken", enCode());
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						openActivity(ModifyNewPhone.class);
					} else if (code == 10) {
						DisPlay(error);
						ExitApplication.getInstance().exit();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}
			@Override
			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
}
