/*
 * Second step of password recovery. The user types a new password twice, and the click handler
 * checks that neither field is blank and that both match after trimming. modify then checks for a
 * network, shows a progress dialog and posts the password together with the phone number this
 * screen was given. On a code 0 reply it shows a success message and calls ExitApplication's exit,
 * with which findViewById registered this activity.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 修改密码 */
public class FindNewPassword extends BaseActivity {
	
	// 返回
	private Button backButton;
	// 确定
	private Button sureButton;
	
	// 密码
	private EditText pwdText;
	// 再次输入密码
	private EditText newPwdText;
		
	/**
	 * Kept as typed. Only the checks trim them, so "abc " and "abc" pass as equal and newPwd is
	 * sent untrimmed.
	 */
	private String pwd,newPwd;
	
	private Connection connection;
	private CustomProgressDialog progressDialog = null;
	private int code;
	private String error;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.find_password_new);
		findViewById();
	}

	@Override
	protected void findViewById() {
		pwdText=(EditText)findViewById(R.id.input_new_pwd);
		newPwdText=(EditText)findViewById(R.id.input_new_again);
		backButton=(Button)findViewById(R.id.find_new_back);
		sureButton=(Button)findViewById(R.id.find_new_pwd);
		
		backButton.setOnClickListener(clickListener);
		sureButton.setOnClickListener(clickListener);
		
		// Registered so that the exit call after a successful change includes this activity.
		ExitApplication.getInstance().addActivity(this);
	}
	
	OnClickListener clickListener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.find_new_back:
				FindNewPassword.this.finish();
				break;
				
			case R.id.find_new_pwd:
				pwd=pwdText.getText().toString();
				newPwd=newPwdText.getText().toString();
				
				// Checks run in order, and only the first failing one shows a message.
				if (pwd.trim().equals("")) {
					DisPlay("新密码不能为空");
				}else if (newPwd.trim().equals("")) {
					DisPlay("确认新密码不能为空");
				}else if (!pwd.trim().equals(newPwd.trim())) {
					DisPlay("两次输入密码不相同");
				}else{
					modify();
				}
				break;
			}
		}
	};
	
	/**
	 * <p>modify</p> <p>检查是否有网络，有则提交新密码</p>
	 * @return void
	 */
	private void modify() {
		connection = new Connection();
		// 检查是否有网络
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			modifyPwd();
		} else {
			DisPlay("网络加载失败");
		}
	}
	
	/**
	 * <p>modifyPwd</p> <p>提交新密码</p>
	 * @return void
	 */
	public void modifyPwd() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MODIFY_PWD;
		RequestParams params = new RequestParams();
		// The "phone" key matches the extra that FindPassword puts on its intent before opening
		// this screen.
		params.put("hphone", bundle("phone"));
		params.put("pwd", newPwd);
		client.post(url, params, new JsonHttpResponseHandler() {
					// 访问成功的调用的方法
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							error = response.getString("error");
							code = response.getInt("code");
							if (code == 0) {
								DisPlay("修改成功");
								// Reached only when the server returns code 0; any other code
								// shows the server's error text and keeps the screen open.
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

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
					}

					@Override
					public void onFinish() {
						// Runs after success or failure, so the dialog never stays on screen.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						super.onFinish();
					}
				});
	}
}
