/*
 * Changes the password. The modify button checks the three fields; modify then checks the network,
 * shows the loading dialog and calls modifyPwd. modifyPwd POSTs the old and new passwords with the
 * idtoken from enCode. Code 0 in the response closes the screen; any other code shows the server's
 * error text. The entered values are copied into oldPwd, newPwd and againPwd at click time and
 * read when the request is built.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evritec.mall.R;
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

public class ModifyPWD extends BaseActivity{
	private String oldPwd;
	private String newPwd;
	private String againPwd;
	private String error;
	private int code;
	private EditText oldText;
	private EditText newText;
	private EditText againText;
	private Button backButton;
	private Button modifyButton;
	private CustomProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		findViewById();
	}
	@Override
	protected void findViewById() {
		oldText = (EditText) findViewById(R.id.oldPWD);
		newText = (EditText) findViewById(R.id.newPWD);
		againText = (EditText) findViewById(R.id.againPWD);
		backButton = (Button) findViewById(R.id.modify_password_back);
		modifyButton = (Button) findViewById(R.id.password_modify);
		backButton.setOnClickListener(new PasswordClick());
		modifyButton.setOnClickListener(new PasswordClick());
	}
	/**
	 * Holds no state, so the two separate instances attached in findViewById behave the same.
	 */
	private class PasswordClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_password_back:
				finish();
				break;
			case R.id.password_modify:
				oldPwd = oldText.getText().toString();
				newPwd = newText.getText().toString();
				againPwd = againText.getText().toString();
				// The checks run in order and stop at the first failure: each field must be
				// non-empty, then old must differ from new, then new must equal the repeat.
				if (oldPwd.trim().length() == 0){
					DisPlay("当前密码不能为空");
				} else if (newPwd.trim().length() == 0) {
					DisPlay("新密码不能为空");
				} else if (againPwd.trim().length() == 0) {
					DisPlay("重复新密码不能为空");
				} else if (oldPwd.equals(newPwd)){
					DisPlay("新密码与原始密码不能相同");
				} else if (!newPwd.equals(againPwd)){
					DisPlay("两次输入密码不相同");
				} else {
					modify();
				}
				break;
			}
		}
	}
	private void modify() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(ModifyPWD.this)){
			progressDialog = CustomProgressDialog.createDialog(ModifyPWD.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			modifyPwd();
		} else {
			DisPlay("网络加载失败");
		}
	}
	public void modifyPwd(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MODIFY_PASSWORD;
		RequestParams params = new RequestParams();
		// This request is a POST, unlike the GETs in the phone screens. The repeat field is never
		// sent because it was only compared locally.
		params.put("idtoken", enCode());
		params.put("newpwd", newPwd);
		params.put("pwd", oldPwd);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				try {
					// A missing error or code key throws JSONException, which is only logged; the
					// screen stays open and onFinish still closes the dialog.
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						DisPlay("修改成功");
						finish();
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
