/*
 * Lets the user change their nickname. The entered name is checked locally, sent to the server
 * with the user's token, and on success returned to the caller and saved locally. Clicks go
 * through NmaeClick to modify(), which checks connectivity and shows a progress dialog before
 * modifyName() issues the request. The back button and the back key finish with result code 5. A
 * successful change finishes with result code 0 and the new name in the "name" extra.
 */
package com.evritec.mall.ui;

import android.content.Intent;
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

public class ModifyName extends BaseActivity {

	private Button button1, button2;
	private EditText modifyText;
	private String modify, error;
	private Intent intent;
	private int code;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_nickname);
		findViewById();
	}

	@Override
	protected void findViewById() {
		button1 = (Button) findViewById(R.id.modify_nickname_back);
		button2 = (Button) findViewById(R.id.name_modify);
		modifyText = (EditText) findViewById(R.id.name_edit);
		button1.setOnClickListener(new NmaeClick());
		button2.setOnClickListener(new NmaeClick());
	}

	private class NmaeClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_nickname_back:
				setResult(5);
				finish();
				break;
			case R.id.name_modify:
				modify = modifyText.getText().toString();
				// Blank input, including input that is only spaces, is rejected. The length check
				// then counts the untrimmed text, so "abcdefgh" (8 characters) is rejected while
				// "abcdefg" (7) passes.
				if (modify.trim().equals("")) {
					DisPlay("昵称不能为空");
				}else if (modify.length()>7) {
					DisPlay("昵称最多不得超过七位");
				}else{
					modify();					
				}
				break;
			default:
				break;
			}
		}
	}

	private void modify() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			modifyName();
		} else {
			DisPlay("网络加载失败");
		}
		
	}
	
	public void modifyName() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MODIFY_NAME;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		params.put("name", modify);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Only code 0 counts as success. The result intent is set before finish() so
					// the caller receives the new name, and the name is also passed to the
					// inherited saveDate under "mall" and "name".
					if (code == 0) {
						DisPlay("修改成功");
						intent = new Intent();
						intent.putExtra("name", modify);
						setResult(0, intent);
						saveDate("mall", "name", modify);				
						finish();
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the dialog opened in modify() is always
				// dismissed.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(5);
		finish();
		super.onBackPressed();
	}
}
