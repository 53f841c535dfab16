/*
 * Runs a phone-number login by SMS verification code. Tapping the code button checks that the
 * phone field is not blank and that no countdown is running, then sendCode requests a code. On
 * success, a Timer runs DataTask every second, and it hands each value to dataHandler so the
 * button counts down from 60s and sending reopens at zero. Tapping login sends phone and code to
 * the shortcut endpoint. On success the returned token and phone are saved under "mall" and
 * ExitApplication.exit() is called.
 */
package com.evritec.mall.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutLogin extends BaseActivity{
	private Button codeButton, loginButton, backButton;
	private String phone, testCode, error;
	private EditText phoneText, codeText;
	private int count,code;
	/**
	 * flag is true while a code may be requested; sendCode clears it on success and dataHandler
	 * sets it again when the countdown reaches zero.
	 */
	private boolean flag = true;
	private CustomProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shortcut_login);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.shortcut_back);
		codeButton = (Button) findViewById(R.id.shortcut_code);
		loginButton = (Button) findViewById(R.id.shortcut_login_btn);
		phoneText = (EditText) findViewById(R.id.shortcut_input_phone);
		codeText = (EditText) findViewById(R.id.shortcut_input_code);
		backButton.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		// Registers this screen with ExitApplication so the exit() call after a successful login
		// covers it too.
		ExitApplication.getInstance().addActivity(this);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shortcut_code:
				// While a countdown runs, flag is false, so the tap only shows the
				// one-code-per-minute message and sends no request.
				if (flag) {
					phone = phoneText.getText().toString();
					if (phone.trim().length()==0) {
						DisPlay("手机号码不能为空");
						return;
					}
					code();
				}else {
					DisPlay("一分钟之内只能发送一次验证码");
				}
				break;
			case R.id.shortcut_login_btn:
				phone = phoneText.getText().toString();
				testCode = codeText.getText().toString();
				if (phone.trim().length()==0) {
					DisPlay("手机号码不能为空");
					return;
				}
				if (testCode.trim().length()==0) {
					DisPlay("验证码不能为空");
					return;
				}
				login();
				break;
			case R.id.shortcut_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void code() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			// The dialog is held in a field so the request's onFinish callback can dismiss it.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			sendCode();
		}else {
			DisPlay("网络加载失败");
		}
	}

	private void login() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			shortcutLogin();
		}else {
			DisPlay("网络加载失败");
		}
	}
	
	public void sendCode(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SEND_CODE;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("type", "3");
		client.get(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Only code 0 starts the countdown; any other code shows the server's error
					// text and leaves flag true, so the user can ask again at once.
					if (code == 0) {
						// The button text carries the countdown state: DataTask parses the number
						// in front of "s" on each tick, so it must start as digits followed by
						// "s".
						codeButton.setText("60s");
						// A new Timer is made for each successful request; its first tick comes
						// after 1000 ms, then one every 1000 ms.
						countTimer = new Timer();
						countTimer.schedule(new DataTask(), 1000, 1000);
						flag = false;
						DisPlay("验证码已发送,请注意查收");
					}else {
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
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
	
	Timer countTimer = new Timer();
	public void shortcutLogin(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SHORTCUT;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("code", testCode);
		client.get(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					JSONObject object;
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						object = response.getJSONObject("data");
						// The token is passed through desCode before saving; the phone and name
						// keys both get userPhone, and image is reset to an empty string.
						saveDate("mall", "idToken", desCode(object.getString("idtoken")));
						saveDate("mall", "phone", object.getString("userPhone"));
						saveDate("mall", "name", object.getString("userPhone"));
						saveDate("mall", "image", "");
						DisPlay("登录成功");
						JPushInterface.resumePush(getApplicationContext());
						ExitApplication.getInstance().exit();
					}else {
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
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread the Handler was created on, so the button text and flag change
			// there: count 59 writes "59s", while count 0 writes the resend text and sets flag
			// true.
			if (msg.what==1) {
				if (count!=0) {
					codeButton.setText(count+"s");
				}else {
					codeButton.setText("重新发送");
					flag = true;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	class DataTask extends TimerTask {
		public void run() {
			// Example: text "60s" splits on "s" to "60", count becomes 59 and the handler writes
			// "59s"; at "1s" count becomes 0, the timer is cancelled and this is the last tick.
			count = Integer.parseInt(codeButton.getText().toString().split("s")[0]);
			count--;
			if (count == 0) {// 倒计时结束取消定时器
				if (countTimer != null) { 
					countTimer.cancel();
					countTimer.purge();
				}
			}
			Message message = dataHandler.obtainMessage();
			message.what = 1;
			dataHandler.sendMessage(message);
		}
	}
}
