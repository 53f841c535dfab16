/*
 * Runs a phone-number registration screen: the user asks for an SMS verification code, then sends
 * phone, code and password to the server. All clicks go through one shared listener, which checks
 * the input and, when a network is reported available, shows a progress dialog and starts an
 * asynchronous HTTP request. Each response handler closes the dialog in onFinish. A successful
 * code request starts a Timer that counts down from the code button's own label and passes each
 * tick to a Handler, which updates the label and allows resending at zero.
 */
package com.evritec.mall.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class RegisterActivity extends BaseActivity{

	private EditText phoneText,codeText,pwdText,confirmText;
	private Button backButton,registerButton,codeButton,agreementButton;
	private CheckBox agreeBox;
	private CustomProgressDialog progressDialog;
	/**
	 * Set by the click listener before send() or register(). userRegister and sendCode read these
	 * fields rather than taking parameters.
	 */
	private String hphone,userpwd,confirmpwd,testCode,error;
	/**
	 * count is written by the timer task and read by dataHandler. code holds the result code of
	 * the latest server response.
	 */
	private int count,code;
	private Connection connection;
	/**
	 * Allows code requests. It becomes false after a code is sent and true again when the
	 * countdown reaches zero.
	 */
	private boolean flag=true;
	Timer countTimer = new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		findViewById();
	}
	
	@Override
	protected void findViewById() {
		phoneText = (EditText) findViewById(R.id.input_phone);
		codeText = (EditText) findViewById(R.id.input_code);
		pwdText = (EditText) findViewById(R.id.set_pwd);
		confirmText = (EditText) findViewById(R.id.confirm_pwd);
		backButton = (Button) findViewById(R.id.register_back);
		codeButton = (Button) findViewById(R.id.get_code);
		registerButton = (Button) findViewById(R.id.register_button);
		agreementButton = (Button) findViewById(R.id.agreement);
		agreeBox = (CheckBox) findViewById(R.id.agree);
		backButton.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
		agreementButton.setOnClickListener(clickListener);
		// Registered here so that the exit() call after a successful registration also closes this
		// screen.
		ExitApplication.getInstance().addActivity(this);
	}
	View.OnClickListener clickListener =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.register_back:
				finish();
				break;
			case R.id.get_code:
				if(flag){
					hphone=phoneText.getText().toString();
					if(hphone.trim().length()==0)
					{
						DisPlay("请输入要注册的手机号");
						break;
					}else{
					  send();
					}
				}
				else
					DisPlay("一分钟之内只能发送一次验证码");
				break;
			case R.id.register_button:
				hphone=phoneText.getText().toString();
				userpwd=pwdText.getText().toString();
				testCode=codeText.getText().toString();
				confirmpwd=confirmText.getText().toString();
				// Checks run in order and only the first failure is shown; break skips register().
				// For example, "abc" typed in both password fields passes the match check but
				// fails the length check.
				if(hphone.trim().length()==0)
				{
					DisPlay("手机不能为空");
					break;
				}else if(testCode.trim().length()==0)
				{
					DisPlay("验证码不能为空");
					break;
				}
				else if(userpwd.trim().length()==0)
				{
					DisPlay("密码不能为空");
					break;
				}
				else if(!userpwd.equals(confirmpwd))
				{
					DisPlay("两次输入密码不一致");
					break;
				}
				else if(userpwd.trim().length()<6)
				{
					DisPlay("用户密码不得小于6位");
					break;
				}
				else if(!agreeBox.isChecked())
				{
					DisPlay("请同意本地通用户协议");
					break;
				}
				register();
				break;
			case R.id.agreement:
				openActivity(Agreement.class);
				break;
			}
			
		}
		
	};
	/* 获取验证码 */
	private void send() {
		connection = new Connection();
		if (connection.isNetworkAvailable(RegisterActivity.this)) {
			progressDialog = CustomProgressDialog.createDialog(RegisterActivity.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			sendCode();
		} else {
			DisPlay("网络加载失败");
		}
	}
	/* 注册 */
	private void register() {
		connection = new Connection();
		if (connection.isNetworkAvailable(RegisterActivity.this)) {
			progressDialog = CustomProgressDialog.createDialog(RegisterActivity.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			userRegister();
		} else {
			DisPlay("网络加载失败");
		}
	}
	
	public void userRegister() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.REGISTER;
		RequestParams params = new RequestParams();
		params.put("phone", hphone);
		params.put("pwd", userpwd);
		params.put("code", testCode);
		// A response code of 0 means success; any other code shows the server's error text.
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						JSONObject object = response.getJSONObject("data");
						// The token goes through desCode before it is stored in the "mall"
						// preferences. The user's phone number is also saved as the name.
						saveDate("mall", "idToken", desCode(object.getString("idtoken")));
						saveDate("mall","phone", object.getString("userPhone"));
						saveDate("mall","name", object.getString("userPhone"));
						DisPlay("注册成功");
						ExitApplication.getInstance().exit();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Nothing is shown on failure, but onFinish still closes the dialog.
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
	
	public void sendCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SEND_CODE;
		RequestParams params = new RequestParams();
		params.put("phone", hphone);
		// The request is sent with type 1 along with the phone number.
		params.put("type", 1);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// Seeds the countdown, because DataTask reads the current count back from
						// this label.
						codeButton.setText("60s");
						// A new Timer is made for each countdown, because the previous one is
						// cancelled when it reaches zero.
						countTimer = new Timer();
						// The first tick comes after one second, then one tick every second.
						countTimer.schedule(new DataTask(),1000,1000);
						flag=false;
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
	

	// 定时器，用于验证码倒计时
	class DataTask extends TimerTask {
		/**
		 * Runs on the Timer's thread, so it changes no views itself and posts a message to
		 * dataHandler instead.
		 */
		public void run() {
			// Splitting "60s" on "s" gives "60", so count becomes 59 after the decrement below.
			count = Integer.parseInt(codeButton.getText().toString().split("s")[0]);
			count--;
			// Cancelling at zero stops further ticks. The message below is still sent, so the
			// handler can show the resend label.
			if (count == 0 && countTimer != null) {
				countTimer.cancel();
				countTimer.purge();
			}
			Message message = dataHandler.obtainMessage();
			message.what = 1; // 消息的识别码
			dataHandler.sendMessage(message); // 发送消息
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// A nonzero count is shown as a label such as "59s". At zero the label changes to
				// the resend text and code requests are allowed again.
				if(count!=0)
				codeButton.setText(count+"s");
				else{
					codeButton.setText("重新发送");
					flag=true;
				}
			}
			}
			super.handleMessage(msg);
		}

	};

}
