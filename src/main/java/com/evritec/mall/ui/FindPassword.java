/*
 * First step of password recovery: requests an SMS code for the typed phone number, then checks
 * the typed code with the server and opens FindNewPassword with the phone number. A successful
 * send starts a 60-second countdown on the code button, during which flag blocks new requests. The
 * countdown keeps its state in the button text itself: DataTask runs on the Timer thread, parses
 * the seconds from the text and decrements count, and dataHandler writes the new text on the main
 * thread. When count reaches zero the timer is cancelled, the button shows "重新发送" and flag allows
 * another request.
 */
package com.evritec.mall.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 找回密码 */
public class FindPassword extends BaseActivity {
	
	// 返回
	private Button backButton;
	// 短信验证码
	private Button codeButton;
	// 验证
	private Button verifyButton;
	
	// 手机输入框
	private EditText phoneText;
	// 验证码输入框
	private EditText codeText;
	
	/**
	 * Read again from the input on every click, so verification uses the number shown at that
	 * moment.
	 */
	private String phone;
	
	private CustomProgressDialog progressDialog = null;
	private int code;
	private String error;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.find_password);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton=(Button)findViewById(R.id.find_pwd_back);
		codeButton=(Button)findViewById(R.id.find_code);
		verifyButton=(Button)findViewById(R.id.verify);
		
		phoneText=(EditText)findViewById(R.id.input_find_phone);
		codeText=(EditText)findViewById(R.id.input_find_code);
		
		backButton.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
		verifyButton.setOnClickListener(clickListener);
		
		ExitApplication.getInstance().addActivity(this);
	}
	
	/**
	 * The code the user typed; sent by the testCode method.
	 */
	private String testCode;
	/**
	 * Seconds left, written by DataTask on the timer thread and read by dataHandler.
	 */
	private int count;
	/**
	 * True while a code may be requested. It turns false only after the server confirms a send,
	 * and true again when the countdown ends.
	 */
	private boolean flag = true;
	OnClickListener clickListener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_pwd_back:
				FindPassword.this.finish();
				break;
				
			case R.id.find_code:
				// Checked before the phone field is read, so the countdown message takes priority
				// over the empty-number message.
				if (flag) {
					phone = phoneText.getText().toString();
					// Only the trimmed length is checked; the untrimmed text is what gets sent.
					if (phone.trim().length() == 0) {
						DisPlay("手机号码不能为空");
					} else {
						// 发送验证码
						code();
					}
				} else {
					DisPlay("一分钟之内只能发送一次验证码");
				}
				break;
				
			case R.id.verify:
				phone = phoneText.getText().toString();
				testCode = codeText.getText().toString();
				if (phone.trim().length() == 0) {
					DisPlay("手机号码不能为空");
				}else if (testCode.trim().length() == 0) {
					DisPlay("验证码不能为空");
				}else{
					test();
				}
				break;
			}
		}
	};
	
	/**
	 * <p>code</p> <p>检查是否有网络，有则发送验证码</p>
	 * @return void
	 */
	private void code() {
		Connection connection = new Connection();
		// 检查是否有网络
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			sendCode();
		} else {
			DisPlay("网络加载失败");
		}
	}
	
	/**
	 * <p>test</p> <p>检查是否有网络，有则校验验证码</p>
	 * @return void
	 */
	private void test() {
		Connection connection = new Connection();
		// 检查是否有网络
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			testCode();
		} else {
			DisPlay("网络加载失败");
		}
	}
	
	/**
	 * <p>sendCode</p> <p>获取验证码</p>
	 * @return void
	 */
	public void sendCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SEND_CODE;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// The same value as "codetype" in testCode.
		params.put("type", "2");
		client.get(url, params, new JsonHttpResponseHandler() {
					// 访问成功的调用的方法
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							error = response.getString("error");
							code = response.getInt("code");
							if (code == 0) {
								// Seeds the countdown: DataTask parses its number from this text,
								// so it must start with digits followed by "s".
								codeButton.setText("60s");
								// 倒数60秒
								countTimer = new Timer();
								countTimer.schedule(new DataTask(), 1000, 1000);
								// Set only on code 0, so a rejected or failed request leaves
								// resending allowed.
								flag = false;
								DisPlay("验证码已发送,请注意查收");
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
						super.onFinish();
					}
				});
	}
	
	/**
	 * <p>testCode</p> <p>验证手机验证码</p>
	 * @return void
	 */
	public void testCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.FIND_PWD_CHECK;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("code", testCode);
		params.put("codetype", "2");
		client.get(url, params, new JsonHttpResponseHandler() {
					// 访问成功的调用的方法
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							error = response.getString("error");
							code = response.getInt("code");
							if (code == 0) {
								Intent intent=new Intent();
								intent.setClass(FindPassword.this, FindNewPassword.class);
								// Passes the number that was verified; FindNewPassword sends it
								// with the new password.
								intent.putExtra("phone", phone);
								startActivity(intent);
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
						super.onFinish();
					}
				});
	}
	
	// 每秒从按钮文字读取剩余秒数并减一
	class DataTask extends TimerTask {
		@Override
		public void run() {
			count = Integer.parseInt(codeButton.getText().toString()
					.split("s")[0]);
			count--;
			// At zero the timer is cancelled, but the message for this last tick is still sent, so
			// the handler sees count 0.
			if (count == 0) {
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

	// 倒计时
	Timer countTimer = new Timer();
	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (count != 0) {
					codeButton.setText(count + "s");
				} else {
					// After this the text holds no number. DataTask does not read it again until a
					// new send resets it to "60s".
					codeButton.setText("重新发送");
					flag = true;
				}
			}
			super.handleMessage(msg);
		}
	};
	
}
