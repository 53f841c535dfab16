/*
 * Runs an incremental search screen: each edit of the search box either sends the trimmed keyword
 * and a stored location to the server, or, when the box is empty, shows items saved in a local
 * SQLite history table. Server results are built into up to three groups (stores, goods,
 * services), each a SearchStoreUtil holding parallel lists of names, ids, kinds and type labels.
 * The shared searchStoreUtils and searchTitles lists feed the expandable list adapter, so they are
 * cleared and refilled in place rather than replaced. Tapping a child records it in history and
 * opens a screen chosen from its type label and kind. init must run before any search or history
 * load, because it opens the database and binds the adapter and footer.
 */
package com.evritec.mall.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.SearchAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.ClearEditText;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.db.DatabaseHelper;
import com.evritec.mall.util.GoodsType;
import com.evritec.mall.util.SearchStoreUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import shoppingcar.MerchantActivity;

@SuppressLint("InflateParams")
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private ClearEditText searchEdit;
	private ExpandableListView searchList;
	private Button recordButton;
	private View footView;

	/**
	 * One entry per displayed group. The adapter holds this exact list, and getHistory returns
	 * this same instance, so the reassignment in initHistory keeps the adapter's reference valid.
	 */
	private ArrayList<SearchStoreUtil> searchStoreUtils = new ArrayList<SearchStoreUtil>();
	private SearchStoreUtil searchStoreUtil;
	/**
	 * Scratch lists for building one group; each builder swaps in new list objects before filling
	 * the next group.
	 */
	private ArrayList<String> searchNames = new ArrayList<String>();
	private ArrayList<String> searchIds = new ArrayList<String>();
	private ArrayList<String> searchTypes = new ArrayList<String>();
	private ArrayList<String> searchKinds = new ArrayList<String>();
	/**
	 * Group headings, added only for non-empty groups so they line up with searchStoreUtils after
	 * empty groups are filtered out.
	 */
	private ArrayList<String> searchTitles = new ArrayList<String>();
	private String search;
	private int code;
	private String error;
	private SearchAdapter searchAdapter;
	private Intent intent;

	private Connection connection;
	private CustomProgressDialog progressDialog;
	// 历史记录数据库
	private SQLiteDatabase db = null;
	/**
	 * Filled by the last successful response; searchJson reads all three, so it may run only after
	 * onSuccess has set them.
	 */
	private JSONArray storeArray;
	private JSONArray goodsArray;
	private JSONArray serveArray;
	/**
	 * Fixed table pairing a category id with a type number; a goods click scans it to pick the
	 * target screen.
	 */
	private String typeJson = "[{\"type\":2,\"id\":59},{\"type\":1,\"id\":60},{\"type\":1,\"id\":61},{\"type\":2,\"id\":62},{\"type\":2,\"id\":63},{\"type\":3,\"id\":64},{\"type\":2,\"id\":65},{\"type\":2,\"id\":66},{\"type\":2,\"id\":68},{\"type\":2,\"id\":81},{\"type\":2,\"id\":92},{\"type\":5,\"id\":93},{\"type\":2,\"id\":117},{\"type\":2,\"id\":118},{\"type\":5,\"id\":120},{\"type\":1,\"id\":122},{\"type\":5,\"id\":123},{\"type\":4,\"id\":125}]";
	private JSONArray typeArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		try {
			// Parsed once here so every goods click scans a ready array.
			typeArray = new JSONArray(typeJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Calls the activity's own no-argument overload, which also runs init.
		findViewById();
	}

	protected void findViewById() {
		searchEdit = (ClearEditText) findViewById(R.id.search_info_edit);
		searchList = (ExpandableListView) findViewById(R.id.search_list);
		// History is loaded only from the watcher or after clearing, so the list stays empty until
		// the text changes.
		searchEdit.addTextChangedListener(textWatcher);
		// Inflated without a parent because it is attached as a list footer; this is what the
		// InflateParams suppression covers.
		footView = LayoutInflater.from(this).inflate(R.layout.search_foot_view,
				null);
		recordButton = (Button) footView.findViewById(R.id.search_foot);
		// 加载页面初始化
		init();
	}

	// 改变
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs on every edit, so each non-empty keyword starts its own asynchronous request
			// and whichever response arrives last fills the list.
			search = searchEdit.getText().toString().trim();
			if (search.length() != 0) {
				search();
			} else {
				initHistory();

			}
		}
	};

	// 获取本地类型配置文件
	public ArrayList<GoodsType> getTypeInfo() {
		// Walks parser events until END_DOCUMENT, collecting the id and type attributes of each
		// "types" start tag; on a parse or IO error it returns whatever was gathered so far.
		@SuppressWarnings("deprecation")
		XmlResourceParser xrp = this.getResources().getXml(R.raw.type);

		ArrayList<GoodsType> goodsType = new ArrayList<GoodsType>();
		try {
			while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlPullParser.START_TAG) {
					if (xrp.getName().equals("types")) {
						String id = xrp.getAttributeValue(null, "id");
						String type = xrp.getAttributeValue(null, "type");
						goodsType.add(new GoodsType(id, type));
					}
				}
				// Must advance on every event, tags or not, or the loop never reaches
				// END_DOCUMENT.
				xrp.next();
			}
			return goodsType;

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return goodsType;

	}

	private void init() {
		// 加载数据库
		DatabaseHelper database = new DatabaseHelper(this, null, null, 1);
		// addHistory and history also write through this handle.
		db = database.getReadableDatabase();

		searchAdapter = new SearchAdapter(this, searchStoreUtils, searchTitles);
		// The footer is added before setAdapter, the order older ListView versions require.
		searchList.addFooterView(footView);
		searchList.setAdapter(searchAdapter);
	}

	/**
	 * 
	 * 
	 *             void @Description: 加载历史记录
	 * 
	 */
	private void initHistory() {
		searchTitles.clear();
		searchStoreUtils.clear();
		searchStoreUtils = getHistory();
		searchTitles.add("历史记录");
		// getHistory always adds exactly one group, so index 0 exists even when the table is
		// empty; an empty table just gives zero names.
		if (searchStoreUtils.get(0).getNames().size() == 0) {
			recordButton.setText("没有历史记录");
		} else {
			recordButton.setText("清空历史记录");
			recordButton.setOnClickListener(this);
		}
		recordButton.setVisibility(View.VISIBLE);
		searchAdapter.notifyDataSetChanged();
		// Expands every group so children show without tapping the headers.
		for (int i = 0; i < searchAdapter.getGroupCount(); i++) {
			searchList.expandGroup(i);
		}
		// Re-registers the child listener, replacing any earlier one.
		itemClick();
	};

	// 返回
	public void searchBack(View view) {
		this.finish();
	}

	private void search() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			searchGoods();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * Example: 2 stores, 0 goods and 1 service give groups [stores(2), goods(0), services(1)] and
	 * titles ["店铺", "服务"]; the filter below drops the empty goods group, leaving two groups
	 * matching two titles.
	 */
	private void searchJson() {
		searchStoreUtils.clear();
		searchTitles.clear();
		// 店铺
		searchStoreUtil = new SearchStoreUtil();
		searchNames = new ArrayList<String>();
		searchIds = new ArrayList<String>();
		searchTypes = new ArrayList<String>();
		searchKinds = new ArrayList<String>();
		JSONObject obj;

		if (storeArray.length() != 0) {
			for (int i = 0; i < storeArray.length(); i++) {
				try {
					obj = storeArray.getJSONObject(i);
					searchNames.add(obj.getString("store_name"));
					searchIds.add(obj.getString("id"));
					// The store's "type" value becomes its kind; a kind of "5" changes store
					// routing on click.
					searchKinds.add(obj.getString("type"));
					searchTypes.add("店铺");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			searchStoreUtil.setNames(searchNames);
			searchStoreUtil.setIds(searchIds);
			searchStoreUtil.setKinds(searchKinds);
			searchStoreUtil.setType(searchTypes);
			searchTitles.add("店铺");
		} else {
			// An empty group only needs names set, since the filter removes any group whose name
			// list is empty.
			searchStoreUtil.setNames(searchNames);
			searchStoreUtil.setIds(searchIds);
		}
		searchStoreUtils.add(searchStoreUtil);
		searchNames = new ArrayList<String>();
		searchIds = new ArrayList<String>();
		searchTypes = new ArrayList<String>();
		searchKinds = new ArrayList<String>();
		// 商品
		searchStoreUtil = new SearchStoreUtil();
		if (goodsArray.length() != 0) {
			for (int i = 0; i < goodsArray.length(); i++) {
				try {
					obj = goodsArray.getJSONObject(i);
					searchNames.add(obj.getString("good_name"));
					searchIds.add(obj.getString("id"));
					// Goods kind is the "mid" value, later compared with typeArray ids followed by
					// a comma.
					searchKinds.add(obj.getString("mid"));
					searchTypes.add("商品");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			searchStoreUtil.setNames(searchNames);
			searchStoreUtil.setIds(searchIds);
			searchStoreUtil.setKinds(searchKinds);
			searchStoreUtil.setType(searchTypes);
			searchTitles.add("商品");
		} else {
			searchStoreUtil.setNames(searchNames);
			searchStoreUtil.setIds(searchIds);
		}
		searchStoreUtils.add(searchStoreUtil);

		searchNames = new ArrayList<String>();
		searchIds = new ArrayList<String>();
		searchTypes = new ArrayList<String>();
		searchStoreUtil = new SearchStoreUtil();
		// 服务
		if (serveArray.length() != 0) {
			for (int i = 0; i < serveArray.length(); i++) {
				try {
					obj = serveArray.getJSONObject(i);
					searchNames.add(obj.getString("good_name"));
					searchIds.add(obj.getString("id"));
					searchTypes.add("服务");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			searchStoreUtil.setNames(searchNames);
			searchStoreUtil.setIds(searchIds);
			// Services reuse their type labels as kinds so every group has a kinds list.
			searchStoreUtil.setKinds(searchTypes);
			searchStoreUtil.setType(searchTypes);
			searchTitles.add("服务");
		} else {
			searchStoreUtil.setIds(searchIds);
			searchStoreUtil.setNames(searchNames);
		}
		searchStoreUtils.add(searchStoreUtil);
		// 把没有数据的筛选掉
		for (int i = searchStoreUtils.size() - 1; i >= 0; i--) {
			if (searchStoreUtils.get(i).getNames().size() == 0) {
				searchStoreUtils.remove(i);
			}
		}
		// 隐藏清除历史记录
		recordButton.setVisibility(View.GONE);
		searchAdapter.notifyDataSetChanged();
		for (int i = 0; i < searchAdapter.getGroupCount(); i++) {
			searchList.expandGroup(i);
		}
		itemClick();
	}

	/**
	 * The listener indexes searchStoreUtils by group and child position, so group order there must
	 * match the adapter's. Goods route through typeArray, stores by kind and name, and everything
	 * else to ServeActivity.
	 */
	private void itemClick() {
		searchList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// 点击第几条
				Log.e(searchStoreUtils.get(groupPosition).getIds()
						.get(childPosition)
						+ searchStoreUtils.get(groupPosition).getNames()
								.get(childPosition)
						+ searchStoreUtils.get(groupPosition).getKinds()
								.get(childPosition)
						+ searchStoreUtils.get(groupPosition).getType()
								.get(childPosition));
				// Saved before navigating; addHistory keys rows by pid alone and skips ids already
				// stored.
				addHistory(searchStoreUtils.get(groupPosition).getIds().get(childPosition),
						searchStoreUtils.get(groupPosition).getNames().get(childPosition),
						searchStoreUtils.get(groupPosition).getType().get(childPosition),
						searchStoreUtils.get(groupPosition).getKinds().get(childPosition));
				if (searchStoreUtils.get(groupPosition).getType()
						.get(childPosition).equals("商品")) {
					// No break: each entry whose id plus a comma equals the kind opens a screen,
					// e.g. entry id 59 matches kind "59,"; if none match, nothing opens.
					for (int i = 0; i < typeArray.length(); i++) {
						try {
							if ((typeArray.getJSONObject(i).getString("id") + ",")
									.equals(searchStoreUtils
											.get(groupPosition).getKinds()
											.get(childPosition).toString())) {
								if (typeArray.getJSONObject(i).getString("type")
										.equals("5")) {
									intent = new Intent(SearchActivity.this,
											NewGoodActivity.class);
									intent.putExtra("productId",
											searchStoreUtils.get(groupPosition)
													.getIds().get(childPosition));
									intent.putExtra("classStyle", "searchClass");
									startActivity(intent);
								} else {
									intent = new Intent(SearchActivity.this,
											GoodsActivity.class);
									intent.putExtra("threeId",
											searchStoreUtils.get(groupPosition)
													.getIds().get(childPosition));
									startActivity(intent);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if (searchStoreUtils.get(groupPosition).getType()
						.get(childPosition).equals("店铺")) {
					// Stores of kind "5" are split further by name.
					if (searchStoreUtils.get(groupPosition).getKinds()
							.get(childPosition).equals("5")) {
						if (searchStoreUtils.get(groupPosition).getNames()
								.get(childPosition).equals("积分商品")) {
							intent = new Intent(SearchActivity.this,
									ShopDetailActivity.class);
							intent.putExtra("storeId",
									searchStoreUtils.get(groupPosition)
											.getIds().get(childPosition));
							startActivity(intent);
						} else {
							intent = new Intent(SearchActivity.this,
									MerchantActivity.class);
							intent.putExtra("storeId",
									searchStoreUtils.get(groupPosition)
											.getIds().get(childPosition));
							startActivity(intent);
						}
					} else {
						intent = new Intent(SearchActivity.this,
								ShopDetailActivity.class);
						intent.putExtra("storeId", searchStoreUtils
								.get(groupPosition).getIds().get(childPosition));
						startActivity(intent);
					}
				} else {
					intent = new Intent(SearchActivity.this,
							ServeActivity.class);
					intent.putExtra("threeId", searchStoreUtils
							.get(groupPosition).getIds().get(childPosition));
					startActivity(intent);
				}
				// Returning false reports the click as not consumed.
				return false;
			}
		});
	}

	/**
	 * Reads the stored location as "x_y" and splits it on the underscore, e.g. "30.5_114.3" gives
	 * x=30.5 and y=114.3; a value without an underscore makes index 1 out of range.
	 */
	public void searchGoods() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.SEARCH;
		RequestParams params = new RequestParams();
		params.put("x", getDate("location", "latLng").split("_")[0]);
		params.put("y", getDate("location", "latLng").split("_")[1]);
		params.put("keyWord", search);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject result) {
				JSONObject data;

				try {
					// A missing "error" key throws before the code check, so the catch below skips
					// the update even for code 0.
					error = result.getString("error");
					code = result.getInt("code");
					// Only code 0 carries data; any other code shows the server's message and
					// leaves the list unchanged.
					if (code == 0) {
						data = result.getJSONObject("data");
						storeArray = data.getJSONArray("storeData");
						goodsArray = data.getJSONArray("goodsData");
						serveArray = data.getJSONArray("fuwuData");
						searchJson();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Failures show nothing and leave the previous list in place.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

			}

			@Override
			public void onFinish() {
				// Guarded because the dialog may never have been created.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});

	}

	/**
	 * 
	 * 
	 *             void @Description: 插入历史数据
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	private void addHistory(String pid, String pname, String ptype, String pkind) {
		// Uses a bound parameter for pid and inserts only when no row with that pid exists, so
		// repeated taps add one row.
		String sql1;
		String[] whereArr = new String[1];
		whereArr[0] = pid;
		sql1 = "select * from history where pid=?";
		Cursor c = db.rawQuery(sql1, whereArr);
		if (!c.moveToFirst()) {
			String sql2 = "insert into history(pid,pname,ptype,pkind) values (?,?,?,?)";
			db.execSQL(sql2, new Object[] { pid, pname, ptype, pkind });
		}
		// Closed on both paths, whether or not a row was inserted.
		c.close();

	}

	/**
	 * Clears the shared list, reads every row into one group in query order, and returns that same
	 * list object.
	 */
	private ArrayList<SearchStoreUtil> getHistory() {
		searchStoreUtils.clear();
		String[] whereArr = new String[1];
		whereArr[0] = "1";
		// The "or 1=1" term is true for every row, so the bound "1" does not restrict the result.
		String sql1 = "select * from history where pid=? or 1=1 ";
		Cursor c = db.rawQuery(sql1, whereArr);
		searchNames = new ArrayList<String>();
		searchIds = new ArrayList<String>();
		searchTypes = new ArrayList<String>();
		searchKinds = new ArrayList<String>();
		String pid, pname, ptype, pkind;
		searchStoreUtil = new SearchStoreUtil();
		while (c.moveToNext()) {
			pid = c.getString(c.getColumnIndex("pid"));
			pname = c.getString(c.getColumnIndex("pname"));
			ptype = c.getString(c.getColumnIndex("ptype"));
			pkind = c.getString(c.getColumnIndex("pkind"));

			searchIds.add(pid);
			searchNames.add(pname);
			searchTypes.add(ptype);
			searchKinds.add(pkind);
		}
		searchStoreUtil.setIds(searchIds);
		searchStoreUtil.setNames(searchNames);
		searchStoreUtil.setKinds(searchKinds);
		searchStoreUtil.setType(searchTypes);
		searchStoreUtils.add(searchStoreUtil);
		c.close();
		return searchStoreUtils;
	}

	/**
	 * 
	 * 
	 *             void @Description: 清空历史数据
	 * 
	 */
	private void history() {
		// Deletes every row, then reloads, which shows the no-history label.
		String sql = "delete from history";
		db.execSQL(sql);
		initHistory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the footer button registers this activity as its click listener.
		case R.id.search_foot:
			history();
			break;
		default:
			break;
		}
	}

}
