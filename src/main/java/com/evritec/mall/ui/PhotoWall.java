/*
 * Shows a grid of one store's photos. onCreate finds the grid and, if the network is available,
 * requests the photo list for the store id from bundle("id"). On code 0, each entry's img becomes
 * a PhotoUtil holding a one-item list, and the grid gets a PhotoAdapter over them. Only then is
 * the item click set, which opens a PhotoPop with that item's list.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.PhotoAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.pop.PhotoPop;
import com.evritec.mall.util.PhotoUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/******
 * 
 * 照片墙
 * 
 * 
 * */
public class PhotoWall extends BaseActivity {
	private GridView gridView;
	private String error;
	private JSONArray array;
	private int code;
	private JSONObject object;
	private Connection connection;
	private PhotoPop photoPop;
	private PhotoAdapter photoAdapter;
	private PhotoUtil photoUtil;
	/**
	 * This list is never cleared, it is filled from the successful response, and the click handler
	 * looks items up in it by grid position.
	 */
	private ArrayList<PhotoUtil>photoUtils = new ArrayList<PhotoUtil>();
	private ArrayList<String>photos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_wall);
		findViewById();
	}

	@Override
	protected void findViewById() {
		gridView = (GridView)findViewById(R.id.my_gridview);
		// The request starts from the view lookup, so it runs once each time the activity is
		// created.
		photo();
	}
	public void wallBack(View v){
		finish();
	}
	
	private void photo() {
		/*****
		 * 
		 * 判断网络加载
		 * 
		 * 
		 * *****/

		connection = new Connection();

		if (connection.isNetworkAvailable(this)) {
			shopPhoto();
		} else {
			DisPlay("网络加载失败");
		}

	}
	public void shopPhoto() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SHOP_PHOTO_WALL;
		RequestParams params = new RequestParams();
		params.put("lan", "chinese");
		params.put("storeId", bundle("id"));
		params.put("type", "0");
		// Only page 1 is requested, with limitCount 100, and no later page is ever asked for.
		params.put("limitCount", "100");
		params.put("pageNum", "1");
		Log.e(url + params + "店铺照片墙");
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {

					// error is read before code, so a response with no "error" key throws here,
					// and then neither the grid nor its click handler is set.
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						array = response.getJSONArray("data");
						json();
						gridClick();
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
				super.onFinish();

			}
		});

	}

	private void json() {
		
		for (int i = 0; i < array.length(); i++) {
			try {
				// An entry that fails to parse is skipped by the catch, so the adapter can hold
				// fewer items than the array.
				object = (JSONObject) array.get(i);
				photoUtil = new PhotoUtil();
				photos = new ArrayList<String>();
				photos.add(object.getString("img"));
				photoUtil.setPhotos(photos);		
				photoUtils.add(photoUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		photoAdapter = new PhotoAdapter(this,photoUtils);
		gridView.setAdapter(photoAdapter);
				
	}
	private void gridClick() {
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				photoPop = new PhotoPop(PhotoWall.this,photoUtils.get(position).getPhotos());
				// The popup is anchored to the grid's window at the bottom centre, with no offset.
				photoPop.showAtLocation((View) findViewById(R.id.my_gridview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
}
