/*
 * Builds a shopping front screen: a list whose header holds an ad carousel and a two-row category
 * grid with two page dots, above a list of recommendation groups. Screen data is one JSON object
 * with category, ad and tuijian arrays. It is either read back from the copy saved under
 * cache/data or fetched by mainTitle, which saves each good response there. json() turns those
 * arrays into the categoryUtils, addUtils and recommendUtils lists, and every click handler
 * indexes those lists by position. Location callbacks and the location picker set lat, lng and
 * adCode, which the next mainTitle call sends. Pull-to-refresh reruns location() and title()
 * through myHandler, and a scroll listener fades the title bar by an estimated scroll offset.
 */
package com.evritec.mall.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.MainListAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.custom.RefreshableView;
import com.evritec.mall.custom.ScrollViewCustom;
import com.evritec.mall.db.NewDatabaseHelper;
import com.evritec.mall.image.Constants;
import com.evritec.mall.image.ImageCycleView;
import com.evritec.mall.util.AddUtil;
import com.evritec.mall.util.CategoryUtil;
import com.evritec.mall.util.RecommendUtil;
import com.evritec.mall.web.RecommendWeb;
import com.amap.api.location.AMapLocation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.umeng.socialize.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shoppingcar.MerchantActivity;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements View.OnTouchListener {

	/**
	 * Default delivery location from the member info response; defLocation copies its fields into
	 * the "address" preferences.
	 */
	private JSONObject locationObject;
	/**
	 * Rebuilt by json() on every parse. Entry i is used for grid cell i (its button tag), and it
	 * is also searched by child id for ad and recommendation clicks of type "4".
	 */
	private ArrayList<CategoryUtil> categoryUtils = new ArrayList<CategoryUtil>();
	private CategoryUtil categoryUtil;
	private RecommendUtil recommendUtil;
	private AddUtil addUtil;
	private ArrayList<RecommendUtil> recommendUtils = new ArrayList<RecommendUtil>();
	private ArrayList<AddUtil> addUtils = new ArrayList<AddUtil>();
	/**
	 * Last arrays parsed from the network or the cache. json() and category() read them, so they
	 * must be assigned before either runs.
	 */
	private JSONArray category, adds, tuijian;
	private ArrayList<String> details;
	/**
	 * Scratch lists that json() allocates fresh for each category and child, so each CategoryUtil
	 * keeps its own lists and is not changed by later iterations.
	 */
	private ArrayList<ArrayList<String>> detailTitles;
	private ArrayList<String> detailsId;
	private ArrayList<ArrayList<String>> detailIds;
	private ArrayList<String> categorys;
	/**
	 * Carousel image URLs. Both this list and addUtils are appended only for ads whose start is
	 * "0", so carousel position p matches addUtils.get(p).
	 */
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> images, types, links, categoryIds;
	private ImageCycleView mAdView;
	private Bundle bundle;
	/**
	 * Screen width in pixels from getScreen(); each grid cell is given a quarter of it.
	 */
	private int width;
	private MainListAdapter mainAdapter;
	private Intent intent;
	private ListView mainList;
	private View head;
	private Button searchButton;
	/**
	 * Location strings set by onLocationChanged or the picker result. They stay null until one of
	 * those runs, and mainTitle sends adCode, lat and lng with whatever values they hold at that
	 * moment.
	 */
	private String adCode, city, lat, lng;
	private Connection connection;
	private RefreshableView refreshableView;
	/**
	 * Code and error text from the last member-info or home-data response.
	 */
	private int code;
	private String error;
	private LinearLayout oneLayout, twoLayout;
	private View item;
	private Button itemButton;
	private TextView itemText;
	private ImageView itemImage;
	private RelativeLayout itemLayout;
	private Button addressButton;
	/**
	 * Two versions of the search icon; the scroll listener switches between them at a scroll
	 * offset of 100.
	 */
	private Drawable whiteDrawable, blackDrawable;
	private View backgroundView;
	private ViewGroup category_point_group;
	private ImageView mImageView;
	private float mScale;
	private ScrollViewCustom category_scroll;
	private CustomProgressDialog progressDialog;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// The cart table is emptied every time this activity is created, before the update check
		// and the first data load.
		NewDatabaseHelper dbHelper = new NewDatabaseHelper(MainActivity.this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		dbHelper.cleanAllCar(db);
		// 判断是否有新版本
		PgyUpdateManager.register(this, new UpdateManagerListener() {
			@Override
			public void onUpdateAvailable(final String arg0) {
			// 将新版本信息封装到AppBean中
			AppBean appBean = getAppBeanFromString(arg0);
			// The dialog appears only when the server version code, parsed as an int, is greater
			// than the local Constants.versionCode. A version code that is not numeric throws
			// NumberFormatException here.
			if(Integer.parseInt(appBean.getVersionCode())>Constants.versionCode){
				AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this,AlertDialog.THEME_HOLO_LIGHT);
				LayoutInflater inflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_two_text,null);
				dialog.setView(layout);
				TextView tvTip = (TextView) layout.findViewById(R.id.tv_tip);
				tvTip.setText(appBean.getReleaseNote());
				
				dialog.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog,final int which) {
				startDownloadTask(
				MainActivity.this,
				appBean.getDownloadURL());
				System.out.println(appBean.getDownloadURL());
				dialog.dismiss();
				}
				});
				// Declining finishes this activity instead of only closing the dialog.
				dialog.setNegativeButton("暂不更新",
				new DialogInterface.OnClickListener() {

				@Override
				public void onClick(
				final DialogInterface dialog,
				final int which) {
				dialog.dismiss();
				MainActivity.this.finish();
				}

				});
				// Back while the dialog is open also finishes the activity and consumes the key.
				// Every other key returns false and gets normal dialog handling.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
				    @Override  
				    public boolean onKey(DialogInterface arg0, int keyCode,  
				            KeyEvent arg2) {  
				        if (keyCode == KeyEvent.KEYCODE_BACK) { 
				        	MainActivity.this.finish();
				        	return true;
				        } else{  
				            return false;  
				        }  
				    }  
				});
				dialog.show();
			}
			
			}
			@Override
			public void onNoUpdateAvailable() {
				}
			});
		// Setup continues as a chain: findViewById wires the views, then calls initData, which
		// starts loading.
		findViewById();
	}
	@Override
	protected void findViewById() {
		backgroundView =findViewById(R.id.title_background);
		mainList = (ListView) findViewById(R.id.main_list);
		refreshableView = (RefreshableView) findViewById(R.id.main_refreshable_view);
		searchButton = (Button) findViewById(R.id.search_image);
		addressButton = (Button) findViewById(R.id.address_btn);
		searchButton.setOnClickListener(clickListener);
		addressButton.setOnClickListener(clickListener);
		head = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.main_list_head, null);
		oneLayout = (LinearLayout) head.findViewById(R.id.row_one);
		twoLayout = (LinearLayout) head.findViewById(R.id.row_two);
		category_point_group=(ViewGroup) head.findViewById(R.id.category_point_group);
		category_scroll=(ScrollViewCustom) head.findViewById(R.id.category_scroll);
		// On finger lift the scroller task is started. Returning false leaves normal scrolling to
		// the scroll view.
		category_scroll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					category_scroll.startScrollerTask();
				}
				return false;
			}
		});
		// These callbacks assume addCategoryPoint has already put two dots in the group; with
		// fewer children, getChildAt returns null. The dark dot marks the edge the category row is
		// scrolled to.
		category_scroll.setOnScrollStopListner(new ScrollViewCustom.OnScrollStopListner() {

			@Override
			public void onScrollToRightEdge() {
				category_point_group.getChildAt(1).setBackgroundResource(R.drawable.button_circle_black);
				category_point_group.getChildAt(0).setBackgroundResource(R.drawable.button_circle_gray);
			}

			@Override
			public void onScrollToMiddle() {
				
			}

			@Override
			public void onScrollToLeftEdge() {
				category_point_group.getChildAt(0).setBackgroundResource(R.drawable.button_circle_black);
				category_point_group.getChildAt(1).setBackgroundResource(R.drawable.button_circle_gray);
			}

			@Override
			public void onScrollStoped() {
			}
		});
		// The header is added here, and json() sets the adapter only later. This keeps to the
		// older ListView rule that headers must be added before setAdapter.
		mainList.addHeaderView(head);
		mAdView = (ImageCycleView) head.findViewById(R.id.ad_view);
		initData();
	}
	private void initData() {
		// Must run first because category() sizes cells from width.
		getScreen();
		whiteDrawable = getResources().getDrawable(R.drawable.white_search);
		blackDrawable = getResources().getDrawable(R.drawable.backgroup_search);
		// setCompoundDrawables uses the bounds exactly as set, so both icons are sized to 25dp
		// squares here before use.
		whiteDrawable.setBounds(0, 0, Dp2Px(this, 25), Dp2Px(this, 25));
		blackDrawable.setBounds(0, 0, Dp2Px(this, 25), Dp2Px(this, 25));
		searchButton.setCompoundDrawables(null, null, whiteDrawable, null);
		connection = new Connection();
		// Online, title() renders any cached data and then fetches fresh data. Offline, the cached
		// JSON is parsed directly; if it does not parse, the exception is only logged and nothing
		// is rendered.
		if (connection.isNetworkAvailable(MainActivity.this)) {
			title();
			location();
			} else {
			JSONObject array;
			try {
				array = new JSONObject(getDate("cache", "data"));
				category = array.getJSONArray("category");
				adds = array.getJSONArray("ad");
				tuijian = array.getJSONArray("tuijian");
				json();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DisPlay("网络加载失败");
		}
		// The pull-to-refresh and scroll listeners are installed whether or not the network was
		// available.
		refresh();
		scrollListener();
		// Member info, and so the default address, is fetched only when a non-empty idToken is
		// stored.
		if (getDate("mall", "idToken").length() != 0) {
			info();
		}
	}
	private void refresh() {
		refreshableView
				.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						// The refresh callback only posts message 1. The reload runs in myHandler,
						// which is bound to the looper of the thread that constructed the
						// activity.
						Message message = myHandler.obtainMessage();
						message.what = 1;
						myHandler.sendMessage(message);
					}
				}, 1000);
	}
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// lat and lng are read by mainTitle when title() calls it, so location() is called
				// first.
				location();
				title();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	private void title() {
		connection = new Connection();
		if(connection.isNetworkAvailable(MainActivity.this)){
			// A new dialog is created on each call. It is shown only when the cache does not
			// parse, meaning there is nothing on screen yet. mainTitle's callbacks dismiss it.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
		  try {
				JSONObject array=new JSONObject(getDate("cache", "data"));
				category = array.getJSONArray("category");
				adds = array.getJSONArray("ad");
				tuijian = array.getJSONArray("tuijian");
				json();
			} catch (JSONException e) {
				progressDialog.show();
				e.printStackTrace();
			}
			// Fresh data is always requested, even after the cached copy rendered.
			mainTitle();
		} else {
			DisPlay("网络加载失败");
		}
	}
	private void info() {
		connection = new Connection();
		if (connection.isNetworkAvailable(MainActivity.this)) {
			memberInfo();
		} else {
			DisPlay("网络加载失败");
		}
	}
	public void memberInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MEMBER_INFO;
		RequestParams params = new RequestParams();
		// The encoded token comes from enCode() in the base class.
		params.put("idtoken", enCode());
		Log.e("Loader", url);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Code 0 stores the default address, code 2 clears the "mall" store (where
					// idToken is kept), and any other code shows the server's error text. Network
					// failures are silently ignored.
					if (code == 0) {
						JSONObject jsonObject = response.getJSONObject("data");
						locationObject = jsonObject
								.getJSONObject("defLocation");
						// defLocation reads locationObject, so the assignment above must come
						// first.
						defLocation();
					} else if (code == 2) {
						clearData("mall");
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
				super.onFinish();
			}
		});
	}
	public void mainTitle() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MAIN_TITLE;
		RequestParams params = new RequestParams();
		// shi carries the area code from the last location fix; x and y carry the latitude and
		// longitude.
		params.put("lan", "chinese");
		params.put("shi", adCode);
		params.put("x", lat);
		params.put("y", lng);

		Log.e("Loader", url + "?" + params);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						JSONObject array = response.getJSONObject("data");
						// The raw data object is saved before parsing, so the next offline start
						// or title() call can render it from cache/data.
						saveDate("cache", "data", array.toString());
						category = array.getJSONArray("category");
						adds = array.getJSONArray("ad");
						tuijian = array.getJSONArray("tuijian");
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
			public void onFailure(int statusCode,
					Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e("statusCode"+statusCode);
			}

			@Override
			public void onFinish() {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				// onFinish runs after both success and failure. It dismisses the dialog and ends
				// the pull-to-refresh animation either way.
				refreshableView.finishRefreshing();
				super.onFinish();
			}
		});
	}
	private void defLocation() {
		preferences = getSharedPreferences("address", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// An empty location object clears the whole "address" store, so no earlier default is
		// kept. If any key is missing, the exception skips commit, and none of the buffered puts
		// are written.
		if (locationObject.length() != 0) {
			try {
				editor.putString("name", locationObject.getString("user_name"));
				editor.putString("phone",
						locationObject.getString("user_phone"));
				editor.putString("location",
						locationObject.getString("locationName"));
				editor.putString("lat", locationObject.getString("x"));
				editor.putString("lng", locationObject.getString("y"));
				editor.putString("id", locationObject.getString("id"));
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			editor.clear();
			editor.commit();
		}
	}
	private void json() {
		categoryUtils.clear();
		JSONObject object;
		// Each category becomes one CategoryUtil holding parallel lists. For child j, categorys[j]
		// is its name, categoryIds[j] its id, and detailTitles[j] and detailIds[j] its detail
		// names and ids. A JSONException skips only that category.
		for (int i = 0; i < category.length(); i++) {
			try {
				categoryUtil = new CategoryUtil();
				categorys = new ArrayList<String>();
				categoryIds = new ArrayList<String>();
				detailTitles=new ArrayList<ArrayList<String>>();
				detailIds=new ArrayList<ArrayList<String>>();
				object = (JSONObject) category.get(i);
				JSONArray childArray = object.getJSONArray("childCategory");
				for (int j = 0; j < childArray.length(); j++) {
					JSONObject childObject = childArray.getJSONObject(j);
					JSONArray detail = childObject.getJSONArray("detailArray");
					details = new ArrayList<String>();
					detailsId=new ArrayList<String>();
					categorys.add(childObject.getString("Chinese"));
					categoryIds.add(childObject.getString("id"));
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
				categoryUtils.add(categoryUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		titles.clear();
		addUtils.clear();
		JSONObject imageObject;
		// Ads with start "0" go into the carousel. Every other ad overwrites the single
		// image/image preference, so only the last one is kept. Example: starts [0, 1, 0] give two
		// carousel entries, at positions 0 and 1.
		for (int k = 0; k < adds.length(); k++) {
			try {
				imageObject = (JSONObject) adds.get(k);
				addUtil=new AddUtil();
				if(imageObject.getString("start").equals("0")){
					addUtil.setType(imageObject.getString("type"));
					addUtil.setLink(imageObject.getString("app_link"));
					titles.add(imageObject.getString("app_img"));
					addUtils.add(addUtil);
				}else {
					saveDate("image", "image", imageObject.getString("app_img"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONObject object2;
		recommendUtils.clear();
		for (int i = 0; i < tuijian.length(); i++) {
			images = new ArrayList<String>();
			links = new ArrayList<String>();
			types = new ArrayList<String>();
			try {
				object2 = tuijian.getJSONObject(i);
				recommendUtil = new RecommendUtil();
				recommendUtil.setId(object2.getString("id"));
				recommendUtil.setTitle(object2.getString("title"));
				recommendUtil.setAmount(object2.getString("cc"));
				// cc is the item count, and app_img, app_link and type are comma-separated lists.
				// Item j takes element j of each. Example: cc "2" with app_img "a,b" gives images
				// [a, b]. Each list therefore needs at least cc elements.
				for (int j = 0; j < Integer.parseInt(object2.getString("cc")); j++) {
					images.add(object2.getString("app_img").split(",")[j]);
					links.add(object2.getString("app_link").split(",")[j]);
					types.add(object2.getString("type").split(",")[j]);
				}
				recommendUtil.setLinks(links);
				recommendUtil.setTypes(types);
				recommendUtil.setImages(images);
				recommendUtils.add(recommendUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// After every parse the carousel, the category grid and a new list adapter are all
		// rebuilt.
		mAdView.setImageResources(titles, mAdCycleViewListener);
		category();
		mainAdapter = new MainListAdapter(MainActivity.this, recommendUtils);
		mainAdapter.notifyDataSetChanged();
		mainList.setAdapter(mainAdapter);
	}
	private void category() {
		if (category.length() >= 0 && category.length() <= 24) {
			oneLayout.removeAllViews();
			twoLayout.removeAllViews();
			// Items alternate between the two rows in blocks of four. Indexes 0–3, 8–11 and 16–19
			// go to row one; 4–7, 12–15 and 20–23 go to row two. So each run of eight forms a 4x2
			// page, with pages side by side. Example: i = 9 lands in row one, second page.
			for (int i = 0; i < category.length(); i += 1) {
				item = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.main_category_item, null);
				itemLayout = (RelativeLayout) item
						.findViewById(R.id.category_item_rll);
				itemImage = (ImageView) item
						.findViewById(R.id.category_item_image);
				itemText = (TextView) item.findViewById(R.id.category_item_name);
				itemButton = (Button) item.findViewById(R.id.category_item_btn);
				itemButton.setTag(i);
				itemButton.setOnClickListener(categoryListener);
				ImageLoader.getInstance().displayImage(
						categoryUtils.get(i).getImage(), itemImage,
						Constants.IM_IMAGE_OPTIONS);
				itemText.setText(categoryUtils.get(i).getTitle());
				// The cast assumes the cell's parent in the item layout is a LinearLayout.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) itemLayout
						.getLayoutParams();
				linearParams.width = width / 4;
				linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				itemLayout.setLayoutParams(linearParams);
				((LinearLayout) itemLayout.getParent()).removeView(itemLayout);
				if(i < 4){
					oneLayout.addView(itemLayout);
				}else if (i < 8){
					twoLayout.addView(itemLayout);
				}else if (i < 12){
					oneLayout.addView(itemLayout);
				}else if (i < 16){
					twoLayout.addView(itemLayout);
				}else if (i < 20){
					oneLayout.addView(itemLayout);
				}else if (i < 24){
					twoLayout.addView(itemLayout);
				}
			}
			addCategoryPoint();
		}
	}
	private void addCategoryPoint() {
		category_point_group.removeAllViews();
		mImageView = null;
		// Sizes are converted from dp with rounding. At density 2, the 7dp dot is (int)(14 + 0.5)
		// = 14 px and the 5dp padding is 10 px. The 30 left margin is raw pixels and is not
		// scaled.
		mScale = this.getResources().getDisplayMetrics().density;
		for (int i = 0; i < 2; i++) {  
			mImageView = new ImageView(this);
			int imageParams=(int) (7 * mScale + 0.5f);
			int imagePadding=(int) (5 * mScale + 0.5f);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(imageParams,imageParams);
	        //设置每个小圆点距离左边的间距
	        params.leftMargin=30;
	        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);  
	        mImageView.setLayoutParams(params);  
	        mImageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);  
	        // The first dot starts dark, matching the scroller starting at its left edge.
	        if(i==0){
	        	mImageView.setBackgroundResource(R.drawable.button_circle_black);
	        }else{
	        	mImageView.setBackgroundResource(R.drawable.button_circle_gray);
	        }
	       
	        category_point_group.addView(mImageView);  
		}
	}
	private void scrollListener() {
		mainList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			 // Maps an adapter position to the last seen height and top of that row, recorded
			 // whenever it was the first visible row.
			 SparseArray<ItemRecod> recordSp = new SparseArray<ItemRecod>(0);
				private int							mCurrentfirstVisibleItem  = 0;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
		
				// Offsets are recorded only during a touch scroll or fling, so onScroll calls made
				// by layout leave the title bar alone.
				if(scrollState ==   AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					flag = true;
				}else if (scrollState ==   AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					flag = true;
				}
				else if (scrollState ==   AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					flag = false;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(flag){
					mCurrentfirstVisibleItem = firstVisibleItem;
					View firstView = view.getChildAt(0);
					if (null != firstView) {
						ItemRecod itemRecord = recordSp
								.get(firstVisibleItem);
						if (null == itemRecord) {
							itemRecord = new ItemRecod();
						}
						itemRecord.height = firstView.getHeight();
						itemRecord.top = firstView.getTop();
						// append replaces the value when the key already exists, so each position
						// keeps only its latest measurement.
						recordSp.append(firstVisibleItem, itemRecord);
						}
					// Past an estimated 100 px the address background becomes fully transparent
					// and the search icon turns white. At 100 or less the background alpha is set
					// to 100 and the dark icon returns.
					if(getScrollY()>100)
					{
						addressButton.getBackground().setAlpha(0);
						searchButton.setCompoundDrawables(null, null, whiteDrawable, null);
					}else
					{
						addressButton.getBackground().setAlpha(100);
						searchButton.setCompoundDrawables(null, null, blackDrawable, null);
					}
					backgroundView.setAlpha(getScrollY() / 300f);
				}
			}
			   private int getScrollY() {  
					// The offset is the sum of recorded heights of rows above the first visible
					// one (unrecorded rows count as 0), minus that row's top. Example: row 0 is
					// 400 high and row 1 is first visible with top -50, giving 400 + 50 = 450.
					int height = 0;  
					for (int i = 0; i < mCurrentfirstVisibleItem; i++) {  
						ItemRecod itemRecod = recordSp.get(i);  
						if (null != itemRecod) {  
							height += itemRecod.height;  
						}  
					}  
					ItemRecod itemRecod = recordSp.get(mCurrentfirstVisibleItem);  
					if (null == itemRecod) {  
						itemRecod = new ItemRecod();  
					}  
					return height - itemRecod.top;  
				}  
				// Height and top in pixels of one row, as measured when it was first visible.
				class ItemRecod {   
					int                            height = 0;  
					int                            top      = 0;  
				} 
		});
	}
	private void getScreen() {
		Point size = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		// The display size is in pixels.
		display.getSize(size);
		width = size.x;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdView.pushImageCycle();
		// Pairs with the update listener registered in onCreate.
		PgyUpdateManager.unregister();
	}

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			// position indexes addUtils, which lines up with the carousel URLs in titles. Types
			// with no branch below do nothing.
			String type=addUtils.get(position).getType();
			if(type.equals("1")){
				Bundle pBundle=new Bundle();
				pBundle.putString("url", addUtils.get(position).getLink());
				openActivity(RecommendWeb.class, pBundle);
			}else if(type.equals("2")){
				Bundle pBundle=new Bundle();
				pBundle.putString("storeId", addUtils.get(position).getLink());
				openActivity(ShopDetailActivity.class, pBundle);
			}else if(type.equals("3")){
				Bundle pBundle=new Bundle();
				pBundle.putString("threeId", addUtils.get(position).getLink());
				openActivity(GoodsActivity.class, pBundle);
			}else if (type.equals("5")){
				Bundle pBundle=new Bundle();
				pBundle.putString("storeId", addUtils.get(position).getLink());
				openActivity(MerchantActivity.class, pBundle);
			}else if (type.equals("6")){
				Bundle pBundle=new Bundle();
				pBundle.putString("productId", addUtils.get(position).getLink());
				openActivity(NewGoodActivity.class, pBundle);
			} 
			else if(type.equals("4")){
				// For type "4" the link is a child category id. Every category's child ids are
				// scanned, and DetailCategory starts once for each match found.
				for(int i=0;i<categoryUtils.size();i++){
					for(int j=0;j<categoryUtils.get(i).getChildId().size();j++){
						if(addUtils.get(position).getLink().equals(categoryUtils.get(i).getChildId().get(j))){
							intent = new Intent(MainActivity.this,DetailCategory.class);
							bundle = new Bundle();
							bundle.putSerializable("info", categoryUtils.get(i));
							intent.putExtras(bundle);
							intent.putExtra("l2_id", addUtils.get(position).getLink());
							intent.putExtra("mark", "list");
							startActivity(intent);
						}
					}
				}
				
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView,
					Constants.IM_MAIN_ADD);// 异步加载图片
		}
	};
	private boolean flag = false; // 避免listview在初始化的时候触发滑动事件
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_image:
				openActivity(SearchActivity.class);
				break;
			case R.id.address_btn:
				// The location picker starts with request code 0, and its result arrives in
				// onActivityResult.
				intent=new Intent(MainActivity.this, LocationSelect.class);
				startActivityForResult(intent, 0);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 0 is handled, and requestCode is not checked. The text "null" as the
		// location shows a failure toast, but it still becomes the button label.
		if (resultCode == 0) {
			addressButton.setBackground(getResources().getDrawable(R.drawable.button_shape_black));
			Drawable drawable = getResources().getDrawable(R.drawable.title_location);
			Drawable arrawDrawable = getResources().getDrawable(R.drawable.title_arraw_right);
			drawable.setBounds(0, 0, Dp2Px(MainActivity.this, 15), Dp2Px(MainActivity.this, 18));
			arrawDrawable.setBounds(0, 0, Dp2Px(MainActivity.this, 10), Dp2Px(MainActivity.this, 15));
			if(data.getExtras().getString("location").equals("null")){
				Toast.makeText(MainActivity.this, "获取定位失败", Toast.LENGTH_LONG).show();
			}
			System.out.println(data.getExtras().getString("location") + "获取到的定位");
			addressButton.setText(data.getExtras().getString("location"));
			addressButton.setCompoundDrawables(drawable, null, arrawDrawable, null);
			addressButton.getBackground().setAlpha(100);
			// Only lat and lng change here, not adCode. The new values reach the server on the
			// next mainTitle call. They are saved as lat_lng; for example, "31.2" and "121.5" give
			// "31.2_121.5".
			lat = data.getExtras().getString("lat");
			lng = data.getExtras().getString("lng");
			saveDate("location", "latLng", lat + "_" + lng);
		}
	}
 
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		super.onLocationChanged(aMapLocation);
		if (aMapLocation != null) {
			lat = aMapLocation.getLatitude() + "";
			lng = aMapLocation.getLongitude() + "";
			// The area code and point-of-interest name come from the fix. The name becomes the
			// address button label.
			adCode = aMapLocation.getAdCode();
			city = aMapLocation.getPoiName();
			addressButton.setBackground(getResources().getDrawable(R.drawable.button_shape_black));
			Drawable drawable = getResources().getDrawable(R.drawable.title_location);
			Drawable arrawDrawable = getResources().getDrawable(R.drawable.title_arraw_right);
			drawable.setBounds(0, 0, Dp2Px(MainActivity.this, 15), Dp2Px(MainActivity.this, 18));
			arrawDrawable.setBounds(0, 0, Dp2Px(MainActivity.this, 10), Dp2Px(MainActivity.this, 15));
			// An empty name is treated as a failed fix: a dialog offers to open this app's
			// settings page, and the empty name is still set as the label.
			if (city.length() <= 0) {
				builder = new AlertDialog.Builder(this);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						getAppDetailSettingIntent(MainActivity.this);
					}
					 
				});
				builder.setTitle("提示");
				builder.setMessage("定位失败，请到权限里允许获取位置信息");
				builder.create().show();
			}
			addressButton.setText(city);
			addressButton.setCompoundDrawables(drawable, null, arrawDrawable, null);
			addressButton.getBackground().setAlpha(100);
			saveDate("location", "latLng", lat + "_" + lng);
		}
	}
	/**
	 * Dialog builder for the location-failure prompt, created anew on each empty fix.
	 */
	AlertDialog.Builder builder;
	private void getAppDetailSettingIntent(Context context){
        Intent intent = new Intent();
        // NEW_TASK is set so the settings screen can be started from the passed context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On newer platforms the standard app-details settings action is used, with this package
        // as the data URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO){
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }
	// 点击into 跳转规则
	public void recommendClick(int titlePosition, int goodsPosition) {
		// titlePosition picks the recommendation group and goodsPosition picks the item within
		// that group's parallel types and links lists. The type decides which screen opens and
		// what extra the link is passed as.
		String type = recommendUtils.get(titlePosition).getTypes().get(goodsPosition);
		if (type.equals("1")) {
			Bundle pBundle=new Bundle();
			pBundle.putString("url", recommendUtils.get(titlePosition).getLinks().get(goodsPosition));
			openActivity(RecommendWeb.class, pBundle);
		} else if (type.equals("2")) {
			Bundle pBundle=new Bundle();
			pBundle.putString("storeId", recommendUtils.get(titlePosition).getLinks().get(goodsPosition));
			openActivity(ShopDetailActivity.class, pBundle);
		} else if (type.equals("3")) {
			Bundle pBundle=new Bundle();
			pBundle.putString("threeId", recommendUtils.get(titlePosition)
					.getLinks().get(goodsPosition));
			openActivity(GoodsActivity.class, pBundle);
		}else if (type.equals("5")) {
			// Type "5" builds its Intent directly instead of going through openActivity; the link
			// is passed as storeId either way.
			Intent intent = new Intent(this,MerchantActivity.class);
			intent.putExtra("storeId", recommendUtils.get(titlePosition)
					.getLinks().get(goodsPosition));
			startActivity(intent);
		} else if (type.equals("6")){
			Bundle pBundle=new Bundle();
			pBundle.putString("productId", recommendUtils.get(titlePosition).getLinks().get(goodsPosition));
			openActivity(NewGoodActivity.class, pBundle);
		}
		else if (type.equals("4")) {
			for(int i=0;i<categoryUtils.size();i++){
				for(int j=0;j<categoryUtils.get(i).getChildId().size();j++){
					if(recommendUtils.get(titlePosition).getLinks().get(goodsPosition).equals(categoryUtils.get(i).getChildId().get(j))){
						intent = new Intent(this,DetailCategory.class);
						bundle = new Bundle();
						bundle.putSerializable("info", categoryUtils.get(i));
						intent.putExtras(bundle);
						intent.putExtra("l2_id", recommendUtils.get(titlePosition).getLinks().get(goodsPosition));
						// This recomputes the index of the first child whose id equals the link
						// and passes it as the "location" string. Example: child ids [a, b, c]
						// with link b give "1".
						int position=0;
						for(int m=0;m<categoryUtils.get(i).getChildId().size();m++){
							if(recommendUtils.get(titlePosition).getLinks().get(goodsPosition).equals(categoryUtils.get(i).getChildId().get(m))){
								position=m;
								break;
							}
						}
						intent.putExtra("mark", "list");
						intent.putExtra("location", position + "");
						startActivity(intent);
					}
				}
			}
		}
	}
	View.OnClickListener categoryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the grid index set in category(), so it indexes categoryUtils.
			int tag = Integer.parseInt(String.valueOf(v.getTag()));
			if (categoryUtils.get(tag).getType().equals("3")) {
				intent = new Intent(MainActivity.this, ShopSpeedyList.class);
				bundle = new Bundle();
				bundle.putSerializable("info", categoryUtils.get(tag));
				intent.putExtras(bundle);
				intent.putExtra("title", categoryUtils.get(tag).getTitle());
				intent.putExtra("mark", "main");
				intent.putExtra("location", "0");
				startActivity(intent);
			} else if (categoryUtils.get(tag).getType().equals("1")) {
				intent = new Intent(MainActivity.this, DetailCategory.class);
				bundle = new Bundle();
				bundle.putSerializable("info", categoryUtils.get(tag));
				intent.putExtras(bundle);
				// Type "1" opens the first child category, so the category needs at least one
				// child or get(0) throws.
				intent.putExtra("l2_id", categoryUtils.get(tag).getChildId().get(0));
				intent.putExtra("mark", "main");
				startActivity(intent);
			} else if (categoryUtils.get(tag).getType().equals("5")) {
				intent = new Intent(MainActivity.this, New_ShopListActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("info", categoryUtils.get(tag));
				intent.putExtras(bundle);
				intent.putExtra("title", categoryUtils.get(tag).getTitle());
				intent.putExtra("mark", "main");
				startActivity(intent);
			} else {
				intent = new Intent(MainActivity.this, ShopListActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("info", categoryUtils.get(tag));
				intent.putExtras(bundle);
				intent.putExtra("title", categoryUtils.get(tag).getTitle());
				intent.putExtra("mark", "main");
				startActivity(intent);
			}
		}
	};
	/**
	 * Static flags shared by every instance. isExit marks a pending second back press, and hasTask
	 * prevents posting the reset more than once.
	 */
	private static Boolean isExit = false;  
    private static Boolean hasTask = false;  
    Timer tExit = new Timer();  
    /**
     * Posted to myHandler as a Runnable; it reopens the exit window two seconds after the first
     * back press.
     */
    TimerTask task = new TimerTask() {  
        @Override  
        public void run() {  
            isExit = false; // 取消退出  
            hasTask = false;
        }  
    };  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	 
	    // The first back press shows a prompt and arms the exit. A second press before the reset
	    // finishes the activity and ends the process.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	        if (!isExit) {  
	            isExit = true; // 准备退出  
	            DisPlay("再按一次退出程序");  
	            if (!hasTask) {  
	                hasTask = true;
	                myHandler.postDelayed(task, 2000);
	            }  
	 
	        } else {  
	            finish();  
	            System.exit(0);  
	        }  
	    }  
	    // Returns true for every key code, so keys other than back are consumed here too.
	    return true;  
	}  
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stops the list's parent from intercepting the rest of this touch sequence. Returning
		// false lets normal touch handling continue.
		mainList.getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}
	
}
