/*
 * Robolectric tests for the takeaway screens: the store list, the store page with its cart bar,
 * the product page, the order check, and the two drag-following header views. The server is
 * started once, and before each test a location is saved so distances and delivery limits can be
 * computed. fromList, merchant and product open a screen and wait until its data has loaded.
 * tapRow and tapCart click a view inside an adapter row, settle checks the login gate and the
 * SubmitOrder extras, and cartRows reads the cart table in the database. The cart for a store
 * carries across screens, so goods added on one product page appear when settling from another.
 */
package com.evritec.mall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evritec.mall.db.NewDatabaseHelper;
import com.evritec.mall.ui.InputLoginActivity;
import com.evritec.mall.ui.MapActivity;
import com.evritec.mall.ui.NewGoodActivity;
import com.evritec.mall.ui.New_ShopListActivity;
import com.evritec.mall.ui.Opinion;
import com.evritec.mall.ui.OrderList;
import com.evritec.mall.ui.PhotoWall;
import com.evritec.mall.ui.Photo_for_shop;
import com.evritec.mall.ui.SubmitOrder;
import com.google.gson.Gson;
import com.norsavan.shoppingcart.shoppingcartdemo.assistant.onMoveListener;
import com.norsavan.shoppingcart.shoppingcartdemo.mode.ShopProduct;
import com.norsavan.shoppingcart.shoppingcartdemo.view.ReFrameLayout;
import com.norsavan.shoppingcart.shoppingcartdemo.view.ReViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import shoppingcar.MerchantActivity;

import static com.evritec.mall.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Takeaway stores, the takeaway store page with its cart, takeaway goods, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TakeawayTest {

	@BeforeClass
	public static void startServer() {
		server();
	}

	/**
	 * Runs before every test, so each list and order screen sees the same saved location.
	 */
	@Before
	public void located() {
		prefs("location").edit().putString("latLng", "39.9087_116.3975").commit();
	}

	/** The takeaway store page as the store list opens it for this row. */
	static Intent fromList(String category, int row) throws Exception {
		// Opens the store list for the category and waits for its rows before tapping one. 美食外卖
		// waits for two rows and any other category for one, because tapping a row that has not
		// loaded starts nothing.
		New_ShopListActivity list = (New_ShopListActivity) open(fromHome(category));
		ListView view = (ListView) list.findViewById(R.id.new_nearby_listview);
		rows(view, R.id.new_main_list_name, category.equals("美食外卖") ? 2 : 1);
		view.performItemClick(null, row, row);
		return shadowOf(list).getNextStartedActivity();
	}

	static MerchantActivity merchant(Intent intent) throws Exception {
		final MerchantActivity merchant = (MerchantActivity) open(intent);
		// The goods list fills asynchronously; at least one row means the store's data arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return goods(merchant).getAdapter().getCount() > 0;
			}
		});
		return merchant;
	}

	static ListView goods(MerchantActivity merchant) {
		return (ListView) merchant.findViewById(R.id.merchant_goods_list);
	}

	/** Taps a view of a goods row of the store page. */
	static void tapRow(MerchantActivity merchant, int row, int id) {
		// Builds a fresh view for the row from the adapter and clicks its child, so the row does
		// not need to be on screen.
		goods(merchant).getAdapter().getView(row, null, goods(merchant)).findViewById(id).performClick();
	}

	/** Taps + or - (id) of a row of a cart list. */
	static void tapCart(ListView cart, int row, int id) {
		cart.getAdapter().getView(row, null, cart).findViewById(id).performClick();
	}

	@Test
	public void storesWithDistanceFarMarkCartCountsSortCategoryAndRefresh() throws Exception {
		logIn(register("13900005811", "abc123"));
		New_ShopListActivity list = (New_ShopListActivity) open(fromHome("美食外卖"));
		ListView view = (ListView) list.findViewById(R.id.new_nearby_listview);
		// 望京小馆 is beyond its delivery range (5 km) and left out
		assertEquals(Arrays.asList("老街黄焖鸡(王府井店)", "东直门麻辣香锅"), rows(view, R.id.new_main_list_name, 2));
		// Distances are formatted in km with two decimals.
		assertEquals(Arrays.asList("1.22km", "4.71km"), rows(view, R.id.new_main_list_distance));
		assertEquals(Arrays.asList("起送¥20", "起送¥30"), rows(view, R.id.qisong));
		assertEquals("16分钟", rows(view, R.id.peisong_time).get(0));
		assertEquals("配送费¥9.0", rows(view, R.id.new_main_list_send).get(1));
		// Under a decimal-comma locale the delivery fee must still print 9.0 with a dot.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("配送费¥9.0", rows(view, R.id.new_main_list_send).get(1));
		} finally {
			Locale.setDefault(locale);
		}
		// The mark is hidden on the near first row (1.22km) and shown on the second (4.71km).
		assertEquals(View.GONE, row(view, 0).findViewById(R.id.new_long).getVisibility());
		assertEquals(View.VISIBLE, row(view, 1).findViewById(R.id.new_long).getVisibility());
		assertEquals("已无更多店铺", text(list, R.id.load_more_foot));

		// Sort entry 3 leaves the two stores in the same order.
		click(list, R.id.new_shop_list_sort);
		pick(R.id.filter_listView, 3);
		assertEquals(Arrays.asList("老街黄焖鸡(王府井店)", "东直门麻辣香锅"), rows(view, R.id.new_main_list_name, 2));
		click(list, R.id.new_shop_list_category);
		// The fourth category holds only 东直门麻辣香锅; the pull below keeps that filter.
		pick(R.id.category_listView_left, 3);
		assertEquals(Arrays.asList("东直门麻辣香锅"), rows(view, R.id.new_main_list_name, 1));
		pull(list.findViewById(R.id.new_refreshable_view));
		assertEquals(Arrays.asList("东直门麻辣香锅"), rows(view, R.id.new_main_list_name, 1));
		click(list, R.id.new_shop_list_category);
		// The first category brings back both stores before a store is opened.
		pick(R.id.category_listView_left, 0);
		rows(view, R.id.new_main_list_name, 2);

		// a store opens its page; back from it with goods in the cart, the row counts them
		view.performItemClick(null, 0, 0);
		Intent page = shadowOf(list).getNextStartedActivity();
		assertStarted(MerchantActivity.class, page);
		// The store page gets the store's id, name, and open flag as extras; "0" here goes with
		// the closed flag the product page receives.
		assertEquals("2001", page.getStringExtra("storeId"));
		assertEquals("老街黄焖鸡(王府井店)", page.getStringExtra("prouct_name"));
		assertEquals("0", page.getStringExtra("isOpen"));
		// With an empty cart the row shows no count.
		assertEquals(View.GONE, row(view, 0).findViewById(R.id.store_number).getVisibility());
		final Intent store = page;
		// The store page opened while the storeMessage request is broken shows the network failure
		// toast.
		assertEquals("网络加载失败", broken("storeMessage", new Runnable() {
			public void run() {
				open(MerchantActivity.class, store);
			}
		}));
		MerchantActivity merchant = merchant(page);
		// Two adds on row 1 set the page's result code to 4. Feeding that result back to the list,
		// as if returning from the store, makes its first row show the count 2.
		tapRow(merchant, 1, R.id.merchant_item_add);
		tapRow(merchant, 1, R.id.merchant_item_add);
		assertEquals(4, shadowOf(merchant).getResultCode());
		shadowOf(list).receiveResult(page, 4, null);
		assertEquals("2", rows(view, R.id.store_number).get(0));
	}

	@Test
	public void storesOpenedOfflineOrOnAServerErrorAskForTheFirstPageLater() throws Exception {
		// the list's end in view, laid out again, loads from the first page
		for (Activity list : failedStoreLists(fromHome("美食外卖"))) {
			ListView view = (ListView) list.findViewById(R.id.new_nearby_listview);
			view.requestLayout();
			assertEquals(Arrays.asList("老街黄焖鸡(王府井店)", "东直门麻辣香锅"), rows(view, R.id.new_main_list_name, 2));
		}
	}

	/** A takeaway product's page opened by its id, as banners, search and events open it; loaded. */
	static NewGoodActivity product(String productId) throws Exception {
		final NewGoodActivity good = open(NewGoodActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				NewGoodActivity.class).putExtra("productId", productId));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(good, R.id.new_good_detail_name).length() > 0;
			}
		});
		return good;
	}

	/** Settling sends a logged-out user to log in; logged in, SubmitOrder gets store 2001's takeaway cart. */
	static void settle(Activity screen, int settlement, String phone, String goodId, double mealsfee) throws Exception {
		click(screen, settlement);
		assertStarted(InputLoginActivity.class, shadowOf(screen).getNextStartedActivity());
		logIn(register(phone, "abc123"));
		click(screen, settlement);
		Intent order = shadowOf(screen).getNextStartedActivity();
		assertStarted(SubmitOrder.class, order);
		assertEquals(goodId, order.getStringExtra("goodId"));
		assertEquals(Arrays.asList("2001-39.9140_116.4100"), order.getStringArrayListExtra("latlng"));
		assertTrue(order.getBooleanExtra("style", false));
		assertEquals(mealsfee, order.getDoubleExtra("mealsfee", 0), 0.001);
	}

	@Test
	public void storePageGoodsByCategoryCartBarGoodsSettleAndItsOtherPages() throws Exception {
		Intent page = fromList("美食外卖", 0);
		MerchantActivity merchant = merchant(page);
		// The opened page registers itself in the static MerchantActivity.instance.
		assertSame(merchant, MerchantActivity.instance);
		ListView goods = goods(merchant);
		assertEquals(Arrays.asList("黄焖鸡米饭", "酸辣土豆丝盖饭", "冰镇酸梅汤"), rows(goods, R.id.merchant_item_name));
		List<String> headers = new ArrayList<String>();
		// A category header shows only on the first row of its category, so row 1, in the same
		// category as row 0, has none.
		for (int i = 0; i < 3; i++) {
			TextView header = (TextView) row(goods, i).findViewById(R.id.merchant_item_category);
			headers.add(header.getVisibility() == View.VISIBLE ? header.getText().toString() : "");
		}
		assertEquals(Arrays.asList("快餐简餐", "", "奶茶果汁"), headers);
		assertEquals("¥20.0起送", text(merchant, R.id.merchant_settlement));

		// add two, the cart bar totals goods and meal boxes
		tapRow(merchant, 1, R.id.merchant_item_add);
		tapRow(merchant, 1, R.id.merchant_item_add);
		assertEquals("2", text(merchant, R.id.merchant_shoppingNum));
		assertEquals("¥ 30.00", text(merchant, R.id.merchant_shoppingPrise));
		assertEquals("去结算", text(merchant, R.id.merchant_settlement));
		click(merchant, R.id.merchant_shopping_cart);
		ListView cart = (ListView) merchant.findViewById(R.id.merchant_cart_list);
		assertEquals(Arrays.asList("酸辣土豆丝盖饭"), rows(cart, R.id.commodityName));
		// One less leaves 15.00, which is 5.00 short of the 20.0 minimum, and the button stops
		// being clickable.
		tapCart(cart, 0, R.id.reduce);
		assertEquals("差¥5.00起送", text(merchant, R.id.merchant_settlement));
		assertFalse(merchant.findViewById(R.id.merchant_settlement).isClickable());
		// Clearing empties the cart list, and the button goes back to the minimum text.
		click(merchant, R.id.merchant_cleancar);
		assertEquals(0, cart.getAdapter().getCount());
		assertEquals("¥20.0起送", text(merchant, R.id.merchant_settlement));

		// 15.0 + 5.5 reaches the minimum of 20: settle asks a logged-out user to log in
		tapRow(merchant, 1, R.id.merchant_item_add);
		tapRow(merchant, 2, R.id.merchant_item_add);
		assertEquals("去结算", text(merchant, R.id.merchant_settlement));
		// Rows 1 and 2 are 40003 and 40101, one each; their meal boxes, 1.0 and 0.5, give the
		// mealsfee of 1.5.
		settle(merchant, R.id.merchant_settlement, "13900005812", "40003_1,40101_1", 1.5);

		// a goods with specifications opens its page with the store's terms
		goods.performItemClick(null, 0, 0);
		Intent detail = shadowOf(merchant).getNextStartedActivity();
		assertStarted(NewGoodActivity.class, detail);
		assertEquals("storeclass", detail.getStringExtra("classStyle"));
		ShopProduct product = new Gson().fromJson(detail.getStringExtra("goodInfo"), ShopProduct.class);
		assertEquals("40001", product.getId());
		assertEquals(2, product.getSpecifications().size());
		assertFalse(detail.getBooleanExtra("isOpen", true));
		assertEquals(30.0, detail.getDoubleExtra("orderPrice", 0), 0.001);
		assertEquals(20.0, detail.getDoubleExtra("qisongPrice", 0), 0.001);
		assertEquals(3.0, detail.getDoubleExtra("qisongKm", 0), 0.001);

		// comments, with their photos
		((RadioButton) merchant.findViewById(R.id.coupon_rb)).setChecked(true);
		final MerchantActivity m = merchant;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) m.findViewById(R.id.shop_comment_list);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		ListView comments = (ListView) merchant.findViewById(R.id.shop_comment_list);
		assertEquals(Arrays.asList("分量足，略咸。", "鸡肉很嫩，米饭管够。"), rows(comments, R.id.shop_comment_content));
		assertEquals("手机用户:138****0002", rows(comments, R.id.shop_comment_name).get(1));
		((AdapterView<?>) row(comments, 1).findViewById(R.id.shop_comment_grid)).performItemClick(null, 0, 0);
		Intent photo = shadowOf(merchant).getNextStartedActivity();
		assertStarted(Photo_for_shop.class, photo);
		// Photo URLs are built on the base address given by the mall.base system property.
		assertEquals(System.getProperty("mall.base") + "img/comment_4_1.jpg", photo.getStringExtra("phone_url"));

		// the merchant: hours, phone, map, photos, licence, report
		((RadioButton) merchant.findViewById(R.id.preferential_rb)).setChecked(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The merchant tab's views exist only after it is selected, so open_time is
				// null-checked while waiting.
				return m.findViewById(R.id.open_time) != null && text(m, R.id.open_time).equals("营业时间:10:00-22:00");
			}
		});
		assertEquals("010-65002001", text(merchant, R.id.shop_phone));
		assertEquals("满30免配送费", text(merchant, R.id.shop_yu_text));
		click(merchant, R.id.shop_map);
		MapActivity map = (MapActivity) open(shadowOf(merchant).getNextStartedActivity());
		assertEquals("老街黄焖鸡(王府井店)", text(map, R.id.store_name));
		click(merchant, R.id.shop_surroundings);
		Intent wall = shadowOf(merchant).getNextStartedActivity();
		assertStarted(PhotoWall.class, wall);
		assertEquals("2001", wall.getStringExtra("id"));
		click(merchant, R.id.shop_licence);
		assertEquals(System.getProperty("mall.base") + "img/licence_2001.jpg",
				shadowOf(merchant).getNextStartedActivity().getStringExtra("phone_url"));
		click(merchant, R.id.report_shop);
		Intent report = shadowOf(merchant).getNextStartedActivity();
		assertStarted(Opinion.class, report);
		// The report button opens the opinion page with its complaint title in the opinion extra.
		assertEquals("投诉商家", report.getStringExtra("opinion"));
	}

	@Test
	public void closedStoreSellsNothing() throws Exception {
		// 甜品饮品's first store is closed: its goods hide add and spec buttons, and settle cannot be
		// clicked.
		MerchantActivity closed = merchant(fromList("甜品饮品", 0));
		assertEquals(View.VISIBLE, closed.findViewById(R.id.merchant_dayang).getVisibility());
		View first = row(goods(closed), 0);
		assertEquals(View.GONE, first.findViewById(R.id.merchant_item_add).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.merchant_item_spec).getVisibility());
		assertFalse(closed.findViewById(R.id.merchant_settlement).isClickable());

		// the same from a product's own page
		NewGoodActivity tea = product("40006");
		assertEquals(View.VISIBLE, tea.findViewById(R.id.new_good_detail_dayang).getVisibility());
		assertFalse(tea.findViewById(R.id.new_good_detail_addshopcar).isClickable());
	}

	@Test
	public void goodsPageSpecificationsCartListClearAndSettle() throws Exception {
		Intent page = fromList("美食外卖", 0);
		MerchantActivity merchant = merchant(page);
		goods(merchant).performItemClick(null, 0, 0);
		NewGoodActivity good = (NewGoodActivity) open(shadowOf(merchant).getNextStartedActivity());
		assertEquals("黄焖鸡米饭", text(good, R.id.new_good_detail_name));
		assertEquals(View.VISIBLE, good.findViewById(R.id.new_good_detail_guige).getVisibility());

		// the large size, through the specification popup
		click(good, R.id.new_good_detail_guige);
		View spec = popup().getContentView();
		((RadioGroup) spec.findViewById(R.id.my_radio_group_auto)).check(1);
		assertEquals("¥24.0", ((TextView) spec.findViewById(R.id.popwindowPrice)).getText().toString());
		spec.findViewById(R.id.popwindowADDshopcar).performClick();
		assertEquals("1", text(good, R.id.new_good_detail_shoppingNum));
		// 24.0 plus its 1.0 meal box makes ¥ 25.00, which is 5.0 below the 30.0 orderPrice this
		// page received, hence the 5.0 in the hint.
		assertEquals("¥ 25.00", text(good, R.id.new_good_detail_shoppingPrise));
		assertEquals("去结算", text(good, R.id.new_good_detail_settlement));
		assertEquals("还差¥5.0元3.0km内免起送费", text(good, R.id.newtishi));

		// the cart list: one more, then none
		ListView cart = (ListView) good.findViewById(R.id.new_good_detail_shopproductListView);
		assertEquals(Arrays.asList("黄焖鸡米饭-大份"), rows(cart, R.id.commodityName));
		// A second large portion makes ¥ 50.00, at least 30.0, so the hint says delivery is free.
		tapCart(cart, 0, R.id.increase);
		assertEquals("¥ 50.00", text(good, R.id.new_good_detail_shoppingPrise));
		assertEquals("3.0km内免费送", text(good, R.id.newtishi));
		// Two reductions take the count from 2 to 0, which removes the row and brings back the
		// minimum text.
		tapCart(cart, 0, R.id.reduce);
		tapCart(cart, 0, R.id.reduce);
		assertEquals(0, rows(cart, R.id.commodityName).size());
		assertEquals("¥20.0起送", text(good, R.id.new_good_detail_settlement));

		// the plain product, below the minimum, then enough; clear empties the store's cart
		NewGoodActivity rice = product("40003");
		assertEquals(View.VISIBLE, rice.findViewById(R.id.new_good_detail_noguige).getVisibility());
		click(rice, R.id.new_good_detail_addshopcar);
		// One portion is 15.0, 5.0 short of 20.0; a second portion makes 30.0 and settle is
		// offered.
		assertEquals("差¥5.0起送", text(rice, R.id.new_good_detail_settlement));
		click(rice, R.id.new_good_detail_numincrease);
		assertEquals("2", text(rice, R.id.new_good_detail_num));
		assertEquals("去结算", text(rice, R.id.new_good_detail_settlement));
		settle(rice, R.id.new_good_detail_settlement, "13900005813", "40003_2", 2.0);
		// Clearing drops this page's count to "0" and hides the cart bar's number.
		click(rice, R.id.new_good_detail_cleancar);
		assertEquals("0", text(rice, R.id.new_good_detail_num));
		assertEquals(View.GONE, rice.findViewById(R.id.new_good_detail_shoppingNum).getVisibility());
	}

	@Test
	public void settledTakeawayOrderCarriesTheGoodsAndLeavesTheCart() throws Exception {
		String token = user("13900005814", "39.9149", "116.4039");
		NewGoodActivity rice = product("40003");
		click(rice, R.id.new_good_detail_addshopcar);
		click(rice, R.id.new_good_detail_numincrease);
		NewGoodActivity drink = product("40101");
		click(drink, R.id.new_good_detail_addshopcar);
		// Settling from the drink's page sends both products, since the cart belongs to store
		// 2001: two 40003 and one 40101.
		click(drink, R.id.new_good_detail_settlement);
		Intent next = shadowOf(drink).getNextStartedActivity();
		assertEquals("40003_2,40101_1", next.getStringExtra("goodId"));
		// Both goods are still stored in the cart table before the order is placed.
		assertEquals(2, cartRows(drink));

		// the check shows the goods, the meal fee and, for a new user, the store's new-user reduction; placed (Alipay
		// answers unpaid), the order list opens and the amount charged is the one shown
		SubmitOrder s = submit(next, "新用户减免 ￥3.0");
		pickAddress(s);
		// The meal fee 2.5 is two 40003 boxes at 1.0 plus one 40101 box at 0.5.
		assertEquals("¥ 2.5", text(s, R.id.submit_order_mealsfee));
		assertEquals("实付款:￥36.5    新用户减免 ￥3.0", text(s, R.id.submit_order_money));
		click(s, R.id.submit_order_btn);
		// Confirms the placing dialog; the order list then opens.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertStarted(OrderList.class, started(s));
		// Reads the page's orderMoney field, which must equal the amount shown and the pay_money
		// the server stored.
		assertEquals("36.50", field(s, "orderMoney"));
		// The server order keeps each goods as id_count, the same form as the goodId extra.
		JSONObject o = orders(token, "4").getJSONObject(0);
		assertEquals("2001", o.getJSONObject("storeMessage").getString("market_id"));
		JSONArray goods = o.getJSONArray("goodsMeesage");
		assertEquals(2, goods.length());
		assertEquals("40003_2", goods.getJSONObject(0).getString("goumaiCount"));
		assertEquals("40101_1", goods.getJSONObject(1).getString("goumaiCount"));
		assertEquals("2.50", o.getJSONObject("orderMessage").getString("packing"));
		assertEquals("36.50", o.getJSONObject("orderMessage").getString("pay_money"));
		// After placing, the cart table holds no rows for these goods.
		assertEquals(0, cartRows(s));

		// the next order has no reduction; a store that takes no tip says so instead of offering one
		click(rice, R.id.new_good_detail_addshopcar);
		click(rice, R.id.new_good_detail_numincrease);
		click(rice, R.id.new_good_detail_settlement);
		s = submit(shadowOf(rice).getNextStartedActivity(), "实付款");
		assertFalse(text(s, R.id.submit_order_money).contains("新用户减免"));
		assertEquals(View.VISIBLE, s.findViewById(R.id.rel).getVisibility());
		// Product 40201's store takes no tip: the rember view shows and the tip row rel is hidden.
		NewGoodActivity pot = product("40201");
		click(pot, R.id.new_good_detail_addshopcar);
		click(pot, R.id.new_good_detail_settlement);
		s = submit(shadowOf(pot).getNextStartedActivity(), "实付款");
		assertEquals(View.VISIBLE, s.findViewById(R.id.rember).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.rel).getVisibility());
	}

	/** The takeaway cart rows of 40003 and 40101. */
	static int cartRows(Activity screen) {
		// Queries the newcar table through the app's own helper, so it sees what the screens
		// stored; the cursor is closed before returning.
		Cursor rows = new NewDatabaseHelper(screen).getReadableDatabase().rawQuery(
				"select * from newcar where pid in ('40003','40101')", null);
		int n = rows.getCount();
		rows.close();
		return n;
	}

	@Test
	public void goodsPageThatDidNotLoadTakesNoAddOrSettleAndComesBack() throws Exception {
		// Controllers are collected from inside the Runnable, so each page opened by broken and
		// toast can be driven afterwards.
		final List<ActivityController<NewGoodActivity>> page = new ArrayList<ActivityController<NewGoodActivity>>();
		Runnable open = new Runnable() {
			public void run() {
				page.add(Robolectric.buildActivity(NewGoodActivity.class, new Intent(RuntimeEnvironment.getApplication(),
						NewGoodActivity.class).putExtra("productId", "40003")).setup());
			}
		};
		// The first opening has goodsMessage broken; the second, after logIn with an unknown
		// token, raises the expired-login toast.
		assertEquals("网络加载失败", broken("goodsMessage", open));
		logIn("99999|13900005899");// a login the server no longer knows
		assertEquals("登录已失效,请重新登录", toast(open));
		for (ActivityController<NewGoodActivity> each : page) {
			NewGoodActivity good = each.get();
			// A page that failed to load keeps add and settle unclickable.
			assertFalse(good.findViewById(R.id.new_good_detail_addshopcar).isClickable());
			assertFalse(good.findViewById(R.id.new_good_detail_settlement).isClickable());
			// Takes each page through a full pause, stop, restart and resume; the test fails if
			// that round throws.
			each.pause().stop().restart().start().resume();
		}
	}

	@Test
	public void goodsPriceUnderACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// Under German formatting the price must still print as 14.0 and not 14,0.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("14.0", text(product("40003"), R.id.new_good_detail_price));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** Touches the view: down at the first point, moves through the next, up at the last; raw = view coordinates. */
	static void touch(View view, int... xy) {
		// All events share one down time, and event times rise by 20 ms per point, since i steps
		// by 2. xy must hold an even count of at least four, or the last pass reads past the end.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// The first pair is the down event, the last pair the up event, and every pair between
			// them is a move.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xy[i], xy[i + 1], 0));
		}
	}

	/** The collapsing header views of the takeaway page: the pager opens the header again and turns pages, the frame hears every drag. */
	@Test
	public void headerPagerAndFrameFollowEveryDrag() {
		// The parent stacks a 100 px view above a 400 px pager in a 480 by 500 frame, so the pager
		// sits at y 100 to 500.
		Context c = RuntimeEnvironment.getApplication();
		LinearLayout parent = new LinearLayout(c);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.addView(new View(c), new LinearLayout.LayoutParams(480, 100));
		ReViewPager pager = new ReViewPager(c);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 2;
			}
			public boolean isViewFromObject(View view, Object o) {
				return view == o;
			}
			public Object instantiateItem(ViewGroup group, int position) {
				View page = new View(group.getContext());
				group.addView(page);
				return page;
			}
		});
		parent.addView(pager, new LinearLayout.LayoutParams(480, 400));
		parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 480, 500);
		// The drag goes up 60 and then back down 40, which leaves the parent scrolled by 60 minus
		// 40, that is 20.
		touch(pager, 240, 300, 240, 240, 240, 280, 240, 280);// up 60, then down 40
		assertEquals(20, parent.getScrollY());
		// Resets the scroll so the following horizontal swipe starts from the open header.
		parent.scrollTo(0, 0);
		// A leftward swipe of 350 px across a two-page adapter turns to page 1.
		touch(pager, 400, 300, 300, 300, 150, 300, 50, 300, 50, 300);
		assertEquals(1, pager.getCurrentItem());

		ReFrameLayout frame = new ReFrameLayout(c);
		View content = new View(c);
		// The content fills the frame and is clickable; the listener below records what the frame
		// reports for each drag.
		content.setClickable(true);
		frame.addView(content, new FrameLayout.LayoutParams(480, 500));
		final List<Float> moved = new ArrayList<Float>();
		frame.setMoveListener(new onMoveListener() {
			public void contentMove(float x) {
				moved.add(x);
			}
		});
		frame.layout(0, 0, 480, 500);
		content.layout(0, 0, 480, 500);
		// Each gesture reports one value, its start y minus its end y: 100 minus 400 gives -300
		// here, and 400 minus 300 gives 100 in the next.
		touch(frame, 240, 100, 240, 150, 240, 400, 240, 400);// down 300
		touch(frame, 240, 400, 240, 350, 240, 300, 240, 300);// then up 100
		assertEquals(Arrays.asList(-300f, 100f), moved);
	}
}
