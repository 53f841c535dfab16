/*
 * Shows a paged list of stores near the user's saved location, filtered by a category passed in
 * the launching intent and ordered by a rank the user picks. init reads the intent, builds the two
 * drop-down popups and calls store(), which checks the network and hands off to storeInfo() for an
 * asynchronous GET. On success, json() parses the page, appends it to storeUtils, re-sorts the
 * whole list and refreshes the adapter. pageNum, loading and the footer button's enabled state are
 * shared by the footer click, the scroll listener and the popups: a failed load decrements pageNum
 * so the next attempt asks for the same page, and restart() resets to page one before any new
 * query.
 */
package com.evritec.mall.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.CategoryLeftAdapter;
import com.evritec.mall.adapter.PopListAdapter;
import com.evritec.mall.adapter.ShopListAdapter;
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
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnScrollListener so that onScroll can request the next page once the end of the list
 * comes into view.
 */
@SuppressLint("InflateParams")
public class ShopListActivity extends BaseActivity implements AbsListView.OnScrollListener{

	// 声明控件
	private TextView titleText;
	private ListView listView;
	private View loadView;
	private Button loadButton;
	private RefreshableView refreshableView;
	private Button backButton,locationButton, searchButton;
	private RadioButton categoryButton,sortButton;
	// 声明应用
	private String mark,error,l2_id;
	private Intent intent;
	/**
	 * Holds only the most recently received page, which json() reads right after onSuccess stores
	 * it.
	 */
	private JSONArray store;
	private PopupWindow popupWindow,categoryWindow;
	private CategoryLeftAdapter leftAdapter;
	private ShopListAdapter nearbyAdapter;
	private PopListAdapter popListAdapter;
	private StoreUtil storeUtil;
	private Connection connection;
	// 声明参数
	private int pageNum = 1, code;
	/**
	 * True from the start of storeInfo until onFinish, so onScroll cannot start a second request
	 * for the same page.
	 */
	private boolean loading;
	/**
	 * Index of the chosen sort entry in text, sent as rank; the initial "0" is the first entry.
	 */
	private String type = "0";
	/**
	 * Accumulates stores across pages and backs nearbyAdapter, so a list position indexes it
	 * directly.
	 */
	private ArrayList<StoreUtil> storeUtils = new ArrayList<StoreUtil>();
	private CustomProgressDialog progressDialog = null;
	ListView popList;
	private CategoryUtil categoryUtil = new CategoryUtil();
	/**
	 * text holds the sort labels; categorys gets a placeholder at index 0 in init, so its indices
	 * run one ahead of getChildId.
	 */
	private ArrayList<String> text = new ArrayList<String>(),categorys = new ArrayList<String>();

	// 创建动态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_list);
		// Wires the views and then calls init, so all setup runs from onCreate.
		findViewById();
	}

	// 定义控件
	protected void findViewById() {
		// 赋值控件ID
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		titleText = (TextView) findViewById(R.id.shop_list_title);
		listView = (ListView) findViewById(R.id.nearby_listview);
		backButton = (Button) findViewById(R.id.shop_list_back);
		categoryButton = (RadioButton) findViewById(R.id.shop_list_category);
		sortButton = (RadioButton) findViewById(R.id.shop_list_sort);
		locationButton = (Button) findViewById(R.id.shop_list_location);
		searchButton = (Button) findViewById(R.id.shop_search_image);
		loadView = LayoutInflater.from(this).inflate(R.layout.load_more_foot, null);
		loadButton = (Button) loadView.findViewById(R.id.load_more_foot);
		// The footer is added before init sets the adapter, which older Android versions require.
		listView.addFooterView(loadView);
		// 添加点击监听
		backButton.setOnClickListener(clickListener);
		categoryButton.setOnClickListener(clickListener);
		sortButton.setOnClickListener(clickListener);
		locationButton.setOnClickListener(clickListener);
		searchButton.setOnClickListener(clickListener);
		loadButton.setOnClickListener(clickListener);
	
		init();
	}

	private void init() {
		// The intent must carry a CategoryUtil under "info"; init reads it before anything else.
		categoryUtil = (CategoryUtil) getIntent().getSerializableExtra("info");
		categorys = categoryUtil.getCategory();
		categorys.add(0, "分类");
		mark = bundle("mark");
		// From the main screen all child categories are shown; otherwise location picks the child
		// id and the label one further on, e.g. location "2" gives getChildId().get(2) and
		// categorys.get(3).
		if (mark.equals("main")) {
			l2_id = "all";
			categoryButton.setText(categoryUtil.getCategory().get(0));
		} else {
			l2_id = categoryUtil.getChildId().get(Integer.parseInt(bundle("location")));
			categoryButton.setText(categorys.get(Integer.parseInt(bundle("location"))+1));
		}
		titleText.setText(bundle("title"));
		// A row's position becomes the rank, so the first entry sends "0", the same value as the
		// default type.
		text.add("筛选");
		text.add("离我最近");
		text.add("热度最高");
		// 设置列表适配
		nearbyAdapter = new ShopListAdapter(ShopListActivity.this, storeUtils);
		listView.setAdapter(nearbyAdapter);
		filterPopWindow();
		categoryPopWindow();
		// The first page is requested before the scroll listener is attached, so loading is
		// already true when onScroll first runs online.
		store();
		listView.setOnScrollListener(this);
	}
	
	// 下拉刷新功能
	private void refresh() {
		// This is set again after every parsed page. The listener only posts message 1, so the
		// reload itself runs in myHandler.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				Message message = myHandler.obtainMessage();
				message.what = 1;
				myHandler.sendMessage(message);
			}
		}, 1000);
	}

	// 加载数据
	private void store() {
		connection = new Connection();
		if (connection.isNetworkAvailable(ShopListActivity.this)) {
			// A dialog is created only when none exists; onFinish dismisses it and clears the
			// field, so repeated loads do not stack dialogs.
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage("正在加载中");
				progressDialog.show();
			}
			storeInfo();
		} else {
			// Nothing was asked, so the next load asks for this page again
			pageNum--;
			DisPlay("网络加载失败");
		}
	}
	
	// 加载附近门店
	public void storeInfo() {
		// Set before the asynchronous call and cleared only in onFinish, which runs after success
		// and after failure.
		loading = true;
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.STORE_LIST;
		RequestParams params = new RequestParams();
		params.put("lan", "Chinese");
		params.put("pageNum", pageNum);
		params.put("limitCount", "20");
		// The stored location must hold two parts joined by an underscore, e.g. "a_b" sends x as a
		// and y as b.
		params.put("x", getDate("location", "latLng").split("_")[0]);
		params.put("y", getDate("location", "latLng").split("_")[1]);
		params.put("rank", type);
		params.put("oneCategoryId", categoryUtil.getId());
		params.put("categoryId", l2_id);
		client.get(url, params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// A code of 0 means the page was delivered; any other code shows the server's
					// error text and rolls back pageNum.
					if (code == 0) {
						JSONObject object = response.getJSONObject("data");
						store = object.getJSONArray("storeData");
						json();
					} else {
						pageNum--;
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				pageNum--;
				DisPlay("网络加载失败");
			}

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A non-JSON failure body is routed to the JSON overload, so both failures share
				// one rollback path.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			// Because onFinish follows either outcome, the dialog and the pull-to-refresh state
			// are always ended here.
			public void onFinish() {
				loading = false;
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
		// Walks the array in response order, the server's ranking. A store whose fields or activity
		// array are missing throws a JSONException and is skipped alone.
		for (int i = 0; i < store.length(); i++) {
			try {
				storeUtil = new StoreUtil();
				JSONObject object = store.getJSONObject(i);
				JSONArray jsonArray = object.getJSONArray("activity");
				storeUtil.setName(object.getString("store_name"));
				storeUtil.setImage(object.getString("store_img"));
				storeUtil.setAddress(object.getString("store_location"));
				storeUtil.setId(object.getString("market_id"));
				storeUtil.setOpenTime(object.getString("store_open_time"));
				storeUtil.setScore(object.getString("score"));
				storeUtil.setCommentCount(object.getString("pinglunNum"));
				storeUtil.setDistance(object.getString("distance"));
				storeUtil.setOpen(object.getString("open"));
				storeUtil.setSend(object.getString("store_qs"));
				storeUtil.setHot(object.getString("hot"));
				storeUtil.setTuijian(object.getString("tuijian"));
				storeUtil.setLat(object.getString("position_x"));
			    storeUtil.setLng(object.getString("position_y"));
				storeUtil.setPaotuiDoc(object.getString("paotui_doc"));
				// The activity array is read by position: 0 is the ticket, 1 the reserve and 2 the
				// rob flag. An array with fewer than three entries throws, and that store is
				// skipped.
				storeUtil.setReserve(jsonArray.getString(1));
				storeUtil.setTicket(jsonArray.getString(0));
				storeUtil.setRob(jsonArray.getString(2));
				// Appending keeps earlier pages, and the sort below then reorders all pages
				// together.
				storeUtils.add(storeUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Sorts by the numeric open value, lowest first. Collections.sort is stable, so stores
		// with equal values keep the server's order. A non-numeric value throws
		// NumberFormatException, which the catch in onSuccess absorbs.
		Collections.sort(storeUtils, new Comparator<StoreUtil>() {
			@Override
			public int compare(StoreUtil lhs, StoreUtil rhs) {
				int open1 = Integer.parseInt(lhs.getOpen());
				int open2 = Integer.parseInt(rhs.getOpen());
				return open1 == open2 ? 0 : open1 > open2 ? 1 : -1;
			}
		});
		nearbyAdapter.notifyDataSetChanged();
		// The item listener is set again on each page, with the same behaviour each time.
		itemClick();
		// Pages hold 20 stores, matching limitCount. A shorter page is the last one, so the
		// footer is disabled.
		if (store.length() < 20) {
			loadButton.setText("已无更多店铺");
			loadButton.setEnabled(false);
		}
		refresh();
	}
	
	// 点击事件
	private void itemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(ShopListActivity.this, ShopDetailActivity.class);
				// 店铺ID
				intent.putExtra("storeId", storeUtils.get(position).getId());
				startActivity(intent);
			}
		});
	}

	// 按键
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shop_list_back:
				finish();
				break;
			case R.id.shop_search_image:
				openActivity(SearchActivity.class);
				break;
			case R.id.load_more_foot:
				// The page advances before store(), which undoes it when offline.
				pageNum++;
				store();
				break;
			case R.id.shop_list_category:
				// Opening the popup highlights the entry whose label matches the button's current
				// text; a click while it is showing does nothing.
				if (!categoryWindow.isShowing()) {
					categoryWindow.showAsDropDown(findViewById(R.id.shop_list_view));
					for (int i = 0; i < categoryUtil.getCategory().size(); i++) {
						if (categoryButton.getText().toString().equals(categoryUtil.getCategory().get(i))) {
							leftAdapter.setSelectedPosition(i);
						}
					}
				}
				break;
			case R.id.shop_list_sort:
				// Works like the category button, matching the sort button's text against text.
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(findViewById(R.id.shop_list_view));
					for (int i = 0; i < text.size(); i++) {
						if (sortButton.getText().toString().equals(text.get(i))) {
							popListAdapter.setSelectedPosition(i);
						}
					}
				}
				break;
			case R.id.shop_list_location:
				location();
				break;
			default:
				break;
			}
		}
	};

	// 筛选排序
	@SuppressLint("InflateParams")
	private void filterPopWindow() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.filter_popwindow, null);
		// The semi-transparent background combined with setFocusable and setOutsideTouchable lets
		// a touch outside the popup dismiss it.
		popupWindow = new PopupWindow(findViewById(R.id.main_layout), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(contentView);
		popList = (ListView) contentView.findViewById(R.id.filter_listView);
		popListAdapter = new PopListAdapter(ShopListActivity.this, text);
		popListAdapter.notifyDataSetChanged();
		popList.setAdapter(popListAdapter);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.argb(150, 0, 0, 0));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When offline, the popup stays open and the current sort is left unchanged.
				if (connection.isNetworkAvailable(ShopListActivity.this)) {
					popupWindow.dismiss();
					sortButton.setText(text.get(position));
					// The row index becomes the rank, e.g. the entry at position 1 sends rank "1".
					type = position + "";
					// restart runs before store so the new query begins at page 1 with an empty
					// list.
					restart();
					store();
				} else {
					DisPlay("网络加载失败");
				}
			}
		});
	}

	// 分类筛选
	private void categoryPopWindow() {
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.category_popwindow, null);
		categoryWindow = new PopupWindow(findViewById(R.id.category_lay), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		categoryWindow.setContentView(contentView);
		ListView listView_left = (ListView) contentView.findViewById(R.id.category_listView_left);
		ListView listView_right = (ListView) contentView.findViewById(R.id.category_listView_right);
		// Only the left list is used; the right one is hidden.
		listView_right.setVisibility(View.GONE);
		leftAdapter = new CategoryLeftAdapter(ShopListActivity.this, categorys);
		leftAdapter.notifyDataSetChanged();
		listView_left.setAdapter(leftAdapter);
		categoryWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.argb(150, 0, 0, 0));
		categoryWindow.setBackgroundDrawable(dw);
		categoryWindow.setOutsideTouchable(true);
		categoryWindow.update();
		listView_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (connection.isNetworkAvailable(ShopListActivity.this)) {
					categoryWindow.dismiss();
					// Position 0 is the placeholder and means all categories; other positions are
					// shifted down by one, e.g. position 3 uses getChildId().get(2).
					if(position==0){
						l2_id = "all";
					}else{
						l2_id = categoryUtil.getChildId().get(position-1);
					}
					categoryButton.setText(categorys.get(position));
					restart();
					store();
				} else {
					DisPlay("网络加载失败");
				}
			}
		});
	}

	/** A new sort, category or refresh starts again from the first page. */
	private void restart() {
		pageNum = 1;
		storeUtils.clear();
		// Notifying right after clearing removes old rows while the new request runs.
		nearbyAdapter.notifyDataSetChanged();
		loadButton.setText("点击加载更多");
		// Re-enables the footer, which a short last page disables in json().
		loadButton.setEnabled(true);
	}

	// 设置上拉加载监听
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	    // Returns while a request is in flight or after the last page, so at most one page request
	    // runs at a time.
	    if (loading || !loadButton.isEnabled()) {
	    	return;
	    }
	    // totalItemCount includes the footer view. This fires on every scroll callback while the
	    // end is visible, no page is loading and more remain; each advances the page and requests directly. It bypasses the
	    // network check and the progress dialog in store().
	    if(firstVisibleItem + visibleItemCount == totalItemCount){
	    	pageNum++;
	    	storeInfo();
	    }
	}
	
	// 使用Handler刷新数据
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		// myHandler is created with the activity on the main thread, so message 1 runs restart and
		// store there whichever thread onRefresh is called on.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// refresh() posts what 1, the only code handled here.
			case 1:
				restart();
				store();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
