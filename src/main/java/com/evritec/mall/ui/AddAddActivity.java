/*
 * Form for adding a delivery address. The user types consignee name, phone and house number, and
 * taps the address field to open LocationSelect, whose place text and coordinates come back in
 * onActivityResult. Saving validates the fields, checks the network, shows a progress dialog and
 * sends everything to the add-address endpoint as a GET request. The caller learns the outcome
 * through result codes: 1 after the server accepts the address, and 5 when the user leaves with
 * the back button or key.
 */
package com.evritec.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddActivity extends BaseActivity {
	private Button backButton, saveButton;
	private EditText phoneText, nameText, houseText;
	private TextView fullText;
	private String address, house;
	private Intent intent;
	private CustomProgressDialog progressDialog = null;
	private int code;
	private String error, lat, lng;
	private String phone, name, full;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.save_back_btn);
		saveButton = (Button) findViewById(R.id.save_button);
		phoneText = (EditText) findViewById(R.id.cell_phone_text);
		nameText = (EditText) findViewById(R.id.consignee_text);
		houseText = (EditText) findViewById(R.id.house_num);
		fullText = (TextView) findViewById(R.id.full_address_text);
		fullText.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.save_back_btn:
				setResult(5);
				finish();
				break;
			case R.id.full_address_text:
				intent = new Intent(AddAddActivity.this, LocationSelect.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.save_button:
				phone = phoneText.getText().toString();
				name = nameText.getText().toString();
				full = fullText.getText().toString();
				house = houseText.getText().toString();
				// The checks run in order and stop at the first failure, each with its own
				// message. Nothing is sent until all of them pass.
				if (name.trim().length() == 0) {
					DisPlay("收货人姓名不能为空");
					break;
				}
				if (phone.trim().length() == 0) {
					DisPlay("联系人电话不能为空");
					break;
				}
				// Only the trimmed length is checked, so a 10-character entry such as 1380013800
				// is rejected while any 11 or more characters pass.
				if (phone.trim().length() < 11) {
					DisPlay("联系人电话格式错误");
					break;
				}
				if (full.trim().length() == 0) {
					DisPlay("我的位置不能为空");
					break;
				}
				newAddress();
				break;
			default:
				break;
			}

		}
	};

	public void newAddress() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(AddAddActivity.this)) {
			progressDialog = CustomProgressDialog
					.createDialog(AddAddActivity.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			AddAddress();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void AddAddress() {
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = Urls.ADD_ADDRESS;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		params.put("userPhone", phone);
		params.put("userName", name);
		// Location and house number are joined into one field, e.g. "X Road" and "3-201" give "X
		// Road | 3-201".
		params.put("detailRegion", full + " | " + house);
		params.put("x", lat);
		params.put("y", lng);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Code 0 closes the form with result 1, code 2 takes no action, and any other
					// code shows the server's error text.
					if (code == 0) {
						setResult(1);
						finish();
					} else if (code == 2) {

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
				// onFinish runs after both success and failure, so the dialog is dismissed in
				// either case.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Extras are read whenever the result code is 0, whatever the request code. The location
		// text fills the address field, which the save check requires to be non-empty.
		if (resultCode == 0) {
			address = data.getExtras().getString("location");
			lat = data.getExtras().getString("lat");
			lng = data.getExtras().getString("lng");
			fullText.setText(address);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(5);
		finish();
		super.onBackPressed();
	}
}
