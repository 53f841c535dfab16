/*
 * Shows the user's saved delivery addresses fetched from the server. Depending on the "mark"
 * extra, the caller either edits an address or picks one. address() checks connectivity and shows
 * a progress dialog, and manageAdd() issues the request. json() then turns the response into
 * AddressUtil rows, stores the default address in the "address" preferences, and only then
 * installs the row click handler. When the screen is opened with mark "SubmitOrder", each address
 * is measured against the store coordinates and range passed in, and out-of-range rows cannot be
 * chosen. Returning from the edit or add screen with result 0 or 1 reloads the list.
 */
package com.evritec.mall.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.ManageAddressAdapter;
import com.evritec.mall.adapter.NoAddAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.util.AddressUtil;
import com.evritec.mall.util.Distance;
import com.amap.api.services.core.LatLonPoint;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageAddActivity extends BaseActivity{
	
	private Button backButton,addButton;
	private LatLonPoint startPoint,endPoint;
	private ListView listView;
	private CustomProgressDialog progressDialog = null;
	private AddressUtil addressUtil;
	private ManageAddressAdapter addressAdapter;
	private NoAddAdapter noAdapter;
	private JSONArray array;
	private JSONObject locationObject;
	private String error;
	private int code;
	boolean isfar = false;
	/**
	 * Scratch values reused for every row: the store coordinates and range (x, y, km) and the
	 * current address's coordinates (x1, y1).
	 */
	double distance=0,km=0,x=0,x1=0,y=0,y1=0;	
	private Connection connection;
	private Intent intent;
	/**
	 * Backing list for addressAdapter. json() appends to it, so it must be cleared before a reload
	 * or rows would be duplicated.
	 */
	private ArrayList<AddressUtil> addressUtils = new ArrayList<AddressUtil>();
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manage);
		findViewById();
	}
	
	@Override
	protected void findViewById() {
		listView = (ListView) findViewById(R.id.address_manage_list);
		backButton = (Button)findViewById(R.id.ads_manage_back);
		addButton = (Button)findViewById(R.id.add_ads_button);
		backButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
				
		addressAdapter = new ManageAddressAdapter(this, addressUtils);
		noAdapter = new NoAddAdapter(this);		
		address();	
	}	
	
	private void itemclick(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// In "PersonalCenter" mode a tap opens the edit screen for that address with
				// request code 1. In any other mode a tap returns the address to the caller with
				// result 0.
				if (bundle("mark").equals("PersonalCenter")) {
					intent = new Intent(ManageAddActivity.this, SignAddActivity.class);
					intent.putExtra("name", addressUtils.get(position).getName());
					intent.putExtra("phone", addressUtils.get(position).getPhones());
					intent.putExtra("address", addressUtils.get(position).getAddress());
					intent.putExtra("id", addressUtils.get(position).getIds());
					// The server's x and y fields are passed on as latitude and longitude
					// respectively.
					intent.putExtra("x", addressUtils.get(position).getLat());
					intent.putExtra("y", addressUtils.get(position).getLng());
					intent.putExtra("def", addressUtils.get(position).getDef());
					startActivityForResult(intent, 1);
				} else {
					// Rows that json() marked as out of range ignore the tap, so the caller never
					// receives an address beyond the store's range.
					if (!addressUtils.get(position).getTishi().equals("超距离")) {								
						intent = new Intent();
						intent.putExtra("name", addressUtils.get(position).getName());
						intent.putExtra("address", addressUtils.get(position).getAddress());
						intent.putExtra("phone", addressUtils.get(position).getPhones());
						intent.putExtra("x", addressUtils.get(position).getLat());
						intent.putExtra("y", addressUtils.get(position).getLng());
						setResult(0, intent);
						finish();
					}
				}
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		intent = new Intent();
		setResult(5,intent);
		finish();
	}	
	
	public void address() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			// The dialog shown here is dismissed in the request's onFinish, whether the request
			// succeeded or failed.
			manageAdd();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void manageAdd() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MANAGE_ADD;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Only code 0 carries data; any other code shows the server's error text. A
					// missing key in the response throws JSONException, which is caught, and the
					// list is left unchanged.
					if (code == 0) {
						JSONObject jsonObject = response.getJSONObject("data");
						array = jsonObject.getJSONArray("locationList");
						locationObject = jsonObject.getJSONObject("defLocation");
						json();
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
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	private void json() {
		// An empty locationList switches the ListView to the placeholder adapter instead of the
		// address adapter.
		if (array.length() != 0) {
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject info = array.getJSONObject(i);
					addressUtil = new AddressUtil();
					addressUtil.setName(info.getString("user_name"));
					addressUtil.setPhones(info.getString("user_phone"));
					addressUtil.setAddress(info.getString("locationName"));
					addressUtil.setIds(info.getString("id"));
					addressUtil.setLat(info.getString("x"));
					addressUtil.setLng(info.getString("y"));
					// A non-numeric x or y throws NumberFormatException out of json(). onSuccess
					// catches it, so the later rows, the default-address step and the click
					// handler are all skipped.
					x1 = Double.parseDouble(info.getString("x"));
					y1 = Double.parseDouble(info.getString("y"));
					addressUtil.setDef(info.getString("def"));

					// The store data arrives as string extras km_store, x_store and y_store and is
					// parsed again for every row.
					if (getIntent().getStringExtra("mark").equals("SubmitOrder")) {					
						km = Double.parseDouble(getIntent().getStringExtra("km_store"));
						x = Double.parseDouble(getIntent().getStringExtra("x_store"));
						y = Double.parseDouble(getIntent().getStringExtra("y_store"));
						// 起点
						startPoint = new LatLonPoint(x, y);
						// 终点
						endPoint = new LatLonPoint(x1, y1);

						ArrayList<LatLonPoint> stars = new ArrayList<LatLonPoint>();
						ArrayList<LatLonPoint> ends = new ArrayList<LatLonPoint>();

						stars.add(startPoint);
						ends.add(endPoint);

						distance = Distance.getDistance(startPoint, endPoint);
						// addresses beyond the store's delivery range are marked and cannot be picked
						if (distance - km > 0) {
							addressUtil.setTishi("超距离");
						} else {
							addressUtil.setTishi("");
						}
					} else {
						addressUtil.setTishi("");
					}
					addressUtils.add(addressUtil);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			addressAdapter.notifyDataSetChanged();
			listView.setAdapter(addressAdapter);
		} else {
			noAdapter.notifyDataSetChanged();
			listView.setAdapter(noAdapter);
		}
		preferences = getSharedPreferences("address", MODE_PRIVATE);
		editor = preferences.edit();
		// A non-empty defLocation overwrites the stored default address. An empty one clears the
		// whole "address" preferences file, so no stale default remains.
		if (locationObject.length()!=0) {
			try {
				editor.putString("name", locationObject.getString("user_name"));
				editor.putString("phone", locationObject.getString("user_phone"));
				editor.putString("location", locationObject.getString("locationName"));
				editor.putString("lat", locationObject.getString("x"));
				editor.putString("lng", locationObject.getString("y"));
				editor.putString("id", locationObject.getString("id"));
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else{
			editor.clear();
			editor.commit();
		}
		// The click handler is attached only after the first load has built the rows, so taps
		// before then do nothing.
		itemclick();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 0 or 1 from the edit or add screen means the addresses may have changed, so the
		// list is emptied and fetched again. Any other result keeps the current rows.
		if (resultCode == 0 || resultCode == 1) {
			clear();
			address();
		}
	}
	
	public void clear(){
		addressUtils.clear();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ads_manage_back:
				setResult(5);
				finish();
				break;
			case R.id.add_ads_button:
				intent = new Intent();
				intent.setClass(ManageAddActivity.this, AddAddActivity.class);
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		}
	};
}
