/*
 * Shows the goods of one top-level category, taken from the "info" extra, filtered by a
 * second-level id, a third-level id and a sort order, and loaded in pages. Start-up runs onCreate,
 * findViewById, init and then second(), which requests the second-level entries. secondJson fills
 * the grid and, when any entries came back, makes the first entry's id threeId and calls three()
 * to load the goods. The category popup, the sort popup and grid taps through gridClick change
 * secondId, threeId or type and reload page 1 through threeCategory, which replaces the list. The
 * footer button moves on through three2 and threeCategory2, whose threeJson2 appends to the list
 * instead. The "mark" extra ("main", "personal" or anything else) decides the starting secondId,
 * the first category label, the sort options and the "point" request flag.
 */
package com.evritec.mall.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.CategoryLeftAdapter;
import com.evritec.mall.adapter.CategoryRightAdapter;
import com.evritec.mall.adapter.ClassifyGridAdapter;
import com.evritec.mall.adapter.ClassifyListAdapter;
import com.evritec.mall.adapter.PopListAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.util.CategoryUtil;
import com.evritec.mall.util.SecondCategoryUtil;
import com.evritec.mall.util.ThreeCategoryUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三级联动商品详情
 * 
 */
public class DetailCategory extends BaseActivity {

	/**
	 * Page number sent with each goods request, starting at 1. threeCategory resets it to 1, and
	 * the load-more footer increments it before threeCategory2 runs.
	 */
	private int pageNum = 1;

	// listView
	private ListView classifyList;
	// 适配器
	private ClassifyListAdapter listAdapter;
	// 缓存数据
	private JSONArray array;
	/**
	 * Second-level entries parsed by secondJson. The grid adapter is given this same list, and
	 * secondJson clears and refills it on each response.
	 */
	private ArrayList<SecondCategoryUtil> secondUtils = new ArrayList<SecondCategoryUtil>();
	/**
	 * Goods shown in the list. ClassifyListAdapter holds this same instance, so threeJson and
	 * threeJson2 change it in place and then notify. itemClick indexes it by row position.
	 */
	private ArrayList<ThreeCategoryUtil> threeUtils = new ArrayList<ThreeCategoryUtil>();

	/**
	 * Filled only by getScreen, with one button per category label; each button carries its
	 * category id as its tag.
	 */
	private ArrayList<Button> buttons = new ArrayList<Button>();
	// title标题
	private TextView titleText;
	// 错误信息
	private String error;
	/**
	 * Result code of the last response. Only 0 leads to parsing "data"; any other value shows the
	 * "error" text.
	 */
	private int code;
	// 筛选的导航按钮
	private RadioButton categoryButton, sortButton;
	// 分类导航
	private CategoryUtil categoryUtil;
	/**
	 * Scratch objects that the parsing loops reuse, one per JSON element.
	 */
	private SecondCategoryUtil secondUtil;
	private ThreeCategoryUtil threeUtil;
	// 分类名称，id
	/**
	 * @param secondId
	 *            二级分类id
	 * @param threeId
	 *            三级分类id
	 * @param type
	 *            筛选类型
	 */
	private String secondId, threeId, type;

	/**
	 * loadView is the list footer that holds loadButton. titleView keeps only the item that
	 * getScreen inflated last.
	 */
	private View titleView, loadView;
	// 分类的名字
	private ArrayList<String> categorys = new ArrayList<String>();
	/**
	 * Runs parallel to categorys in getScreen. After both get a leading entry, the same index
	 * gives a label and its id.
	 */
	private ArrayList<String> categoryIds = new ArrayList<String>();
	// popupWindow
	private PopupWindow popupWindow, categoryWindow;
	/**
	 * Shown in place of classifyList whenever the goods list is empty.
	 */
	private LinearLayout noLayout;
	// 弹窗显示的内容
	private PopListAdapter popListAdapter;
	// 弹窗列表adapter
	private CategoryRightAdapter rightAdapter;
	private CategoryLeftAdapter leftAdapter;
	/**
	 * Arrow icon. init sizes it to 11 by 14 dp.
	 */
	private Drawable drawable;
	// 屏幕分辨率
	private int width;
	/**
	 * Replaced each time second, three or three2 runs. The popup listeners use it for their
	 * network checks, so they rely on second() having run during init.
	 */
	private Connection connection;
	/**
	 * Holds the most recent dialog. Each request's onFinish dismisses whatever dialog this field
	 * refers to at that moment.
	 */
	private CustomProgressDialog progressDialog;

	// 加载更多
	private Button loadButton;

	// 九宫格显示
	private ClassifyGridAdapter gridAdapter;

	/**
	 * Set when the "more" button expands the grid. secondJson clears it.
	 */
	private boolean click = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before findViewById looks up its views.
		setContentView(R.layout.detail_classify);
		findViewById();
	}

	@Override
	protected void findViewById() {
		noLayout = (LinearLayout) findViewById(R.id.no_goods_lly);
		// title
		titleText = (TextView) findViewById(R.id.classify_title);
		// listView
		classifyList = (ListView) findViewById(R.id.classify_list);
		// 脚步
		loadView = LayoutInflater.from(this).inflate(R.layout.load_more_foot,
				null);
		loadButton = (Button) loadView.findViewById(R.id.load_more_foot);
		// 筛选，更多分类
		categoryButton = (RadioButton) findViewById(R.id.good_list_category);
		sortButton = (RadioButton) findViewById(R.id.good_list_sort);
		categoryButton.setOnClickListener(clickListener);
		sortButton.setOnClickListener(clickListener);
		loadButton.setOnClickListener(clickListener);
		findViewById(R.id.classify_more).setOnClickListener(clickListener);
		// The footer is added before init sets the adapter, so it is present on platform versions
		// that only accept footers added before setAdapter.
		classifyList.addFooterView(loadView);
		// Runs last because init writes to the views looked up above.
		init();
	}

	private void init() {
		// In "main" mode the list starts from every second-level category. In other modes it
		// starts from the l2_id extra. Lines further down assign the same values again.
		if (bundle("mark").equals("main")) {
			secondId = "all";
		} else {
			secondId = bundle("l2_id");
		}
		categoryUtil = (CategoryUtil) getIntent()
				.getSerializableExtra("info");
		// categoryUtil supplies the title, the category names, the child ids, the nested detail
		// ids and the top-level id used by every request.
		titleText.setText(categoryUtil.getTitle());
		categorys = categoryUtil.getCategory();
		if (!bundle("mark").equals("personal")) {
			// Outside "personal" mode, an extra first entry is inserted at index 0. From then on
			// every category index is shifted by one, which is why the non-personal branch below
			// reads the index of secondId + 1 and the personal branch reads location + 0.
			categorys.add(0, "分类");
		}
		if (bundle("mark").equals("main")) {
			secondId = "all";
			// In "main" mode the button shows the first label of the category list.
			categoryButton.setText(categoryUtil.getCategory().get(0));
		} else {
			if (bundle("mark").equals("personal")) {
				secondId = bundle("l2_id");
				categoryButton.setText(categorys.get(0
						+ Integer.parseInt(bundle("location"))));
			} else {
				secondId = bundle("l2_id");
				// Example: with child ids [a, b, c] and l2_id b, indexOf gives 1, so the label is
				// categorys.get(2). An id that is not found gives -1, which selects
				// categorys.get(0), the inserted entry.
				categoryButton.setText(categorys.get(1
						+ categoryUtil.getChildId().indexOf(secondId)));
			}
		}
		// "personal" mode offers only the heading row. Other modes add four sort choices, and a
		// choice's index in text becomes type.
		if (bundle("mark").equals("personal")) {
			text.add("筛选");
		} else {
			text.add("筛选");
			text.add("销量最高");
			text.add("评价最高");
			text.add("价格最高");
			text.add("价格最低");
		}
		// Both popups are built only now, because their adapters take text and categorys, which
		// are filled above.
		filterPopWindow();
		categoryPopWindow();
		listAdapter = new ClassifyListAdapter(this, threeUtils);
		classifyList.setAdapter(listAdapter);
		drawable = getResources().getDrawable(R.drawable.arrow);
		drawable.setBounds(0, 0, Dp2Px(this, 11), Dp2Px(this, 14));
		loadButton.setText("点击加载更多");
		// Starts the request chain. Its result in turn triggers the first goods request.
		second();
	}

	/**
	 * Labels of the sort popup, in the order that defines the orderby values 0, 1, 2 and so on.
	 */
	ArrayList<String> text = new ArrayList<String>();

	/**
	 * Builds the category popup. Its left list holds the second-level names, and its right list
	 * shows the third-level entries of the selected left row.
	 */
	private void categoryPopWindow() {
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.category_popwindow, null);
		// 实例化popupWindow
		categoryWindow = new PopupWindow(findViewById(R.id.category_lay),
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// popupWindow显示的内容
		categoryWindow.setContentView(contentView);
		// 显示的内容布局
		ListView listView = (ListView) contentView
				.findViewById(R.id.category_listView_left);
		ListView rightList = (ListView) contentView
				.findViewById(R.id.category_listView_right);
		// 加载列表
		leftAdapter = new CategoryLeftAdapter(this, categorys);
		leftAdapter.notifyDataSetChanged();
		listView.setAdapter(leftAdapter);
		rightAdapter = new CategoryRightAdapter(this, categoryUtil);
		rightAdapter.notifyDataSetChanged();
		rightList.setAdapter(rightAdapter);
		// popupWindow获得焦点，不然无法失去焦点
		categoryWindow.setFocusable(true);
		// Black backdrop at alpha 150 of 255, which dims the page behind the popup.
		ColorDrawable dw = new ColorDrawable(Color.argb(150, 0, 0, 0));
		categoryWindow.setBackgroundDrawable(dw);
		// 点击外部关闭窗口
		categoryWindow.setOutsideTouchable(true);
		categoryWindow.update();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Needs the connection created by second() during init.
				if (connection.isNetworkAvailable(DetailCategory.this)) {
					// Row 0 is the inserted first entry and selects "all" at both levels. Row n
					// maps to getChildId().get(n - 1).
					if (position == 0) {
						threeId = "all";
						secondId = "all";
						categoryWindow.dismiss();
						threeCategory();
					} else {
						secondId = categoryUtil.getChildId().get(
								position - 1);
						threeId = "all";
					}
					// A row other than 0 only updates state here: the window stays open and
					// nothing loads until a right-list row is tapped.
					categoryButton.setText(categorys.get(position));
					leftAdapter.setSelectedPosition(position);
					// Stores the left row in the adapter so that the right list can show that
					// row's entries and its listener can read the row back through
					// getDataPosition.
					rightAdapter.setDataPosition(position);
					// Each new left row starts with the right list's "all" row selected.
					rightAdapter.setSelectedPosition(0);
				} else {
					DisPlay("网络加载失败");
				}
			}
		});
		rightList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 means all third-level entries. Otherwise, left row d and right row p map
				// to getDetailsId().get(d - 1).get(p - 1); for example, left row 2 and right row 3
				// read get(1).get(2).
				rightAdapter.setSelectedPosition(position);
				if (position == 0) {
					threeId = "all";
				} else {
					threeId = categoryUtil.getDetailsId()
							.get(rightAdapter.getDataPosition() - 1)
							.get(position - 1);
				}
				categoryWindow.dismiss();
				threeCategory();
			}
		});
	}

	/**
	 * Builds the sort popup from text, in the same way as the category popup.
	 */
	private void filterPopWindow() {
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.filter_popwindow, null);
		// 实例化popupWindow
		popupWindow = new PopupWindow(findViewById(R.id.main_layout),
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// popupWindow显示的内容
		popupWindow.setContentView(contentView);
		// 显示的内容布局
		ListView listView = (ListView) contentView
				.findViewById(R.id.filter_listView);
		// 加载列表
		popListAdapter = new PopListAdapter(this, text);
		popListAdapter.notifyDataSetChanged();
		listView.setAdapter(popListAdapter);
		// popupWindow获得焦点，不然无法失去焦点
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.argb(150, 0, 0, 0));
		popupWindow.setBackgroundDrawable(dw);
		// 点击外部关闭窗口
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (connection.isNetworkAvailable(DetailCategory.this)) {
					popupWindow.dismiss();
					sortButton.setText(text.get(position));
					// Example: picking "价格最高" at position 3 sends orderby "3". Until a choice is
					// made, type has not been assigned.
					type = position + "";
					// Reloads from page 1. No dialog is created on this path.
					threeCategory();
				} else {
					DisPlay("网络加载失败");
				}
			}
		});
	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.classify_search_image:
				openActivity(SearchActivity.class);
				break;
			case R.id.good_list_category:
				// The guard keeps an open popup from being shown again. The loop highlights the
				// left row whose label matches the button text, comparing against
				// categoryUtil.getCategory().
				if (!categoryWindow.isShowing()) {
					categoryWindow.showAsDropDown(findViewById(R.id.good_list_view));
					for (int i = 0; i < categoryUtil.getCategory().size(); i++) {
						if (categoryButton.getText().toString()
								.equals(categoryUtil.getCategory().get(i))) {
							leftAdapter.setSelectedPosition(i);
						}
					}

				}
				break;
			case R.id.good_list_sort:
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(findViewById(R.id.good_list_view));
					// Highlights the sort row whose label matches sortButton's current text.
					for (int i = 0; i < text.size(); i++) {
						if (sortButton.getText().toString()
								.equals(text.get(i))) {
							popListAdapter.setSelectedPosition(i);
						}
					}
				}
				break;
			case R.id.load_more_foot:
				// The increment comes first so that three2 fetches the next page; threeCategory2
				// keeps pageNum as it is.
				pageNum++;
				three2();
				break;
			case R.id.classify_more:
				click = true;
				// gridAdapter exists only after secondJson has run, and the button hides itself
				// once the grid is expanded.
				gridAdapter.display();
				v.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * 头标题监听事件
	 * 
	 * @param v
	 */
	public void categoryBack(View v) {
		finish();
	}

	public void categorySearch(View v) {
		openActivity(SearchActivity.class);
	}

	/**
	 * Records the screen width, then builds one title button per category after putting "全部" and
	 * "all" at the head of the label and id lists. It colours the current category's button dark
	 * red: the first button in "main" mode, otherwise every button whose id equals l2_id.
	 */
	private void getScreen() {
		Point size = new Point();
		Display display = getWindowManager().getDefaultDisplay();
		display.getSize(size);
		width = size.x;
		categorys = categoryUtil.getCategory();
		categoryIds = categoryUtil.getChildId();
		categorys.add(0, "全部");
		categoryIds.add(0, "all");
		for (int i = 0; i < categorys.size(); i++) {
			titleView = LayoutInflater.from(this).inflate(
					R.layout.classify_title_item, null);
			Button titleButton = (Button) titleView
					.findViewById(R.id.title_item);
			titleButton.setText(categorys.get(i));
			titleButton.setTag(categoryIds.get(i));
			titleButton.setOnClickListener(clickListener);
			buttons.add(titleButton);
		}
		for (int i = 0; i < buttons.size(); i++) {
			if (bundle("mark").equals("main")) {
				// In "main" mode only the leading "全部" button is coloured, and the loop stops
				// after its first pass.
				buttons.get(0).setTextColor(Color.rgb(164, 40, 40));
				break;
			} else {
				if (bundle("l2_id").equals(categoryIds.get(i))) {
					buttons.get(i).setTextColor(Color.rgb(164, 40, 40));
				}
			}
		}
	}

	/**
	 * 九宫格点击
	 * 
	 * @param id
	 */
	public void gridClick(String id) {
		// A grid tap selects a third-level id and reloads page 1 with a progress dialog.
		threeId = id;
		pageNum = 1;
		three();
	}

	/**
	 * second, three and three2 follow the same pattern: a fresh Connection, then a dialog and a
	 * request when the network is up, otherwise the "网络加载失败" message.
	 */
	private void second() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			secondCategory();
		} else {
			DisPlay("网络加载失败");
		}
	}

	private void three() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			threeCategory();
		} else {
			DisPlay("网络加载失败");
		}
	}

	private void three2() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			threeCategory2();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * 二级分类信息提取
	 */
	public void secondCategory() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SECOND_LEVEL;
		RequestParams params = new RequestParams();
		// secondId is "all" in "main" mode. The point flag is "1" only in "personal" mode.
		params.put("categoryId_L2", secondId);
		if (bundle("mark").equals("personal")) {
			params.put("point", "1");
		} else {
			params.put("point", "0");
		}
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// On code 0 the "data" array is saved to the shared field and parsed. Any
					// other code shows the server's error text.
					if (code == 0) {
						array = response.getJSONArray("data");
						secondJson();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// HTTP failures show nothing to the user; only onFinish runs afterwards and closes the
			// dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFinish() {
				// When a popup calls threeCategory directly, no new dialog is created, so this
				// field may still refer to an earlier one.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	/**
	 * 三级联动分类信息提取
	 */
	public void threeCategory() {
		// Any new filter or sort starts again from the first page.
		pageNum = 1;
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.THREE_LEVEL;
		RequestParams params = new RequestParams();
		params.put("categoryId_L3", threeId);
		params.put("categoryId_L2", secondId);
		params.put("categoryId_L1", categoryUtil.getId());
		// The page size of 20 matches the check on threeUtils.size() % 20 that enables load-more.
		params.put("limitCount", "20");
		params.put("pageNum", pageNum);
		params.put("orderby", type);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						array = response.getJSONArray("data");
						threeJson();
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
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	/**
	 * 三级联动分类信息提取（加载更多）
	 */
	public void threeCategory2() {
		// Sends the same parameters as threeCategory but keeps the current pageNum, and its result
		// is appended to the list.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.THREE_LEVEL;
		RequestParams params = new RequestParams();
		params.put("categoryId_L3", threeId);
		params.put("categoryId_L2", secondId);
		params.put("categoryId_L1", categoryUtil.getId());
		params.put("limitCount", "20");
		params.put("pageNum", pageNum);
		params.put("orderby", type);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						array = response.getJSONArray("data");
						threeJson2();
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
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	private void secondJson() {
		// Cleared first so that a reload does not keep entries from an earlier response.
		secondUtils.clear();
		for (int i = 0; i < array.length(); i++) {
			try {
				secondUtil = new SecondCategoryUtil();
				JSONObject object = (JSONObject) array.get(i);
				secondUtil.setName(object.getString("Chinese"));
				secondUtil.setId(object.getString("id"));
				secondUtils.add(secondUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		gridAdapter = new ClassifyGridAdapter(this, secondUtils);
		gridAdapter.notifyDataSetChanged();
		((GridView) findViewById(R.id.classify_gridview)).setAdapter(gridAdapter);
		// The "more" button appears only with more than four entries; for example, 5 entries show
		// it and 4 hide it.
		findViewById(R.id.classify_more).setVisibility(secondUtils.size() > 4 ? View.VISIBLE : View.GONE);
		if (secondUtils.size() != 0) {
			// The first grid entry becomes the default third-level filter for the goods request.
			threeId = secondUtils.get(0).getId();
			// three() shows a dialog of its own in place of this one
			progressDialog.dismiss();
			three();
		} else {
			// With no second-level entries, no goods request is made and the empty layout is
			// shown.
			threeUtils.clear();
			classifyList.setVisibility(View.GONE);
			noLayout.setVisibility(View.VISIBLE);
		}
		click = false;
	}

	private void threeJson() {
		// Clears the list so that this response replaces whatever was shown before.
		threeUtils.clear();
		for (int i = 0; i < array.length(); i++) {
			try {
				threeUtil = new ThreeCategoryUtil();
				JSONObject object = (JSONObject) array.get(i);
				threeUtil.setName(object.getString("good_name"));
				threeUtil.setImage(object.getString("good_listimg"));
				threeUtil.setId(object.getString("id"));
				threeUtil.setPrice(object.getString("price"));
				threeUtil.setTitle(object.getString("good_title"));
				threeUtil.setAmount(object.getString("sales_cc"));
				threeUtil.setPoint(object.getString("price_point"));
				threeUtils.add(threeUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (threeUtils.size() != 0) {
			classifyList.setVisibility(View.VISIBLE);
			noLayout.setVisibility(View.GONE);
			listAdapter.notifyDataSetChanged();
			// The row listener is set again after each load; it reads threeUtils at the moment of
			// the tap.
			itemClick();
		} else {
			classifyList.setVisibility(View.GONE);
			noLayout.setVisibility(View.VISIBLE);
		}
		// Example: a full page of 20 gives 20 % 20 = 0, so load-more stays enabled, and 13 items
		// disable it. An empty result also leaves it enabled, since 0 % 20 is 0.
		if (threeUtils.size() % 20 == 0) {
			loadButton.setText("点击加载更多");
			loadButton.setEnabled(true);
		} else {
			loadButton.setText("已无更多商品");
			loadButton.setEnabled(false);
		}
	}

	private void threeJson2() {
		// No clear here: each further page is appended after the items already shown.
		for (int i = 0; i < array.length(); i++) {
			try {
				threeUtil = new ThreeCategoryUtil();
				JSONObject object = (JSONObject) array.get(i);
				threeUtil.setName(object.getString("good_name"));
				threeUtil.setImage(object.getString("good_listimg"));
				threeUtil.setId(object.getString("id"));
				threeUtil.setPrice(object.getString("price"));
				threeUtil.setTitle(object.getString("good_title"));
				threeUtil.setAmount(object.getString("sales_cc"));
				threeUtil.setPoint(object.getString("price_point"));
				threeUtils.add(threeUtil);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (threeUtils.size() != 0) {
			classifyList.setVisibility(View.VISIBLE);
			noLayout.setVisibility(View.GONE);
			listAdapter.notifyDataSetChanged();
			itemClick();
		} else {
			classifyList.setVisibility(View.GONE);
			noLayout.setVisibility(View.VISIBLE);
		}
		// Tested on the running total. For example, 20 items plus a second page of 7 give 27, and
		// 27 % 20 = 7 disables the button.
		if (threeUtils.size() % 20 == 0) {
			loadButton.setText("点击加载更多");
			loadButton.setEnabled(true);
		} else {
			loadButton.setText("已无更多商品");
			loadButton.setEnabled(false);
		}
	}

	private Intent intent;

	/**
	 * listView点击事件
	 */
	private void itemClick() {
		classifyList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				intent = new Intent(DetailCategory.this, GoodsActivity.class);
				// Passes the tapped goods' id to GoodsActivity under the "threeId" key.
				intent.putExtra("threeId", threeUtils.get(position).getId());
				startActivity(intent);
			}
		});
	}
}
