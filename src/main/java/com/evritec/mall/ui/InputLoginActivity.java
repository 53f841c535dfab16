/*
 * Phone-and-password login screen. A single click listener routes the back, register, quick-login,
 * find-password and login buttons by view id. Login checks that both fields are non-empty and that
 * the network is up, then shows a progress dialog and posts the credentials. On code 0 it saves
 * the returned token, the phone and the name in the "mall" store, resumes push, and calls
 * ExitApplication's exit, which this activity joined during setup.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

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

/** 手机号和密码登录 */
public class InputLoginActivity extends BaseActivity {
	private EditText phoneText, pwdText;
	private Button backButton, registerButton, loginButton, shortcutButton, findButton;
	private String phone, pwd;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_login);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.login_back);
		registerButton = (Button) findViewById(R.id.register);
		phoneText = (EditText) findViewById(R.id.input_name_text);
		pwdText = (EditText) findViewById(R.id.input_pwd_text);
		loginButton = (Button) findViewById(R.id.login_button);
		shortcutButton = (Button) findViewById(R.id.shortcut_login);
		findButton = (Button) findViewById(R.id.find_pwd);
		backButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		shortcutButton.setOnClickListener(clickListener);
		findButton.setOnClickListener(clickListener);
		// Registers this activity with ExitApplication, whose exit() is called after a successful
		// login.
		ExitApplication.getInstance().addActivity(this);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_back:
				finish();
				break;
			case R.id.register:
				openActivity(RegisterActivity.class);
				break;
			case R.id.shortcut_login:
				openActivity(ShortcutLogin.class);
				break;
			case R.id.find_pwd:
				openActivity(FindPassword.class);
				break;
			case R.id.login_button:
				// The phone is trimmed but the password is kept as typed, so a password made only
				// of spaces passes the check and is sent.
				phone = phoneText.getText().toString().trim();
				pwd = pwdText.getText().toString();
				if (phone.length() == 0) {
					DisPlay("手机号码不能为空");
				} else if (pwd.length() == 0) {
					DisPlay("密码不能为空");
				} else {
					// Both fields are stored before login() runs, and userLogin reads them, so
					// userLogin must run after this step.
					login();
				}
				break;
			}
		}
	};

	private void login() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			userLogin();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void userLogin() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("pwd", pwd);
		client.post(Urls.LOGIN, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (response.getInt("code") == 0) {
						JSONObject object = response.getJSONObject("data");
						// The token is passed through desCode before it is saved; the name is set
						// to the phone number and the image to an empty string.
						saveDate("mall", "idToken", desCode(object.getString("idtoken")));
						saveDate("mall", "phone", object.getString("userPhone"));
						saveDate("mall", "name", object.getString("userPhone"));
						saveDate("mall", "image", "");
						DisPlay("登录成功");
						// Push is resumed only after a successful login.
						JPushInterface.resumePush(getApplicationContext());
						ExitApplication.getInstance().exit();
					} else {
						// A code other than 0 shows the server's error text; a JSONException is
						// only logged, and onFinish still dismisses the dialog.
						DisPlay(response.getString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Failures without JSON reuse the JSON failure message.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onFinish() {
				// The null check covers userLogin being called directly, without login() having
				// created the dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
}
