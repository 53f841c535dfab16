/*
 * Edits one delivery address passed in through the starting Intent's extras. init fills the form,
 * and tapping the region field opens LocationSelect to pick a location with coordinates. Three
 * buttons save the edited fields, mark the address as default, or delete it. Each action checks
 * the network, shows a progress dialog and sends a GET with the encoded token and the address id.
 * A response code of 0 sets result 1 and finishes, while both back paths set result 5. Region and
 * house number are kept in one string separated by "|".
 */
package com.evritec.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class SignAddActivity extends BaseActivity {

	private Button backButton, saveButton, defaultButton, deleteButton;
	private TextView fullText;
	private LinearLayout addLayout;
	private EditText nameText, phoneText, houseText;
	private Intent intent;
	private int code;
	/**
	 * x and y hold the address coordinates; after a location pick x gets lat and y gets lng.
	 */
	private String x, y, name, phone, id, address, def, consignee, call,
			full, house;
	private CustomProgressDialog progressDialog = null;
	private Connection connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_address);
		findViewById();
	}

	@Override
	protected void findViewById() {
		addLayout = (LinearLayout) findViewById(R.id.default_add_lly);
		nameText = (EditText) findViewById(R.id.enter_name_text);
		phoneText = (EditText) findViewById(R.id.enter_phone_text);
		fullText = (TextView) findViewById(R.id.enter_full_text);
		houseText = (EditText) findViewById(R.id.house_text);
		backButton = (Button) findViewById(R.id.consignee_back);
		saveButton = (Button) findViewById(R.id.modify_btn);
		defaultButton = (Button) findViewById(R.id.default_add);
		deleteButton = (Button) findViewById(R.id.delete_address);
		fullText.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		defaultButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		init();
	}

	private void init() {
		name = bundle("name");
		phone = bundle("phone");
		address = bundle("address");
		id = bundle("id");
		x = bundle("x");
		y = bundle("y");
		def = bundle("def");
		nameText.setText(name);
		phoneText.setText(phone);
		// The split pattern escapes "|" because split takes a regex. Example: "Region|Room 2" sets
		// region "Region" and house "Room 2", while "Region|" splits to one part because trailing
		// empty strings are dropped, so only the region is set.
		if (address.contains("|")) {
			if (address.split("\\|").length == 2) {
				fullText.setText(address.split("\\|")[0]);
				houseText.setText(address.split("\\|")[1]);
			} else {
				fullText.setText(address.split("\\|")[0]);
			}
		} else {
			fullText.setText(address);
		}
		// Only a def of "0" makes default_add_lly visible; otherwise it keeps the visibility set
		// in the layout file.
		if (def.equals("0")) {
			addLayout.setVisibility(View.VISIBLE);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.consignee_back:
				// Result 5 marks leaving without a server change, apart from result 1, which is
				// set after a successful save, default or delete.
				setResult(5);
				SignAddActivity.this.finish();
				break;
			case R.id.enter_full_text:
				intent = new Intent(SignAddActivity.this, LocationSelect.class);
				// Request code 0; onActivityResult does not check the request code.
				startActivityForResult(intent, 0);
				break;
			case R.id.modify_btn:
				consignee = nameText.getText().toString();
				call = phoneText.getText().toString();
				full = fullText.getText().toString();
				house = houseText.getText().toString();
				// The house field may be blank; only name, phone and region are required.
				if (consignee.trim().equals("")) {
					DisPlay("收货人不能为空");
					return;
				}
				if (call.trim().equals("")) {
					DisPlay("电话不能为空");
					return;
				}
				if (full.trim().equals("")) {
					DisPlay("详细地址不能为空");
					return;
				}
				modify();
				break;
			case R.id.delete_address:
				delAddress();
				break;
			case R.id.default_add:
				defAddress();
				break;
			default:
				break;
			}
		}
	};

	private void modify() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			modifyAdd();
		} else {
			DisPlay("网络加载失败");
		}
	}

	private void defAddress() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			defaultAddress();
		} else {
			DisPlay("网络加载失败");
		}
	}

	private void delAddress() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			deleteAddress();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * Sends the current x and y, so an address whose location was not re-picked keeps the
	 * coordinates it came with.
	 */
	public void modifyAdd() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SAVE_ADD;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		params.put("id", id);
		params.put("x", x);
		params.put("y", y);
		params.put("userName", consignee);
		params.put("userPhone", call);
		// Region and house are joined with " | ", so a blank house sends "Region | ". init later
		// splits on "|" alone, so the spaces stay: "A | B" reloads as "A " and " B".
		params.put("detailRegion", full + " | " + house);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					code = response.getInt("code");
					// Any non-zero code leaves the screen open with no message; onFinish still
					// dismisses the dialog.
					if (code == 0) {
						setResult(1);
						SignAddActivity.this.finish();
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

	public void defaultAddress() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.DEFAULT_ADD;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		params.put("id", id);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					code = response.getInt("code");
					if (code == 0) {
						// Setting the default shows a success message before finishing; save and
						// delete finish without one.
						DisPlay("设置成功");
						setResult(1);
						SignAddActivity.this.finish();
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

	public void deleteAddress() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.DELETE_ADD;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		params.put("id", id);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					code = response.getInt("code");
					if (code == 0) {
						setResult(1);
						SignAddActivity.this.finish();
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is read as a picked location. The "location", "lat" and "lng" extras
		// replace address, x and y, and only the region field is refreshed, so the house field
		// keeps its text.
		if (resultCode == 0) {
			address = data.getExtras().getString("location");
			x = data.getExtras().getString("lat");
			y = data.getExtras().getString("lng");
			fullText.setText(address);
		}
	}

	@Override
	public void onBackPressed() {
		// setResult must come before finish for the caller to receive result 5.
		setResult(5);
		this.finish();
		super.onBackPressed();
	}

}
