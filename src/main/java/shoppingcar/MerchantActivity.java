/*
 * Fetches one store's info and goods from Urls.STORE_INFO, groups the goods by category into the
 * aligned goods and categories lists, and keeps an on-screen cart in shopCarDatas that mirrors the
 * NewDatabaseHelper rows selected by shop name. Cart edits come by two paths: the +/- buttons in
 * GoodsAdapter through change, and ShopAdapter's counter through the ShopToDetailListener
 * callbacks. Every path writes to the database and ends in refresh, which redraws both lists,
 * recomputes totals in setPrise and sets result 4. The cart is reread after the store loads and on
 * each onRestart, and the static instance lets another screen close this one.
 */
package shoppingcar;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.mall.R;
import com.evritec.mall.base.Connection;
import com.evritec.mall.custom.CustomProgressDialog;
import com.evritec.mall.db.NewDatabaseHelper;
import com.evritec.mall.http.Urls;
import com.evritec.mall.image.Constants;
import com.evritec.mall.ui.InputLoginActivity;
import com.evritec.mall.ui.NewGoodActivity;
import com.evritec.mall.ui.SubmitOrder;
import com.evritec.mall.util.SpecificationModel;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norsavan.shoppingcart.shoppingcartdemo.adapter.ShopAdapter;
import com.norsavan.shoppingcart.shoppingcartdemo.assistant.ShopToDetailListener;
import com.norsavan.shoppingcart.shoppingcartdemo.fragment.BusinessCommentListFragment;
import com.norsavan.shoppingcart.shoppingcartdemo.fragment.BusinessFragment;
import com.norsavan.shoppingcart.shoppingcartdemo.mode.ShopProduct;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖店铺页：按分类的商品列表 + 外卖购物车（NewDatabaseHelper），评价与商家信息两个 Fragment。
 * 读 extra "storeId"（New_ShopListActivity 另带 "prouct_name"、"img_url"、"isOpen"）。
 */
public class MerchantActivity extends FragmentActivity implements View.OnClickListener, ShopToDetailListener {

	/** NewOrderDetail 下单完成后用它关闭本页 */
	public static MerchantActivity instance = null;

	private String storeId;
	/**
	 * Key used to read and clear this store's cart rows, so it must be set from the response
	 * before the cart is loaded.
	 */
	private String shopName = "";
	private String lat = "", lng = "";
	/** true 表示已打烊（与 NewGoodActivity 的 isOpen 相同） */
	private boolean closed;
	/**
	 * All three come from the store response and are 0 when missing or not numeric; with
	 * qisongPrice at 0, any non-empty cart can be settled.
	 */
	private double orderPrice, qisongPrice, qisongKm;
	private double mealsfee;

	private TextView nameText, announcementText, shoppingNum, shoppingPrise, tishi, settlement, dayang, defaultText;
	private ImageView picImage;
	private View goodsLay, fragmentLay, cartLayout, bgLayout;
	private ListView goodsList;
	private GoodsAdapter goodsAdapter;
	private ShopAdapter shopAdapter;
	private ArrayList<ShopProduct> goods = new ArrayList<ShopProduct>();
	/** 每个商品的分类名，与 goods 一一对应 */
	private ArrayList<String> categories = new ArrayList<String>();
	/**
	 * The same list object ShopAdapter reads, so it is cleared and refilled in place and never
	 * reassigned.
	 */
	private List<ShopProduct> shopCarDatas = new ArrayList<ShopProduct>();
	private NewDatabaseHelper databaseHelper;
	private SQLiteDatabase db;
	private Fragment commentFragment, businessFragment;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant);
		instance = this;
		storeId = getIntent().getStringExtra("storeId");
		databaseHelper = new NewDatabaseHelper(this);
		db = databaseHelper.getReadableDatabase();
		init();
		// New_ShopListActivity 传来的店名、图片、营业状态（"0" 营业），加载完成前先显示
		if (getIntent().getStringExtra("prouct_name") != null) {
			nameText.setText(getIntent().getStringExtra("prouct_name"));
		}
		if (getIntent().getStringExtra("img_url") != null) {
			ImageLoader.getInstance().displayImage(getIntent().getStringExtra("img_url"), picImage,
					Constants.IM_IMAGE_OPTIONS);
		}
		// The closed flag from the intent is used until the response's "open" value replaces it.
		closed = isClosed(getIntent().getStringExtra("isOpen"));
		setPrise();
		// Without a network, no request is sent, so the page keeps only the intent's name and
		// image and shows an empty goods list.
		if (new Connection().isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			storeInfo();
		} else {
			Toast.makeText(this, "网络加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void init() {
		nameText = (TextView) findViewById(R.id.product_name);
		announcementText = (TextView) findViewById(R.id.product_announcement);
		picImage = (ImageView) findViewById(R.id.product_pic);
		goodsLay = findViewById(R.id.merchant_goods_lay);
		fragmentLay = findViewById(R.id.merchant_fragment);
		goodsList = (ListView) findViewById(R.id.merchant_goods_list);
		cartLayout = findViewById(R.id.merchant_cart_layout);
		bgLayout = findViewById(R.id.merchant_bg_layout);
		defaultText = (TextView) findViewById(R.id.merchant_defaultText);
		shoppingNum = (TextView) findViewById(R.id.merchant_shoppingNum);
		shoppingPrise = (TextView) findViewById(R.id.merchant_shoppingPrise);
		tishi = (TextView) findViewById(R.id.merchant_tishi);
		settlement = (TextView) findViewById(R.id.merchant_settlement);
		dayang = (TextView) findViewById(R.id.merchant_dayang);
		goodsAdapter = new GoodsAdapter();
		goodsList.setAdapter(goodsAdapter);
		goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openGood(goods.get(position));
			}
		});
		// The cart adapter reports counter changes back to this activity, which saves them.
		shopAdapter = new ShopAdapter(this, shopCarDatas);
		shopAdapter.setShopToDetailListener(this);
		((ListView) findViewById(R.id.merchant_cart_list)).setAdapter(shopAdapter);
		((RadioGroup) findViewById(R.id.merchant_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				tab(checkedId);
			}
		});
		findViewById(R.id.product_back).setOnClickListener(this);
		findViewById(R.id.merchant_shopping_cart).setOnClickListener(this);
		findViewById(R.id.merchant_cleancar).setOnClickListener(this);
		bgLayout.setOnClickListener(this);
		// setOnClickListener makes the view clickable; setPrise, which runs after init, then sets
		// the real clickable state.
		settlement.setOnClickListener(this);
	}

	/** "open" 大于 0 为打烊 */
	private static boolean isClosed(String open) {
		// Null, blank or non-numeric text counts as open: " 1 " gives true, while "0", "" or "abc"
		// give false.
		try {
			return open != null && Integer.parseInt(open.trim()) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A missing key reads as "0", and present but non-numeric text such as "" or "abc" falls back
	 * to 0.0.
	 */
	private static double number(JSONObject object, String key) {
		try {
			return Double.parseDouble(object.optString(key, "0"));
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	/** 商品：商品列表；评价、商家：对应 Fragment（第一次切到时才创建） */
	private void tab(int checkedId) {
		if (checkedId == R.id.group_rb) {
			goodsLay.setVisibility(View.VISIBLE);
			fragmentLay.setVisibility(View.GONE);
			return;
		}
		goodsLay.setVisibility(View.GONE);
		fragmentLay.setVisibility(View.VISIBLE);
		// Both existing fragments are hidden first, and then only the chosen one is added or
		// shown, so each is created once and keeps its state between tab switches.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (commentFragment != null) {
			transaction.hide(commentFragment);
		}
		if (businessFragment != null) {
			transaction.hide(businessFragment);
		}
		if (checkedId == R.id.coupon_rb) {
			if (commentFragment == null) {
				commentFragment = new BusinessCommentListFragment();
				transaction.add(R.id.merchant_fragment, commentFragment);
			} else {
				transaction.show(commentFragment);
			}
		} else {
			if (businessFragment == null) {
				businessFragment = new BusinessFragment();
				transaction.add(R.id.merchant_fragment, businessFragment);
			} else {
				transaction.show(businessFragment);
			}
		}
		transaction.commit();
	}

	/** 店铺信息与商品：storeMessage 的 data.storeMessage[0] 和 data.goodsMeesage */
	private void storeInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("storeId", storeId);
		client.get(Urls.STORE_INFO, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// code 0 means success, and any other code shows the server's error text. A
					// JSONException from a malformed body is only printed, which leaves the page
					// empty.
					if (response.getInt("code") == 0) {
						json(response.getJSONObject("data"));
					} else {
						Toast.makeText(MerchantActivity.this, response.getString("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(MerchantActivity.this, "网络加载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// String bodies are sent to the JSON failure branch so both kinds of failure show
				// the same toast.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so the loading dialog closes in either
				// case.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	private void json(JSONObject data) throws JSONException {
		// Only the first storeMessage entry is used, and a missing or empty array throws here,
		// ending the parse before any goods are read.
		JSONObject store = data.getJSONArray("storeMessage").getJSONObject(0);
		shopName = store.getString("store_name");
		// A missing key gives an empty string, which is then copied into every product's lat and
		// lng.
		lat = store.optString("position_x");
		lng = store.optString("position_y");
		if (store.has("open")) {
			closed = isClosed(store.getString("open"));
		}
		qisongPrice = number(store, "qisong");
		orderPrice = number(store, "paotui_mian");
		qisongKm = number(store, "paotui_km");
		nameText.setText(shopName);
		announcementText.setText("起送¥" + qisongPrice + "  营业时间:" + store.optString("store_open_time"));
		ImageLoader.getInstance().displayImage(store.optString("store_img"), picImage, Constants.IM_IMAGE_OPTIONS);

		goods.clear();
		categories.clear();
		// 同一分类的商品排在一起，分类按首次出现的顺序
		Map<String, List<ShopProduct>> byCategory = new LinkedHashMap<String, List<ShopProduct>>();
		JSONArray array = data.optJSONArray("goodsMeesage");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ShopProduct product = new ShopProduct();
			// id, good_name and price are required: a product missing any of them throws, which
			// abandons the whole parse, so no goods are shown and the cart is not loaded.
			product.setId(object.getString("id"));
			product.setGoods(object.getString("good_name"));
			product.setPrice(object.getString("price"));
			product.setPicture(object.optString("good_listimg"));
			product.setSales(object.optString("cc", "0"));
			product.setMealfee(object.optString("packing", "0"));
			product.setShopName(shopName);
			product.setSid(storeId);
			product.setLat(lat);
			product.setLng(lng);
			// 规格：有 "class" 用它，没有则商品自身为唯一规格
			ArrayList<SpecificationModel> specs = new ArrayList<SpecificationModel>();
			JSONArray classes = object.optJSONArray("class");
			for (int j = 0; classes != null && j < classes.length(); j++) {
				SpecificationModel model = new SpecificationModel();
				model.setId(classes.getJSONObject(j).getString("id"));
				model.setName(classes.getJSONObject(j).getString("norms"));
				model.setPrice(classes.getJSONObject(j).getString("price"));
				specs.add(model);
			}
			// A product without classes gets one spec copied from itself, so size() > 1 in
			// GoodsAdapter picks out multi-spec goods: 3 classes send the user to the detail page,
			// while 0 or 1 allow direct +/-.
			if (specs.isEmpty()) {
				SpecificationModel model = new SpecificationModel();
				model.setId(product.getId());
				model.setName(product.getGoods());
				model.setPrice(product.getPrice());
				specs.add(model);
			}
			product.setSpecifications(specs);
			// Products with no category share the "" key and form a single group.
			String category = object.optString("category");
			if (!byCategory.containsKey(category)) {
				byCategory.put(category, new ArrayList<ShopProduct>());
			}
			byCategory.get(category).add(product);
		}
		// Flattening keeps goods and categories index-aligned: input categories A, B, A come out
		// as A, A, B, and the A heading is shown once.
		for (Map.Entry<String, List<ShopProduct>> entry : byCategory.entrySet()) {
			for (ShopProduct product : entry.getValue()) {
				goods.add(product);
				categories.add(entry.getKey());
			}
		}
		loadCar();
	}

	/** 从数据库重新读本店购物车 */
	private void loadCar() {
		shopCarDatas.clear();
		// Rows are selected by shopName, and the list is refilled in place because ShopAdapter
		// holds it.
		shopCarDatas.addAll(databaseHelper.selectCarByUserId(db, shopName));
		refresh();
	}

	private void refresh() {
		// Both adapters redraw, because goods rows show cart counts as well.
		goodsAdapter.notifyDataSetChanged();
		shopAdapter.notifyDataSetChanged();
		setPrise();
		// New_ShopListActivity 收到 4 时刷新店铺的购物车角标
		setResult(4);
	}

	/** 商品详情：NewGoodActivity 的 "storeclass" 入口 */
	private void openGood(ShopProduct product) {
		Intent intent = new Intent(this, NewGoodActivity.class);
		intent.putExtra("classStyle", "storeclass");
		// Serialized with Gson, including its specifications, so the detail screen receives the
		// field names as JSON keys.
		intent.putExtra("goodInfo", new Gson().toJson(product));
		intent.putExtra("isOpen", closed);
		intent.putExtra("orderPrice", orderPrice);
		intent.putExtra("qisongPrice", qisongPrice);
		intent.putExtra("qisongKm", qisongKm);
		startActivity(intent);
	}

	private ShopProduct carRow(String id) {
		for (ShopProduct row : shopCarDatas) {
			if (row.getId().equals(id)) {
				return row;
			}
		}
		return null;
	}

	/** 单规格商品加减一份（行 id 即商品 id，与 NewGoodActivity 一致） */
	private void change(ShopProduct product, int step) {
		ShopProduct row = carRow(product.getId());
		// For a product not in the cart, only an increase adds it, with number 1, saving it to the
		// database and the list; a decrease does nothing.
		if (row == null) {
			if (step > 0) {
				product.setNumber(1);
				databaseHelper.addGood2Car(db, product);
				// The goods-list object itself becomes the cart row, so later number changes show
				// on both.
				shopCarDatas.add(product);
			}
		} else if (row.getNumber() + step <= 0) {
			// At number 1 with step -1 the sum is 0, so the row is removed from the list and the
			// database rather than kept at 0.
			row.setNumber(0);
			shopCarDatas.remove(row);
			databaseHelper.removeGoodInCar(db, row);
		} else {
			// For example, number 2 with step +1 becomes 3, and the database row is updated.
			row.setNumber(row.getNumber() + step);
			databaseHelper.updateCarGoogNum(db, row);
		}
		refresh();
	}

	@Override
	public void onUpdateDetailList(ShopProduct product, String operation) {
		// ShopAdapter has already changed the number, so only the database write and the redraw
		// remain; the operation code does not affect what is stored.
		databaseHelper.updateCarGoogNum(db, product);
		refresh();
	}

	@Override
	public void onRemovePriduct(ShopProduct product) {
		shopCarDatas.remove(product);
		databaseHelper.removeGoodInCar(db, product);
		refresh();
		// When the last row goes, the empty-cart text appears while the cart panel stays open.
		if (shopCarDatas.isEmpty()) {
			defaultText.setVisibility(View.VISIBLE);
		}
	}

	/** 合计（商品 + 餐盒费）、件数与结算按钮 */
	private void setPrise() {
		double sum = 0.0;
		int shopNum = 0;
		mealsfee = 0.0;
		for (ShopProduct pro : shopCarDatas) {
			// For example, 2 × "3.5" with packing 2 × "1" gives sum 7.0, mealsfee 2.0 and all 9.0,
			// shown as "¥ 9.00". A non-numeric price or fee throws here.
			sum = DoubleUtil.sum(sum, DoubleUtil.mul(pro.getNumber(), Double.parseDouble(pro.getPrice())));
			mealsfee = DoubleUtil.sum(mealsfee, DoubleUtil.mul(pro.getNumber(), Double.parseDouble(pro.getMealfee())));
			shopNum += pro.getNumber();
		}
		double all = DoubleUtil.sum(sum, mealsfee);
		shoppingNum.setText(String.valueOf(shopNum));
		shoppingNum.setVisibility(shopNum > 0 ? View.VISIBLE : View.GONE);
		shoppingPrise.setText("¥ " + new DecimalFormat("0.00").format(all));
		shoppingPrise.setVisibility(all > 0 ? View.VISIBLE : View.GONE);
		dayang.setVisibility(closed ? View.VISIBLE : View.GONE);
		// An empty cart shows the minimum text. Below qisongPrice the gap is shown: qisongPrice 20
		// and all 9 give "差¥11.00起送".
		if (all == 0) {
			settlement.setText("¥" + qisongPrice + "起送");
			tishi.setText("配送费以订单为准");
		} else if (all < qisongPrice) {
			settlement.setText("差¥" + new DecimalFormat("0.00").format(qisongPrice - all) + "起送");
		} else {
			settlement.setText("去结算");
		}
		// With items in the cart, orderPrice 0 clears the hint. Otherwise the hint shows the
		// amount still needed, for example 30 − 9 = 21.00, or the free-delivery text once
		// orderPrice is reached.
		if (all > 0) {
			if (orderPrice == 0) {
				tishi.setText("");
			} else if (all < orderPrice) {
				tishi.setText("还差¥" + new DecimalFormat("0.00").format(orderPrice - all) + "元" + qisongKm + "km内免起送费");
			} else {
				tishi.setText(qisongKm + "km内免费送");
			}
		}
		// Settling needs an open store, a non-empty cart and the minimum reached; otherwise the
		// button is greyed out and made unclickable.
		boolean canSettle = !closed && all > 0 && all >= qisongPrice;
		settlement.setBackgroundResource(canSettle ? R.color.greens : R.color.shopping_cart_bg);
		settlement.setClickable(canSettle);
	}

	private void showCar(boolean show) {
		defaultText.setVisibility(shopCarDatas.isEmpty() ? View.VISIBLE : View.GONE);
		cartLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		// The background layer appears with the panel, and a tap on it hides both.
		bgLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_back:
			finish();
			break;
		case R.id.merchant_shopping_cart:
			showCar(cartLayout.getVisibility() != View.VISIBLE);
			break;
		case R.id.merchant_bg_layout:
			showCar(false);
			break;
		case R.id.merchant_cleancar:
			databaseHelper.cleanCarByUseridAndShopname(db, shopName);
			shopCarDatas.clear();
			refresh();
			defaultText.setVisibility(View.VISIBLE);
			break;
		case R.id.merchant_settlement:
			settle();
			break;
		default:
			break;
		}
	}

	/** 与 NewGoodActivity 的结算相同：未登录先登录 */
	private void settle() {
		Intent intent;
		// An empty or missing idToken counts as logged out and opens the login screen instead.
		if (getSharedPreferences("mall", MODE_PRIVATE).getString("idToken", "").length() != 0) {
			String idAmount = "";
			for (ShopProduct row : shopCarDatas) {
				// Builds "id_count" pairs joined by commas: ids 5 and 8 with counts 2 and 1 give
				// "5_2,8_1" once the trailing comma is cut.
				idAmount += row.getId() + "_" + row.getNumber() + ",";
			}
			ArrayList<String> latlngs = new ArrayList<String>();
			// Needs at least one row. settle is reached only from the settlement button, which
			// setPrise makes clickable only when the total is above 0. The first row's sid, lat
			// and lng are used for the whole order.
			latlngs.add(shopCarDatas.get(0).getSid() + "-" + shopCarDatas.get(0).getLat() + "_"
					+ shopCarDatas.get(0).getLng());
			intent = new Intent(this, SubmitOrder.class);
			intent.putExtra("goodId", idAmount.substring(0, idAmount.length() - 1));
			intent.putExtra("latlng", latlngs);
			intent.putExtra("style", true);
			intent.putExtra("mealsfee", mealsfee);
		} else {
			intent = new Intent(this, InputLoginActivity.class);
		}
		startActivity(intent);
	}

	/** 从商品详情、下单页回来时购物车可能变了 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the cart so changes made on the detail or order screens appear; the goods list
		// itself is not fetched again.
		loadCar();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here, so a newer instance is not
		// dropped.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** 商品行：单规格可直接加减，多规格进详情选规格 */
	private class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MerchantActivity.this).inflate(R.layout.merchant_goods_item, null);
			}
			final ShopProduct product = goods.get(position);
			TextView category = (TextView) convertView.findViewById(R.id.merchant_item_category);
			category.setText(categories.get(position));
			// A category heading appears only on the first row of each group, which depends on
			// json having grouped the goods.
			category.setVisibility(position == 0 || !categories.get(position).equals(categories.get(position - 1))
					? View.VISIBLE : View.GONE);
			ImageLoader.getInstance().displayImage(product.getPicture(),
					(ImageView) convertView.findViewById(R.id.merchant_item_image), Constants.IM_IMAGE_OPTIONS);
			((TextView) convertView.findViewById(R.id.merchant_item_name)).setText(product.getGoods());
			((TextView) convertView.findViewById(R.id.merchant_item_sales)).setText("销售量:" + product.getSales());
			((TextView) convertView.findViewById(R.id.merchant_item_price)).setText("¥" + product.getPrice());
			View spec = convertView.findViewById(R.id.merchant_item_spec);
			View reduce = convertView.findViewById(R.id.merchant_item_reduce);
			View add = convertView.findViewById(R.id.merchant_item_add);
			TextView num = (TextView) convertView.findViewById(R.id.merchant_item_num);
			ShopProduct row = carRow(product.getId());
			int count = row == null ? 0 : row.getNumber();
			// Multi-spec goods show only the spec button. Single-spec goods show add, plus reduce
			// and the count once the count is above 0. When the store is closed, spec, add and
			// reduce are hidden, but a positive count stays visible.
			boolean multi = product.getSpecifications().size() > 1;
			spec.setVisibility(multi && !closed ? View.VISIBLE : View.GONE);
			add.setVisibility(!multi && !closed ? View.VISIBLE : View.GONE);
			reduce.setVisibility(!multi && !closed && count > 0 ? View.VISIBLE : View.GONE);
			num.setVisibility(!multi && count > 0 ? View.VISIBLE : View.GONE);
			num.setText(String.valueOf(count));
			spec.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openGood(product);
				}
			});
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					change(product, 1);
				}
			});
			reduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					change(product, -1);
				}
			});
			return convertView;
		}
	}
}
