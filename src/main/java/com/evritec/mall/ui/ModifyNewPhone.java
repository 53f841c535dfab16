/*
 * Runs the second step of changing the bound phone: the user types a new number, asks for a
 * verification code for it, then submits that code. The code button calls sendCode, which checks
 * the network, shows the loading dialog and starts sendNewCode. The modify button calls text,
 * which does the same and then starts testCode. If testCode gets code 0, it goes straight on to
 * modifyPhone, which sends the new number with the idtoken from enCode; on success it saves the
 * number under mall/phone and calls ExitApplication's exit. The phone and modify fields are copied
 * at click time and read later when each request builds its parameters.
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

public class ModifyNewPhone extends BaseActivity{
	/**
	 * Result code of the latest response: 0 means the request was accepted, and any other value is
	 * answered by showing the server's error text.
	 */
	private int code;
	private String phone;
	private String error;
	/**
	 * Verification code typed by the user, copied here on each modify click and sent by testCode
	 * as the code parameter.
	 */
	private String modify;
	private Button backButton;
	private Button modifyButton;
	private Button codeButton;
	private EditText phoneText;
	private EditText codeText;
	/**
	 * One dialog field is shared by all three requests, and each request's onFinish dismisses
	 * whatever dialog it holds at that moment.
	 */
	private CustomProgressDialog progressDialog = null;
	private Connection connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_phone_new);
		findViewById();
	}
	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.modify_new_phone_back);
		modifyButton =(Button) findViewById(R.id.phone_new_modify);
		codeButton =(Button) findViewById(R.id.modify_new_code);
		phoneText = (EditText) findViewById(R.id.input_new_phone);
		codeText = (EditText) findViewById(R.id.input_new_code);
		backButton.setOnClickListener(clickListener);
		modifyButton.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
		// Registers with the same ExitApplication singleton whose exit() is called once the new
		// number has been saved.
		ExitApplication.getInstance().addActivity(this);
	}
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_new_phone_back:
				finish();
				break;
			case R.id.modify_new_code:
				phone = phoneText.getText().toString();
				// Only the trimmed length is checked, so a field of spaces counts as empty, but
				// the untrimmed text is what gets sent.
				if (phone.trim().length() == 0) {
					DisPlay("电话号码不能为空");
				} else {
					sendCode();
				}
				break;
			case R.id.phone_new_modify:
				modify = codeText.getText().toString();
				phone = phoneText.getText().toString();
				// The code is checked before the phone, so if both fields are empty only the
				// empty-code message appears.
				if (modify.trim().length() == 0) {
					DisPlay("验证码不能为空");
				} else if (phone.trim().length() == 0) {
					DisPlay("电话号码不能为空");
				} else {
					text();
				}
				break;
			}
		}
	};
	private void sendCode() {
		connection = new Connection();
		// Without a network, nothing is sent and no dialog is created.
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog
					.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			sendNewCode();
		} else {
			DisPlay("网络加载失败");
		}
	}
	private void text() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog
					.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			testCode();
		} else {
			DisPlay("网络加载失败");
		}
	}
	public void sendNewCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SEND_CODE;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// Type 6 matches codetype 6 in testCode, which checks the code sent here; ModifyPhone uses
		// 5 for its own send and check.
		params.put("type", "6");
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				try {
					// error is read before code, so a response missing either key throws
					// JSONException. That exception is only logged: no message appears, and
					// onFinish still closes the dialog.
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
	public void testCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.TEST_CODE;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("codetype", "6");
		params.put("code", modify);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// Only a passed check reaches the update, and modifyPhone reuses the
						// existing dialog field instead of creating a new one.
						modifyPhone();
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
		String url = Urls.MODIFY_PHONE;
		RequestParams params = new RequestParams();
		// This is reached only from testCode after code 0, so the number was checked just before;
		// the request itself carries only the idtoken and newPhone.
		params.put("idtoken", enCode());
		params.put("newPhone", phone);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						DisPlay("修改成功");
						// Saving under mall/phone is what lets MyAccount show the new number when
						// it resumes.
						saveDate("mall", "phone", phone);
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
