/*
 * Fetches the category tree from the server and shows it in a list. findViewById calls category,
 * which checks the network, shows a progress dialog and calls categoryTitle. That method reads the
 * stored "latLng" value and sends it with adCode; on success json() turns each top-level category
 * into a CategoryUtil with parallel lists of child names and ids and nested lists of detail names
 * and ids. onLocationChanged is the only place that sets adCode, so a request sends whatever
 * adCode holds at that moment, null before the first fix.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.CategoryAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.util.CategoryUtil;
import com.amap.api.location.AMapLocation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类activity
 */
public class CategoryActivity extends BaseActivity {
	private ArrayList<CategoryUtil> categoryUtils = new ArrayList<CategoryUtil>();
	private CategoryAdapter categoryAdapter;
	private CustomProgressDialog progressDialog;
	private ListView categoryList;
	/**
	 * Parallel lists: index j holds the name and the id of the j-th child category.
	 */
	private ArrayList<String> categorys,categoryIds;
	private JSONArray category;
	private CategoryUtil categoryUtil;
	private Connection connection;
	/**
	 * Overwritten from stored preferences at request time and by each successful location update.
	 */
	private String lat,lng;
	private ArrayList<String> details;
	/**
	 * detailTitles.get(j) lists the details of child j; detailIds uses the same indices for their
	 * ids.
	 */
	private ArrayList<ArrayList<String>> detailTitles;
	private ArrayList<String> detailsId;
	private ArrayList<ArrayList<String>> detailIds;
	private String error,adCode;
	private int code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);
		findViewById();
	}
	/**
	 * 初始化控件并加载分类
	 */
	@Override
	protected void findViewById() {
		categoryList=(ListView) findViewById(R.id.category_list);
		category();
	}
	/**
	 * 网络校验
	 */
	private void category() {
		connection = new Connection();
		if (connection.isNetworkAvailable(CategoryActivity.this)) {// 判断网络是否开启
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			categoryTitle();
		} else {
			DisPlay("网络加载失败");
		}
	}
	/**
	 * 加载分类信息
	 */
	public void categoryTitle() {
		AsyncHttpClient client = new AsyncHttpClient();
		// 配置URL
		String url = Urls.MAIN_TITLE;
		// The stored value has the form "lat_lng", so "31.2_121.5" splits into "31.2" and "121.5";
		// a value without an underscore makes index 1 throw.
		lat = getDate("location", "latLng").split("_")[0];
		lng = getDate("location", "latLng").split("_")[1];
		RequestParams params = new RequestParams();
		params.put("lan", "chinese");
		params.put("shi", adCode);
		params.put("x", lat);
		params.put("y", lng);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				try {
					error = json.getString("error");
					code = json.getInt("code");
					if (code == 0) {
						// The categories are nested under data, unlike a response whose data is
						// itself the array.
						JSONObject jsonObject = json.getJSONObject("data");
						category = jsonObject.getJSONArray("category");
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
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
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
	 * json转成所需Util
	 */
	private void json() {
		// New lists are made for each top-level item so that no item carries the previous item's
		// entries.
		for(int i=0;i<category.length();i++){
			try {
				categoryUtil = new CategoryUtil();
				categorys = new ArrayList<String>();
				categoryIds = new ArrayList<String>();
				detailTitles = new ArrayList<ArrayList<String>>();
				detailIds = new ArrayList<ArrayList<String>>();
				JSONObject object = (JSONObject) category.get(i);
				JSONArray array = object.getJSONArray("childCategory");
				for (int j = 0; j < array.length(); j++) {	
					// New lists for each child; they are added to the outer lists once its detail
					// loop ends.
					details = new ArrayList<String>();
					detailsId = new ArrayList<String>();
					JSONObject jsonObject = array.getJSONObject(j);
					JSONArray detail=jsonObject.getJSONArray("detailArray");
					categorys.add(jsonObject.getString("Chinese"));
					categoryIds.add(jsonObject.getString("id"));
					for(int k=0;k<detail.length();k++){
						JSONObject jsonObject2 = detail.getJSONObject(k);	
						details.add(jsonObject2.getString("Chinese"));
						detailsId.add(jsonObject2.getString("id"));
					}
					detailTitles.add(details);
					detailIds.add(detailsId);
				}
				categoryUtil.setDetails(detailTitles);
				categoryUtil.setDetailsId(detailIds);
				categoryUtil.setCategory(categorys);
				categoryUtil.setChildId(categoryIds);
				categoryUtil.setTitle(object.getString("cname"));
				categoryUtil.setId(object.getString("id"));
				categoryUtil.setType(object.getString("type"));
				categoryUtil.setImage(object.getString("img"));
				// A JSONException anywhere in an item drops the whole item, children already
				// parsed included.
				categoryUtils.add(categoryUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		categoryAdapter= new CategoryAdapter(this, categoryUtils);
		categoryAdapter.notifyDataSetChanged();
		categoryList.setAdapter(categoryAdapter);
	}
	/**
	 * 位置监听
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		super.onLocationChanged(aMapLocation);
		if (aMapLocation != null
				&& aMapLocation.getAMapException().getErrorCode() == 0) {
			lat = aMapLocation.getLatitude()+ "";
			lng = aMapLocation.getLongitude() + "";
			adCode = aMapLocation.getAdCode();
		}
	}
	/**
	 * 设置返回事件
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is passed to TabHostActivity.repeat instead of finishing this screen; returning
		// true for every key means no key reaches default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TabHostActivity.repeat();
		}
		return true;
	}
}
