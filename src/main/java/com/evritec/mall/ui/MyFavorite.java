/*
 * Shows the user's saved goods and saved stores in two lists, both filled from one server request.
 * On creation the views are found and each adapter is bound to its backing list; then, if the
 * network is up, a progress dialog opens and a GET carrying the encoded token is sent. A reply
 * with code 0 hands the two JSON arrays to json(), which fills the lists, toggles the empty
 * placeholder, attaches the adapters and only then installs the item click handlers. The dialog is
 * closed when the request finishes, whether it succeeded or failed.
 */
package com.evritec.mall.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.FavoriteAdapter;
import com.evritec.mall.adapter.FavoriteStoreAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.util.FavoriteStoreUtil;
import com.evritec.mall.util.FavoriteUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shoppingcar.MerchantActivity;

public class MyFavorite extends BaseActivity{
	private ListView favoriteList;
	private ListView storeList;
	private LinearLayout noLayout;
	private Bundle bundle;

	private FavoriteAdapter favoriteAdapter;
	private FavoriteUtil favoriteUtil;
	/**
	 * The adapter holds this same list, so anything json() appends here is what the goods list
	 * shows and what a click index looks up.
	 */
	private ArrayList<FavoriteUtil> favoriteUtils=new ArrayList<FavoriteUtil>();
	private FavoriteStoreAdapter favoriteStoreAdapter;
	private FavoriteStoreUtil storeUtil;
	/**
	 * Same pairing as the goods list: the store adapter and the store click handler both read this
	 * list by position.
	 */
	private ArrayList<FavoriteStoreUtil> storeUtils=new ArrayList<FavoriteStoreUtil>();
	/*********自定义弹窗*************/
	private CustomProgressDialog progressDialog;
	/********判断网络********/
	private Connection connection;
	/**********返回值***************/
	private JSONObject array;
	/**
	 * Set in the success callback just before json() reads them, so json() must only run after
	 * both are assigned.
	 */
	private JSONArray goodArray;
	private JSONArray storeArray;
	private String error;
	private int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorite);
		findViewById();
	}

	@Override
	protected void findViewById() {
		noLayout=(LinearLayout) findViewById(R.id.no_favorite_lly);
		favoriteList=(ListView) findViewById(R.id.favorite_list);
		storeList=(ListView) findViewById(R.id.store_list);
		favoriteAdapter=new FavoriteAdapter(this,favoriteUtils);
		favoriteStoreAdapter=new FavoriteStoreAdapter(this,storeUtils);
		// The adapters exist before any data arrives, so json() can append to their lists and call
		// notifyDataSetChanged without creating anything new.
		collect();
	}

	public void favoriteBack(View v){
		finish();
	}

	@SuppressWarnings("deprecation")
	private void collect() {
		connection=new Connection();
		// With no network, no dialog is shown and no request is made; the lists stay empty and the
		// placeholder keeps its layout default.
		if (connection.isNetworkAvailable(MyFavorite.this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			myCollect();
		}else {
			DisPlay("网络加载失败");
		}
	}

	/**我的收藏*/
	public void myCollect(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MY_COLLECT;
		RequestParams params = new RequestParams();
		params.put("idtoken", enCode());
		client.get(url, params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// response获取数组
							error=response.getString("error");
							code=response.getInt("code");
							// Only code 0 is treated as success; any other code shows the server's
							// error text and leaves the lists untouched.
							if (code==0) {
								array=response.getJSONObject("data");
								// A missing key throws JSONException, which is caught below and
								// only printed, so the user sees no message and the lists stay
								// empty.
								goodArray=array.getJSONArray("groupArray");
								storeArray=array.getJSONArray("storeData");
								json();
								
							}else {
								DisPlay(error);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// 请求失败时调用
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {}

					// 完成后调用，失败，成功
					public void onFinish() {
						// 加载结束关闭旋转条
						
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						super.onFinish();
					}
				});
	}
	/**解析数据*/
	private void json(){
		// Each call appends to the lists without clearing them first.
		for (int i = 0; i < goodArray.length(); i++) {
			favoriteUtil=new FavoriteUtil();
			JSONObject object;
			try {
				object = goodArray.getJSONObject(i);
				
				favoriteUtil.setGoodsImage(object.getString("good_listimg"));
				favoriteUtil.setGoodsName(object.getString("good_name"));
				favoriteUtil.setGoodsTitle(object.getString("good_title"));
				favoriteUtil.setGoodsPrice(object.getString("price"));
				favoriteUtil.setGoodsId(object.getString("id"));
				// The add is the last step in the try, so an element missing any of the five keys
				// throws first and is skipped; for example, three elements where the second lacks
				// price produce two entries.
				favoriteUtils.add(favoriteUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		for (int i = 0; i < storeArray.length(); i++) {
			storeUtil=new FavoriteStoreUtil();
			JSONObject object;
			try {
				object = storeArray.getJSONObject(i);
				
				storeUtil.setStoreNane(object.getString("store_name"));
				storeUtil.setStoreLocation(object.getString("store_location"));
				storeUtil.setStoreId(object.getString("id"));
				storeUtil.setStoreImg(object.getString("store_img"));
				storeUtils.add(storeUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		// The placeholder shows only when both lists are empty; one saved store with no saved
		// goods still hides it.
		if (favoriteUtils.size()==0&&storeUtils.size()==0) {
			noLayout.setVisibility(View.VISIBLE);
		}else {
			noLayout.setVisibility(View.GONE);
		}
		favoriteAdapter.notifyDataSetChanged();
		favoriteList.setAdapter(favoriteAdapter);
		favoriteStoreAdapter.notifyDataSetChanged();
		storeList.setAdapter(favoriteStoreAdapter);
		// Handlers are attached after the lists are filled, so a click position always maps to an
		// entry that was parsed.
		itemClick();
	}
	/**点击事件*/
	private void itemClick(){
		favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {
				bundle=new Bundle();
				// The list position indexes straight into the list the adapter shows, and the
				// goods id travels under the key threeId.
				bundle.putString("threeId", favoriteUtils.get(position).getGoodsId());
				openActivity(GoodsActivity.class, bundle);

			}
		});
		storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {
				bundle=new Bundle();
				// The store id travels under the key storeId to the merchant screen.
				bundle.putString("storeId", storeUtils.get(position).getStoreId());
				openActivity(shoppingcar.MerchantActivity.class, bundle);

			}
		});
	}
}
