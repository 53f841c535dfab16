/*
 * Shows a list of stores for one first-level category passed in by the caller, narrowed by a
 * second- and third-level category from a two-column popup and ordered by a rank from a sort
 * popup. Every choice in a popup updates the shared fields type, l2_id and l3_id and then calls
 * store(). store() checks the network, shows a progress dialog and calls storeInfo(), which sends
 * a GET request. The response is parsed by json() into storeUtils and shown in the list. json()
 * then calls refresh(), which sets up pull-to-refresh so that the same path runs again through the
 * handler.
 */
package com.evritec.mall.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.CategoryLeftAdapter;
import com.evritec.mall.adapter.CategoryRightAdapter;
import com.evritec.mall.adapter.NoShopAdapter;
import com.evritec.mall.adapter.PopListAdapter;
import com.evritec.mall.adapter.SpeedyListAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.custom.RefreshableView;
import com.evritec.mall.util.CategoryUtil;
import com.evritec.mall.util.StoreUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSpeedyList extends BaseActivity {
	private ListView listView;
	private Button backButton, searchButton, locationButton;
	private RadioButton categoryButton, sortButton;
	private TextView titleText;
	private RefreshableView refreshableView;
	private Connection connection;
	private CustomProgressDialog progressDialog = null;
	private NoShopAdapter noAdapter;
	private SpeedyListAdapter speedyAdapter;
	private StoreUtil storeUtil;
	private ArrayList<StoreUtil> storeUtils = new ArrayList<StoreUtil>();
	private JSONArray store;
	/**
	 * type holds the sort rank sent to the server and starts at "0", the first sort entry; l3_id
	 * stays null until a category is picked in the popup.
	 */
	private String error, mark, type = "0", l2_id, l3_id;
	private int code;
	private CategoryUtil categoryUtil = new CategoryUtil();
	private PopupWindow popupWindow, categoryWindow;
	private PopListAdapter popListAdapter;
	private CategoryLeftAdapter leftAdapter;
	private CategoryRightAdapter rightAdapter;
	/**
	 * Sort labels for the sort popup; the index of the chosen label is sent as the rank, so 0, 1
	 * and 2 match the three entries added in init().
	 */
	ArrayList<String> text = new ArrayList<String>();
	/**
	 * Left-hand list of the category popup. init() puts a leading entry in front of the category
	 * names, so every index here is one more than the index into categoryUtil's id lists.
	 */
	private ArrayList<String> categorys = new ArrayList<String>();

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.speedy_list_back:
				finish();
				break;
			case R.id.speedy_search_image:
				openActivity(SearchActivity.class);
				break;
			case R.id.speedy_list_category:
				// When the popup opens, the left entry whose text equals the button label is
				// highlighted; if no entry matches, the previous highlight stays.
				if (categoryWindow.isShowing() == false) {
					categoryWindow.showAsDropDown(findViewById(R.id.speedy_list_view));
					for (int i = 0; i < categoryUtil.getCategory().size(); i++) {
						if (categoryButton.getText().toString().equals(categoryUtil.getCategory().get(i))) {
							leftAdapter.setSelectedPosition(i);
						}
					}
				}
				break;
			case R.id.speedy_list_sort:
				// Highlights the sort entry whose label equals the current button text, so the
				// popup reflects the rank in use.
				if (popupWindow.isShowing() == false) {
					popupWindow.showAsDropDown(findViewById(R.id.speedy_list_view));
					for (int i = 0; i < text.size(); i++) {
						if (sortButton.getText().toString().equals(text.get(i))) {
							popListAdapter.setSelectedPosition(i);
						}
					}
				}
				break;
			}

		}
	};

	/**
	 * Pull-to-refresh posts message 1 here, and store() then runs on the looper this handler was
	 * created on, the activity's main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				store();
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_speedy_list);
		// Binds the views, which then calls init(); init() sets button text, so the views must be
		// bound first.
		findViewById();
	}

	@Override
	protected void findViewById() {
		refreshableView = (RefreshableView) findViewById(R.id.speedy_refreshable_view);
		titleText = (TextView) findViewById(R.id.speedy_list_title);
		listView = (ListView) findViewById(R.id.speedy_list);
		backButton = (Button) findViewById(R.id.speedy_list_back);
		categoryButton = (RadioButton) findViewById(R.id.speedy_list_category);
		sortButton = (RadioButton) findViewById(R.id.speedy_list_sort);
		searchButton = (Button) findViewById(R.id.speedy_search_image);
		locationButton = (Button) findViewById(R.id.speedy_list_location);

		backButton.setOnClickListener(clickListener);
		categoryButton.setOnClickListener(clickListener);
		sortButton.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
		locationButton.setOnClickListener(clickListener);
		init();
	}

	private void init() {
		// The "info" extra is required; without it getCategory() is called on null and the
		// activity fails to start.
		categoryUtil = (CategoryUtil) getIntent().getSerializableExtra("info");
		categorys = categoryUtil.getCategory();
		categorys.add(0, "分类");
		mark = bundle("mark");
		// For "main" no second-level category is chosen. Otherwise "location" indexes the child
		// ids directly and the labels with +1 for the leading entry; for example, location 2 gives
		// childId[2] and label categorys[3].
		if (mark.equals("main")) {
			l2_id = "";
			categoryButton.setText(categoryUtil.getCategory().get(0));
		} else {
			l2_id = categoryUtil.getChildId().get(Integer.parseInt(bundle("location")));
			categoryButton.setText(categorys.get(Integer.parseInt(bundle("location")) + 1));
		}
		titleText.setText(bundle("title"));
		text.add("筛选");
		text.add("最新发布");
		text.add("热度最高");
		noAdapter = new NoShopAdapter(this);
		speedyAdapter = new SpeedyListAdapter(this, storeUtils);
		// The popups are built before the first load. store() also creates connection, which the
		// popup click handlers call, so the first load must run before any popup click.
		filterPopWindow();
		categoryPopWindow();
		store();
	}

	/**
	 * Called after every parsed response, so the refresh listener is set again on each load.
	 */
	private void refresh() {
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				Message message = myHandler.obtainMessage();
				message.what = 1;
				myHandler.sendMessage(message);
			}
		}, 1000);
	}

	@SuppressWarnings("deprecation")
	private void filterPopWindow() {
		// 加载popupWindow的布局文件
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.filter_popwindow, null);
		// The inflated layout replaces this view as the content of the window in the next step.
		popupWindow = new PopupWindow(findViewById(R.id.main_layout), LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindow.setContentView(contentView);

		// 为popupWindow里面的ListView 进行适配
		ListView listView = (ListView) contentView.findViewById(R.id.filter_listView);
		popListAdapter = new PopListAdapter(this, text);
		popListAdapter.notifyDataSetChanged();
		listView.setAdapter(popListAdapter);
		popupWindow.setFocusable(true);
		// A semi-transparent black background (alpha 150 of 255) dims the list behind the popup,
		// and together with setOutsideTouchable it lets a touch outside the popup close it.
		ColorDrawable dw = new ColorDrawable(Color.argb(150, 0, 0, 0));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				if (connection.isNetworkAvailable(ShopSpeedyList.this)) {
					popupWindow.dismiss();
					sortButton.setText(text.get(position));
					// The position becomes the rank; for example, tapping the third label sends
					// rank "2".
					type = String.valueOf(position);
					store();
				} else {
					DisPlay("网络加载失败");
				}
			}
		});
	}

	// 分类的popwindow 以及事件
	@SuppressWarnings("deprecation")
	private void categoryPopWindow() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.category_popwindow, null);
		categoryWindow = new PopupWindow(findViewById(R.id.category_lay), LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		categoryWindow.setContentView(contentView);
		// 为popupWindow里面的ListView 进行适配
		ListView listView = (ListView) contentView.findViewById(R.id.category_listView_left);
		ListView rightList = (ListView) contentView.findViewById(R.id.category_listView_right);
		leftAdapter = new CategoryLeftAdapter(this, categorys);
		leftAdapter.notifyDataSetChanged();
		listView.setAdapter(leftAdapter);

		rightAdapter = new CategoryRightAdapter(this, categoryUtil);
		rightAdapter.notifyDataSetChanged();
		rightList.setAdapter(rightAdapter);
		categoryWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.argb(150, 0, 0, 0));
		categoryWindow.setBackgroundDrawable(dw);
		categoryWindow.setOutsideTouchable(true);
		categoryWindow.update();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				if (connection.isNetworkAvailable(ShopSpeedyList.this)) {
					// Entry 0 clears both levels and reloads at once. Any other entry only sets L2
					// and keeps the window open, so the user can pick a right-hand entry; that
					// right-hand click does the reload.
					if (position == 0) {
						l2_id = "";
						l3_id = "";
						categoryWindow.dismiss();
						store();
					} else {
						l2_id = categoryUtil.getChildId().get(position - 1);
					}
					categoryButton.setText(categorys.get(position));
					leftAdapter.setSelectedPosition(position);
					// The right list is pointed at the sub-categories of the chosen left entry,
					// with its first row selected.
					rightAdapter.setDataPosition(position);
					rightAdapter.setSelectedPosition(0);
				} else {
					DisPlay("网络加载失败");
				}
			}
		});
		rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				rightAdapter.setSelectedPosition(position);
				// Right row 0 clears the third level and keeps only the second-level filter.
				if (position == 0) {
					l3_id = "";
				} else {
					// Both indexes drop 1 for the leading entries; for example, left entry 2 and
					// right row 3 read getDetailsId().get(1).get(2).
					l3_id = categoryUtil.getDetailsId().get(rightAdapter.getDataPosition() - 1).get(position - 1); // 详细分类的id
				}
				categoryWindow.dismiss();
				store();
			}
		});
	}

	private void store() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			// A dialog is created only when none exists; onFinish() dismisses it and sets it back
			// to null, so the next load shows a new one.
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage("正在加载中");
				progressDialog.show();
			}
			storeInfo();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void storeInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.GOODSLIST_NEW;
		RequestParams params = new RequestParams();
		params.put("lan", "Chinese");
		// Asks for a single page of up to 5000 stores, so the list is never paged.
		params.put("limitCount", "5000");
		params.put("pageNum", "1");
		// The saved latLng value must be two parts joined by "_"; if there is no "_", index 1
		// throws.
		params.put("x", getDate("location", "latLng").split("_")[0]);
		params.put("y", getDate("location", "latLng").split("_")[1]);
		params.put("rank", type); // 排序
		params.put("categoryId_L1", categoryUtil.getId()); // 一级分类id
		params.put("categoryId_L2", l2_id); // 二级id
		params.put("categoryId_L3", l3_id); // 三级id
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Code 0 means success; any other code shows the server's error text and
					// leaves the current list as it was.
					if (code == 0) {
						JSONObject object = response.getJSONObject("data");
						store = object.getJSONArray("storeData");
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

			// On failure nothing is shown, but onFinish() still closes the dialog and ends the
			// refresh animation.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				refreshableView.finishRefreshing();
				super.onFinish();
			}
		});
	}

	private void json() {
		// The list is cleared first, so each load replaces the old results instead of adding to
		// them. speedyAdapter was built on this list.
		storeUtils.clear();
		for (int i = 0; i < store.length(); i++) {
			try {
				storeUtil = new StoreUtil();
				JSONObject object = store.getJSONObject(i);
				storeUtil.setName(object.getString("good_name"));
				storeUtil.setImage(object.getString("good_listimg"));
				storeUtil.setAddress(object.getString("good_title"));
				storeUtil.setTuijian(object.getString("tuijian"));
				storeUtil.setOpenTime(object.getString("add_time"));
				storeUtil.setId(object.getString("id"));
				storeUtil.setPhone(object.getString("mobile"));
				// A record that is missing any field throws before add(), so it is left out while
				// the other records are kept.
				storeUtil.setOpen("0");
				storeUtils.add(storeUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An empty result shows the placeholder adapter, and no item click handler is set.
		if (storeUtils.size() == 0) {
			noAdapter.notifyDataSetChanged();
			listView.setAdapter(noAdapter);
		} else {
			speedyAdapter.notifyDataSetChanged();
			listView.setAdapter(speedyAdapter);
			itemClick();
		}
		refresh();
	}

	private void itemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The position indexes storeUtils, the list behind speedyAdapter, and the id of
				// that store is passed on as "threeId".
				bundle.putString("threeId", storeUtils.get(position).getId());
				openActivity(ServeActivity.class, bundle);
			}
		});
	}
}
