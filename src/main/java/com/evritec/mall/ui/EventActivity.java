/*
 * Shows the list of events fetched from the server and opens a different screen for each tapped
 * entry, chosen by the entry's type. Every onResume calls find, which shows a progress dialog and
 * requests the list; the response is parsed by json, which rebuilds eventUtils, installs a new
 * adapter and sets the click listener. onResume then calls location. Each location that reaches
 * onLocationChanged with error code 0 stores lat, lng and adCode and calls category, which
 * requests the category tree and rebuilds categoryUtils. Taps on type "4" entries search
 * categoryUtils, so they open nothing until a category response has been parsed.
 */
package com.evritec.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.EventAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.util.CategoryUtil;
import com.evritec.mall.util.EventUtil;
import com.evritec.mall.web.RecommendWeb;
import com.amap.api.location.AMapLocation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shoppingcar.MerchantActivity;

/** 活动界面 */
public class EventActivity extends BaseActivity {
	
	private ListView eventList;
	private CustomProgressDialog progressDialog;
	private Connection connection;
	
	/**
	 * Set from whichever of the two responses arrived last; both handlers overwrite them.
	 */
	private int code;
	private String error;
	
	/**
	 * The "data" array of the latest event response, read only by json.
	 */
	private JSONArray jsonArray;
	private EventUtil eventUtil;
	/**
	 * Backs the adapter; the click listener's position indexes straight into this list.
	 */
	private ArrayList<EventUtil> eventUtils = new ArrayList<EventUtil>();
	private EventAdapter eventAdapter;
	/** 用于传值给下一个界面 */
	private Bundle pBundle;
	private Intent intent;
	
	/**
	 * Latest location as strings, plus the area code; categoryTitle sends them as "x", "y" and
	 * "shi".
	 */
	private String lat,lng,adCode;
	
	// 主页的主分类
	private JSONArray category;		
	
	// 二级分类列表
	private ArrayList<String> categorys,categoryIds;
	
	// 详细列表
	private ArrayList<String> details,detailsId;
	/**
	 * Parallel to categorys: index j holds the detail names or ids of the j-th second-level
	 * category.
	 */
	private ArrayList<ArrayList<String>> detailTitles,detailIds;
	
	// 分类信息
	private CategoryUtil categoryUtil;
	/**
	 * One entry per main category of the latest response; type "4" clicks search it by child id.
	 */
	private ArrayList<CategoryUtil> categoryUtils=new ArrayList<CategoryUtil>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.event);
		findViewById();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the list is reloaded each time the activity returns to the
		// foreground.
		find();
		location();
	}
	
	@Override
	protected void findViewById() {
		eventList = (ListView) findViewById(R.id.event_list);
	}
	
	/**
	 * <p>find</p> <p>检查网络并加载活动列表</p>
	 * @return void
	 */
	private void find() {
		connection = new Connection();
		// 检查是否有网络
		if (connection.isNetworkAvailable(this)) {
			// Dismissed in onFinish of findInfo's handler; categoryTitle's onFinish also dismisses
			// this same field if it is set.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			findInfo();
		} else {
			DisPlay("网络加载失败");
		}
	}
	
	/**
	 * <p>category</p> <p>检查网络并加载分类列表</p>
	 * @return void
	 */
	private void category() {
		// Unlike find, shows no progress dialog; it runs once for each accepted location update.
		connection = new Connection();
		// 检查是否有网络
		if (connection.isNetworkAvailable(this)) {
			categoryTitle();
		} else {
			DisPlay("网络加载失败");
		}
	}
	
	
	/** 获取活动内容
	 * <p>findInfo</p>
	 * <p>获取活动列表</p> 
	 * @return void
	 */
	public void findInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.FIND; 
		RequestParams params = new RequestParams();
		// GET with no parameters; the list depends only on Urls.FIND.
		client.get(url, params, new JsonHttpResponseHandler() {
					// 访问成功的调用的方法
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// A missing "code" or "error" key throws JSONException, which is
							// printed; the list is left as it was and onFinish still dismisses the
							// dialog.
							code = response.getInt("code");
							error = response.getString("error");
							if (code == 0) {
								jsonArray = response.getJSONArray("data");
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

					// A failed request shows nothing to the user; only onFinish runs.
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
	
	/** 主页分类
	 * <p>categoryTitle</p>  <p>获取主页主分类列表</p>
	 * @return void
	 */
	public void categoryTitle() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MAIN_TITLE;
		RequestParams params = new RequestParams();
		// Fixed language "chinese", plus the area code and coordinates from the last location.
		params.put("lan", "chinese");
		params.put("shi", adCode);
		params.put("x", lat);
		params.put("y", lng);
		client.get(url, params, new JsonHttpResponseHandler() {
			// 访问成功的调用的方法
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// Here "data" is an object that holds the "category" array, not an array
						// as in findInfo.
						JSONObject object=response.getJSONObject("data");
						category = object.getJSONArray("category");
						categoryJson();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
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

	/**
	 * <p>categoryJson</p> <p>获得分类的json</p>
	 * @return void
	 */
	private void categoryJson() {
		// Cleared first so that repeated location updates rebuild the list rather than append
		// duplicates.
		categoryUtils.clear();
		for (int i = 0; i < category.length(); i++) {
			try {
				// New lists for each main category, so the CategoryUtil objects do not share
				// lists.
				categoryUtil=new CategoryUtil();
				categorys = new ArrayList<String>();
				categoryIds = new ArrayList<String>();
				detailTitles=new ArrayList<ArrayList<String>>();
				detailIds=new ArrayList<ArrayList<String>>();
				
				JSONObject object = (JSONObject) category.get(i);
				//获取二级分类
				JSONArray childArray = object.getJSONArray("childCategory");
				// For example, a main category with two children, the first with three details,
				// gives categorys of size 2 and detailTitles [[3 names], [...]].
				for (int j = 0; j < childArray.length(); j++) {
					//详细分类名称
					details = new ArrayList<String>();
					detailsId = new ArrayList<String>();
					
					JSONObject childObject = childArray.getJSONObject(j);
					JSONArray detail = childObject.getJSONArray("detailArray");
					categorys.add(childObject.getString("Chinese"));
					categoryIds.add(childObject.getString("id"));

					//获取详细分类名称
					for (int k = 0; k < detail.length(); k++) {
						JSONObject detailObject = detail.getJSONObject(k);
						details.add(detailObject.getString("Chinese"));
						detailsId.add(detailObject.getString("id"));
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
				// Added only after every key was read, so a JSONException anywhere drops the whole
				// main category while the loop goes on with the next one.
				categoryUtils.add(categoryUtil);
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 填充活动列表
	 * <p>json</p> <p>填充活动列</p>
	 * @return void
	 */
	private void json() {
		eventUtils.clear();
		// A bad item is skipped by the catch below, so positions in eventUtils can differ from
		// indices in jsonArray.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject object = jsonArray.getJSONObject(i);
				eventUtil = new EventUtil();
				/*
				 * 图片 内容 类型 链接
				 */
				eventUtil.setImage(object.getString("app_img"));
				eventUtil.setTitle(object.getString("content"));
				eventUtil.setTypes(object.getString("type"));
				eventUtil.setLink(object.getString("app_link"));
				eventUtils.add(eventUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A new adapter on every load; setAdapter after it makes the list show eventUtils as
		// rebuilt above.
		eventAdapter = new EventAdapter(this,eventUtils);
		eventAdapter.notifyDataSetChanged();
		eventList.setAdapter(eventAdapter);
		// Set again after every load; the listener reads eventUtils at tap time.
		itemClick();
	}

	/**
	 * <p>itemClick</p> <p>listview的item点击的事件</p>
	 * @return void
	 */
	private void itemClick() {
		eventList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long rowId) {
				// The link field means something different for each type: a web URL, a store id,
				// an id for GoodsActivity, a second-level category id, or a product id.
				String types=eventUtils.get(position).getTypes();
				// 点击后进行跳转界面	
				if (types.equals("1")) {
					pBundle = new Bundle();
					pBundle.putString("url", eventUtils.get(position).getLink());
					// 跳转网页
					openActivity(RecommendWeb.class, pBundle);
				} else if (types.equals("2")) {
					pBundle = new Bundle();
					pBundle.putString("storeId", eventUtils.get(position).getLink());
					// 跳转店铺详情
					openActivity(ShopDetailActivity.class, pBundle);
				} else if (types.equals("3")) {
					pBundle = new Bundle();
					pBundle.putString("threeId", eventUtils.get(position).getLink());
					// 跳转商品列表
					openActivity(GoodsActivity.class, pBundle);
				} else if (types.equals("4")) {
					// The link is matched against every child id of every main category. Each
					// match starts one DetailCategory with the whole CategoryUtil, the id as
					// "l2_id" and "mark" set to "list".
					for (int i = 0; i < categoryUtils.size(); i++) {
						for (int j = 0; j < categoryUtils.get(i).getChildId().size(); j++) {
							if (eventUtils.get(position).getLink()
									.equals(categoryUtils.get(i).getChildId().get(j))) {
								intent = new Intent(EventActivity.this, DetailCategory.class);
								pBundle = new Bundle();
								pBundle.putSerializable("info", categoryUtils.get(i));
								intent.putExtras(pBundle);
								intent.putExtra("l2_id", eventUtils.get(position).getLink());
								intent.putExtra("mark", "list");
								startActivity(intent);
							}
						}
					}
				} else if (types.equals("5")) {
					// Same "storeId" key as type "2", but opens MerchantActivity. Types other than
					// "1" to "6" do nothing.
					Bundle mBundle = new Bundle();
					mBundle.putString("storeId", eventUtils.get(position).getLink());
					openActivity(MerchantActivity.class, mBundle);
				} else if(types.equals("6")){
					Bundle bundle = new Bundle();
					bundle.putString("productId", eventUtils.get(position).getLink());
					openActivity(NewGoodActivity.class, bundle);
				}
			}
		});
	}
	
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		super.onLocationChanged(aMapLocation);
		// Only a non-null location with error code 0 is used; other updates leave lat, lng and
		// adCode as they were.
		if (aMapLocation != null&& aMapLocation.getAMapException().getErrorCode() == 0) {
			// Converted by string concatenation, for example 39.9 becomes "39.9".
			lat = aMapLocation.getLatitude()+"";
			lng = aMapLocation.getLongitude()+"";
			adCode=aMapLocation.getAdCode();
			category();
		}
	}
	
	// 返回键交给TabHostActivity处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is consumed here and never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TabHostActivity.repeat();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
