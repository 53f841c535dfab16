/*
 * Shows a list of point records fetched from the server. Creation binds a TopUpAdapter to a list
 * it shares with the adapter. Then, when a network is available, it shows a progress dialog and
 * sends a GET carrying the encoded token. A reply with code 0 has its "data" array parsed into
 * TopUpUtil entries, which are appended to the shared list before the adapter is notified; any
 * other code shows the reply's error text.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.TopUpAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.util.TopUpUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpDetail extends BaseActivity {
	private TopUpAdapter topUpAdapter;
	/**
	 * The same instance is handed to the adapter, so it must be changed in place rather than
	 * replaced for the list view to see new rows.
	 */
	private ArrayList<TopUpUtil> topUpUtils = new ArrayList<TopUpUtil>();
	private TopUpUtil topUpUtil;

	private JSONArray array;
	private ListView topUpList;
	private String error;
	private int code;
	private Connection connection;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_up_detail);
		findViewById();
	}

	@Override
	protected void findViewById() {
		topUpList = (ListView) findViewById(R.id.top_up_list);
		topUpAdapter = new TopUpAdapter(TopUpDetail.this, topUpUtils);
		// The adapter is set before detail starts the request, so json can notify it when data
		// arrives.
		topUpList.setAdapter(topUpAdapter);
		detail();
	}

	public void topUpBack(View view) {
		finish();
	}
	
	private void detail() {
		connection = new Connection();
		if (connection.isNetworkAvailable(TopUpDetail.this)) {
			progressDialog = CustomProgressDialog.createDialog(TopUpDetail.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			topUpDetail();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void topUpDetail() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.INTEGRAL_DETAIL;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Only code 0 is treated as success; "error" is read first, so a reply lacking
					// that key throws before code is checked.
					if (code == 0) {
						array = response.getJSONArray("data");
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
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the dialog closes either way.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	private void json() {
		// Appends without clearing, so each call adds rows; an entry that fails to parse is
		// skipped and the rest are still added.
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject jsonObject = (JSONObject) array.get(i);
				topUpUtil = new TopUpUtil();
				topUpUtil.setUserId(jsonObject.getString("uid"));
				topUpUtil.setId(jsonObject.getString("id"));
				topUpUtil.setMoney(jsonObject.getString("point"));
				topUpUtil.setTime(jsonObject.getString("add_time"));
				topUpUtil.setType(jsonObject.getString("type"));
				topUpUtils.add(topUpUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		topUpAdapter.notifyDataSetChanged();
	}
}
