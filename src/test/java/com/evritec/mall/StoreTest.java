/*
 * Robolectric tests that drive the mall app's store list, store page, goods page and service
 * screens through their views, then check the text they show and the intents they start. The mall
 * server is started once for the class, and list tests first save a location under the "location"
 * preferences. Screens are opened with the Ui helpers, and asynchronous loads are awaited with
 * waitFor on a visible sign such as a non-empty name. Started intents are read through the
 * activity's shadow. Locale tests switch the default to Germany and restore it in a finally block,
 * and followed checks a goods' follow state on the server itself.
 */
package com.evritec.mall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.mall.ui.BespeakPay;
import com.evritec.mall.ui.GoodsActivity;
import com.evritec.mall.ui.GoodsComment;
import com.evritec.mall.ui.InputLoginActivity;
import com.evritec.mall.ui.MapActivity;
import com.evritec.mall.ui.PhotoWall;
import com.evritec.mall.ui.ServeActivity;
import com.evritec.mall.ui.ShopDetailActivity;
import com.evritec.mall.ui.ShopListActivity;
import com.evritec.mall.ui.ShopSpeedyDetail;
import com.evritec.mall.ui.ShopSpeedyList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static com.evritec.mall.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store list, store page, goods page, services, against the mall server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/**
	 * Runs once before any test in the class, so every test talks to the same server; each test
	 * that registers an account uses its own phone number.
	 */
	@BeforeClass
	public static void startServer() {
		server();
	}

	/** Confirms the phone dialog and returns the number dialled. */
	static String dial(Activity activity) {
		// Presses the positive button of the latest dialog, the call confirmation; the call intent
		// is only expected after that press.
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		// getNextStartedActivity consumes the intent, so each tap on a phone button needs exactly
		// one dial call.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// For a tel URI such as tel:010-66001001, the scheme-specific part is the bare number
		// 010-66001001, which callers compare.
		return call.getData().getSchemeSpecificPart();
	}

	/**
	 * Builds the same intent the store list is checked to send, carrying only the storeId extra.
	 */
	static Intent storePage(String storeId) {
		return new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("storeId", storeId);
	}

	/** A store's page, loaded. */
	static ShopDetailActivity store(String storeId) throws Exception {
		// The page loads its data asynchronously; a non-empty store name is taken as the sign that
		// loading finished. Ids the server does not know never fill the name, so such pages are
		// opened directly and not through this helper.
		final ShopDetailActivity store = open(ShopDetailActivity.class, storePage(storeId));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(store, R.id.shop_detail_name).length() > 0;
			}
		});
		return store;
	}

	@Test
	public void storeListSortsFiltersRefreshesPagesAndOpensAStore() throws Exception {
		// Saves the location before the list opens; the distances asserted below, such as
		// "<895.0m", are measured from it.
		prefs("location").edit().putString("latLng", "39.9087_116.3975").commit();
		Intent intent = fromHome("休闲娱乐");
		assertStarted(ShopListActivity.class, intent);
		ShopListActivity list = (ShopListActivity) open(intent);
		ListView view = (ListView) list.findViewById(R.id.nearby_listview);
		// 21 stores: a page of 20, then the last page of 1 as the list scrolls to its end
		List<String> names = rows(view, R.id.main_list_name, 21);
		assertEquals("欢唱KTV(西单店)", names.get(0));
		assertEquals("望京足道养生馆", names.get(20));
		assertEquals("已无更多店铺", text(list, R.id.load_more_foot));
		assertFalse(list.findViewById(R.id.load_more_foot).isEnabled());
		// The first store has a score and shows it with the 分 suffix; the second has none and
		// shows the no-score text.
		assertEquals("4.5分", rows(view, R.id.shop_list_score).get(0));
		assertEquals("暂无评分", rows(view, R.id.shop_list_score).get(1));
		// a voucher with nothing after its "_" shows no text
		assertEquals("", text(row(view, names.indexOf("光影影城(鼓楼店)")), R.id.voucher_text));

		// Opens the sort popup and picks its second entry; the rows are then re-read, because they
		// change order and reload all 21.
		click(list, R.id.shop_list_sort);
		pick(R.id.filter_listView, 1);
		names = rows(view, R.id.main_list_name, 21);
		assertEquals(Arrays.asList("光影影城(东单店)", "光影影城(西四店)", "欢唱KTV(西单店)"), names.subList(0, 3));
		assertEquals("<895.0m", rows(view, R.id.main_list_distance).get(0));
		assertEquals("望京足道养生馆", names.get(20));

		// The first category on the left keeps one store, and the category button takes that
		// category's name.
		click(list, R.id.shop_list_category);
		pick(R.id.category_listView_left, 1);
		assertEquals(Arrays.asList("欢唱KTV(西单店)"), rows(view, R.id.main_list_name, 1));
		assertEquals("KTV", text(list, R.id.shop_list_category));
		// A pull to refresh reloads under the same filter, so the single KTV row stays.
		pull(list.findViewById(R.id.refreshable_view));
		assertEquals(Arrays.asList("欢唱KTV(西单店)"), rows(view, R.id.main_list_name, 1));

		click(list, R.id.shop_list_category);
		pick(R.id.category_listView_left, 2);
		assertEquals(19, rows(view, R.id.main_list_name, 19).size());

		// Position 0 is the first row of the current filter, which is why the store id is 1101 and
		// not the 1001 of the unfiltered list.
		view.performItemClick(null, 0, 0);
		Intent store = shadowOf(list).getNextStartedActivity();
		assertStarted(ShopDetailActivity.class, store);
		assertEquals("1101", store.getStringExtra("storeId"));
	}

	@Test
	public void storeListOpenedOfflineOrOnAServerErrorAsksForTheFirstPageLater() throws Exception {
		prefs("location").edit().putString("latLng", "39.9087_116.3975").commit();
		// the list's end in view, laid out again, loads from the first page
		for (Activity list : failedStoreLists(fromHome("休闲娱乐"))) {
			ListView view = (ListView) list.findViewById(R.id.nearby_listview);
			// Triggers a new layout pass while the list's end is in view.
			view.requestLayout();
			List<String> names = rows(view, R.id.main_list_name, 21);
			assertEquals("欢唱KTV(西单店)", names.get(0));
		}
	}

	@Test
	public void storeListScoresInACommaLocale() throws Exception {
		prefs("location").edit().putString("latLng", "39.9087_116.3975").commit();
		Intent intent = fromHome("休闲娱乐");
		Locale locale = Locale.getDefault();
		// German formatting writes a decimal comma, so 4.5 would come out as 4,5 if the score
		// followed the default locale; the row must still read 4.5分.
		Locale.setDefault(Locale.GERMANY);
		try {
			ListView view = (ListView) open(intent).findViewById(R.id.nearby_listview);
			rows(view, R.id.main_list_name, 21);
			assertEquals("4.5分", rows(view, R.id.shop_list_score).get(0));
		} finally {
			// Restores the locale even when an assertion fails, so later tests keep their number
			// format.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void storePageVoucherWithoutTextAndMapAndPhoneBeforeLoading() throws Exception {
		// Store 1105 has a voucher with no text after its separator, and its map button shows the
		// address.
		ShopDetailActivity cinema = store("1105");
		assertEquals("", text(cinema, R.id.voucher_btn));
		assertEquals("北京市鼓楼影城大厦3层", text(cinema, R.id.goto_map));

		// With the network off, the page is opened without store(), because its name never fills;
		// the failure shows as a toast.
		offline();
		ShopDetailActivity unloaded = open(ShopDetailActivity.class, storePage("1001"));
		assertEquals("网络加载失败", ShadowToast.getTextOfLatestToast());
		// Taps on map and phone before any data loaded start nothing.
		click(unloaded, R.id.goto_map);
		click(unloaded, R.id.goto_phone);
		assertNull(shadowOf(unloaded).getNextStartedActivity());
	}

	@Test
	public void storePageShowsGoodsCommentsPhotosMapPhoneAndBooking() throws Exception {
		ShopDetailActivity store = store("1001");
		assertEquals("欢唱KTV(西单店)", text(store, R.id.shop_detail_name));
		assertEquals("4.5分", text(store, R.id.shop_grade_text));
		assertEquals("2条评价", text(store, R.id.shop_evaluate));
		assertEquals("3张", text(store, R.id.shop_image_amount));
		assertEquals("营业时间:10:00-02:00", text(store, R.id.business_hours));
		// The description is loaded into a WebView. Its last loaded URL is fetched through bytes
		// as text/html and decoded as UTF-8 to find the store's text.
		String about = shadowOf((android.webkit.WebView) store.findViewById(R.id.shop_detail_webview)).getLastLoadedUrl();
		assertTrue(new String(bytes(about, "text/html"), "UTF-8").contains("西单商圈量贩式KTV"));
		assertEquals("商品列表(7)", text(store, R.id.rob_voucher));
		assertEquals("网友点评(2)", text(store, R.id.user_remark));
		// An open store shows no dialog, unlike the closed store 1003 in the next test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// goods: two, then "more" shows the rest
		ListView goods = (ListView) store.findViewById(R.id.rob_voucher_list);
		// Only two of the seven goods show at first; the "more" button then fills the list and
		// changes its label to say no more goods.
		assertEquals(Arrays.asList("乐事原味薯片 70g", "农夫山泉饮用天然水"), rows(goods, R.id.voucher_name));
		click(store, R.id.click_watch_more);
		assertEquals(7, rows(goods, R.id.voucher_name).size());
		assertEquals("已无更多商品", text(store, R.id.click_watch_more));
		// Position 6 is the last of the seven rows; its goods id travels as the threeId extra.
		goods.performItemClick(null, 6, 6);
		Intent goodsPage = shadowOf(store).getNextStartedActivity();
		assertStarted(GoodsActivity.class, goodsPage);
		assertEquals("30102", goodsPage.getStringExtra("threeId"));

		// the newest comment first, with its photos
		ListView comments = (ListView) store.findViewById(R.id.shop_comment_list);
		// Comments are newest first, so the water comment comes before the chips comment.
		assertEquals(Arrays.asList("水不错，就是箱子有点破。", "薯片很新鲜，送货也快。"), rows(comments, R.id.comment_content));

		// photo wall → one photo large
		click(store, R.id.shop_image);
		// The photo wall loads its grid asynchronously; the wait is for the adapter to hold 3
		// photos, matching the "3张" on the store page.
		PhotoWall wall = (PhotoWall) open(shadowOf(store).getNextStartedActivity());
		final AdapterView<?> grid = (AdapterView<?>) wall.findViewById(R.id.my_gridview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
			}
		});
		// Tapping a photo shows it large in a popup.
		grid.performItemClick(null, 1, 1);
		assertTrue(popup().isShowing());

		// map with the store's name, address and phone
		click(store, R.id.goto_map);
		Intent mapIntent = shadowOf(store).getNextStartedActivity();
		// The latitude travels as a string extra, not as a number.
		assertEquals("39.9075", mapIntent.getStringExtra("lat"));
		MapActivity map = (MapActivity) open(mapIntent);
		assertEquals("欢唱KTV(西单店)", text(map, R.id.store_name));
		assertEquals("地址：北京市西城区西单北大街120号", text(map, R.id.store_address));
		assertEquals("电话：010-66001001", text(map, R.id.store_number));

		click(store, R.id.goto_phone);
		assertEquals("010-66001001", dial(store));

		// booking the deposit of activity 2
		assertEquals("到店预约定金", text(store, R.id.subscribe_btn));
		// The booking button opens BespeakPay for this store, and that page shows the amount due
		// for the deposit.
		click(store, R.id.subscribe_btn);
		Intent booking = shadowOf(store).getNextStartedActivity();
		assertStarted(BespeakPay.class, booking);
		assertEquals("1001", booking.getStringExtra("storeId"));
		assertEquals("实付款：50.0元", text(open(booking), R.id.bespeak_price));

		// all comments, a comment's photos large
		click(store, R.id.user_remark);
		final Intent remarks = shadowOf(store).getNextStartedActivity();
		// The remarks intent is opened once with the userComment request broken, which shows a
		// failure toast, and then opened again normally.
		assertEquals("加载失败", broken("userComment", new Runnable() {
			public void run() {
				open(GoodsComment.class, remarks);
			}
		}));
		final GoodsComment all = (GoodsComment) open(remarks);
		final ListView friends = (ListView) all.findViewById(R.id.friend_list);
		assertEquals(Arrays.asList("水不错，就是箱子有点破。", "薯片很新鲜，送货也快。"),
				rows(friends, R.id.friend_content, 2));
		// The second row, the older comment, carries the merchant's reply.
		assertEquals("商家回复：感谢支持，欢迎再来！", rows(friends, R.id.friend_reply).get(1));
		// Builds row 1's view straight from the adapter to reach its photo grid, which holds that
		// comment's two photos.
		AdapterView<?> photos = (AdapterView<?>) friends.getAdapter().getView(1, null, friends)
				.findViewById(R.id.friend_gridview);
		assertEquals(2, photos.getAdapter().getCount());
		photos.performItemClick(null, 0, 0);
		assertTrue(popup().isShowing());
	}

	@Test
	public void closedStoreWithoutCommentsUnknownStoreAndGoodsComments() throws Exception {
		// on a device whose language writes a decimal comma
		Locale was = Locale.getDefault();
		// The closed store is loaded under a decimal-comma locale; the goods price must still
		// print as ￥19.9.
		Locale.setDefault(Locale.GERMANY);
		ShopDetailActivity closed;
		try {
			closed = store("1003");
			assertEquals("￥19.9", rows((ListView) closed.findViewById(R.id.rob_voucher_list), R.id.voucher_price).get(0));
		} finally {
			Locale.setDefault(was);
		}
		// The closed-store dialog is still the latest one after the locale is restored.
		assertEquals("店铺已下班", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("望京足道养生馆", text(closed, R.id.shop_detail_name));
		assertEquals("暂无评分", text(closed, R.id.shop_grade_text));
		assertEquals("暂无评价", text(closed, R.id.shop_evaluate));
		// The "more" button stays visible for this store.
		assertEquals(View.VISIBLE, closed.findViewById(R.id.click_watch_more).getVisibility());

		click(closed, R.id.user_remark);
		final GoodsComment none = (GoodsComment) open(shadowOf(closed).getNextStartedActivity());
		// A store with no comments shows the empty view on the comments page.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return none.findViewById(R.id.no_comment).getVisibility() == View.VISIBLE;
			}
		});

		// An unknown id (999) never fills the name, so the test waits for the page to finish
		// itself.
		final ShopDetailActivity unknown = open(ShopDetailActivity.class, storePage("999"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return unknown.isFinishing();
			}
		});

		// one goods' comments only
		GoodsComment water = open(GoodsComment.class, new Intent(RuntimeEnvironment.getApplication(), GoodsComment.class)
				.putExtra("storeId", "1001").putExtra("goodsId", "30002"));
		assertEquals(Arrays.asList("水不错，就是箱子有点破。"),
				rows((ListView) water.findViewById(R.id.friend_list), R.id.friend_content, 1));
	}

	@Test
	public void goodsPageShowsPromotionsCommentsStoreAndFollowsAgainAndAgain() throws Exception {
		ShopDetailActivity store = store("1001");
		((ListView) store.findViewById(R.id.rob_voucher_list)).performItemClick(null, 0, 0);
		// assertStarted returns the intent it checked, so its threeId can open the goods page.
		Intent intent = assertStarted(GoodsActivity.class, shadowOf(store).getNextStartedActivity());

		// not logged in: follow asks for login
		GoodsActivity goods = goodsPage(intent.getStringExtra("threeId"));
		assertEquals("乐事原味薯片 70g", text(goods, R.id.shop_name));
		assertEquals("￥6.5", text(goods, R.id.shop_good_price));
		assertEquals("销量:320", text(goods, R.id.shop_good_sold));
		String detail = shadowOf((android.webkit.WebView) goods.findViewById(R.id.goods_detail_webview)).getLastLoadedUrl();
		assertTrue(new String(bytes(detail, "text/html"), "UTF-8").contains("KTV同款零食，薄脆咸香"));
		assertEquals("网友点评(1人评价)", text(goods, R.id.user_remark));
		assertEquals(View.VISIBLE, goods.findViewById(R.id.shop_view).getVisibility());
		ListView comments = (ListView) goods.findViewById(R.id.shop_comment_list);
		assertEquals(Arrays.asList("薯片很新鲜，送货也快。"), rows(comments, R.id.comment_content));
		// Following while logged out starts the login screen and not a follow request.
		click(goods, R.id.goods_detail_collect);
		assertStarted(InputLoginActivity.class, shadowOf(goods).getNextStartedActivity());

		// promotions
		click(goods, R.id.goods_sale_info);
		PopupWindow sale = popup();
		assertEquals(2, ((ListView) sale.getContentView().findViewById(R.id.sale_list)).getAdapter().getCount());

		// the store and its phone
		withText(goods.getWindow().getDecorView(), "进入店铺").performClick();
		Intent shop = shadowOf(goods).getNextStartedActivity();
		assertStarted(ShopDetailActivity.class, shop);
		assertEquals("1001", shop.getStringExtra("storeId"));
		click(goods, R.id.goods_phone);
		assertEquals("010-66001001", dial(goods));
		click(goods, R.id.user_remark);
		Intent all = shadowOf(goods).getNextStartedActivity();
		assertStarted(GoodsComment.class, all);
		assertEquals("30001", all.getStringExtra("goodsId"));

		// follow, unfollow, follow again; then reopened as followed: unfollow, follow
		String token = register("13900005801", "abc123");
		logIn(token);
		GoodsActivity mine = goodsPage(intent.getStringExtra("threeId"));
		assertEquals("关注", text(mine, R.id.goods_detail_collect));
		// Each row is one tap: the expected toast, the button label after it, and the guanzhu
		// value the server then reports. The first tap follows, the second unfollows, the third
		// follows again.
		String[][] taps = {{"添加成功", "已关注", "1"}, {"取消关注", "关注", "0"}, {"添加成功", "已关注", "1"}};
		for (String[] tap : taps) {
			assertEquals(tap[0], clickForToast(mine, R.id.goods_detail_collect));
			assertEquals(tap[1], text(mine, R.id.goods_detail_collect));
			assertEquals(tap[2], followed(token, "30001"));
		}
		// A page opened again starts as followed, since the state comes from the server; two taps
		// then unfollow and follow again.
		GoodsActivity again = goodsPage(intent.getStringExtra("threeId"));
		assertEquals("已关注", text(again, R.id.goods_detail_collect));
		assertEquals("取消关注", clickForToast(again, R.id.goods_detail_collect));
		assertEquals("添加成功", clickForToast(again, R.id.goods_detail_collect));
		assertEquals("1", followed(token, "30001"));
	}

	static String followed(String token, String goodsId) throws Exception {
		// Asks the server's goodsMessage for this goods as the given user, with the token passed
		// through wire. It returns data.guanzhu, "1" when followed and "0" when not, as the test's
		// tap table shows.
		return call("goodsMessage?goods_id=" + goodsId + "&idtoken=" + wire(token)).getJSONObject("data").getString("guanzhu");
	}

	@Test
	public void aSpecReloadsThatGoodsAndPointsGoodsShowPoints() throws Exception {
		String token = register("13900005802", "abc123");
		logIn(token);
		// Goods 30002 is opened by its id, and the wait is for its price ￥28.0.
		final GoodsActivity goods = open(GoodsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("threeId", "30002"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(goods, R.id.shop_good_price).equals("￥28.0");
			}
		});
		// The first child of the promotions layout shows the no-promotion text when the goods has
		// none.
		assertEquals("促销  暂无促销信息", ((TextView) ((ViewGroup) goods.findViewById(R.id.goods_sale_layout)).getChildAt(0)).getText().toString());
		assertEquals("添加成功", clickForToast(goods, R.id.goods_detail_collect));
		click(goods, R.id.choose_goods_size);
		PopupWindow specs = popup();
		// Picking the 1.5L×12瓶 spec loads another goods: its price turns to ￥36.0 and the popup
		// shows 30003 as the goods number.
		withText(specs.getContentView(), "1.5L×12瓶").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(goods, R.id.shop_good_price).equals("￥36.0");
			}
		});
		assertEquals("商品编号:30003",
				((TextView) specs.getContentView().findViewById(R.id.choose_goods_num)).getText().toString());
		// the other spec is not followed yet: a tap follows it
		assertEquals("关注", text(goods, R.id.goods_detail_collect));
		assertEquals("添加成功", clickForToast(goods, R.id.goods_detail_collect));
		assertEquals("1", followed(token, "30003"));
		assertEquals("1", followed(token, "30002"));

		// a points goods shows its price in points
		final GoodsActivity cup = open(GoodsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("threeId", "30008"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(cup, R.id.shop_good_price).equals("500积分");
			}
		});
	}

	@Test
	public void servicesByCategoryAndRankOpenAServiceAndTheServiceStore() throws Exception {
		prefs("location").edit().putString("latLng", "39.9087_116.3975").commit();
		// The 家政服务 entry on the home screen opens the service list, not the store list.
		Intent intent = fromHome("家政服务");
		assertStarted(ShopSpeedyList.class, intent);
		ShopSpeedyList services = (ShopSpeedyList) open(intent);
		ListView list = (ListView) services.findViewById(R.id.speedy_list);
		assertEquals(Arrays.asList("家庭日常保洁 3小时", "挂机空调深度清洗", "小型搬家 面包车"),
				rows(list, R.id.speedy_item_name, 3));
		// The second sort entry moves 小型搬家 to the top; the wait is needed because the rows reload
		// asynchronously.
		click(services, R.id.speedy_list_sort);
		pick(R.id.filter_listView, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list, R.id.speedy_item_name).get(0).equals("小型搬家 面包车");
			}
		});
		assertEquals("2024-05-20 14:00:00", rows(list, R.id.speedy_item_time).get(0));
		// A pull to refresh keeps the chosen order and reloads all three services.
		pull(services.findViewById(R.id.speedy_refreshable_view));
		assertEquals(Arrays.asList("小型搬家 面包车", "挂机空调深度清洗", "家庭日常保洁 3小时"),
				rows(list, R.id.speedy_item_name, 3));

		// Services use two-level categories: a left entry, then a right one, narrows the list to
		// one service.
		click(services, R.id.speedy_list_category);
		pick(R.id.category_listView_left, 2);
		pick(R.id.category_listView_right, 1);
		assertEquals(Arrays.asList("挂机空调深度清洗"), rows(list, R.id.speedy_item_name, 1));
		click(services, R.id.speedy_list_category);
		pick(R.id.category_listView_left, 1);
		pick(R.id.category_listView_right, 2);
		// This category pair has no services: no row has a name, yet the adapter still reports one
		// row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list, R.id.speedy_item_name).isEmpty() && list.getAdapter().getCount() == 1;
			}
		});

		// The first left entry brings back all three services, in the order chosen earlier.
		click(services, R.id.speedy_list_category);
		pick(R.id.category_listView_left, 0);
		rows(list, R.id.speedy_item_name, 3);
		list.performItemClick(null, 0, 0);
		final ServeActivity serve = (ServeActivity) open(shadowOf(services).getNextStartedActivity());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(serve, R.id.serve_detail_name).length() > 0;
			}
		});
		assertEquals("小型搬家 面包车", text(serve, R.id.serve_detail_name));
		assertEquals("地址:北京市东城区东四北大街200号", text(serve, R.id.serve_detail_add));
		// The call button here starts a tel: intent at once, with no confirmation dialog as dial
		// expects.
		withText(serve.getWindow().getDecorView(), "拨打").performClick();
		Intent call = shadowOf(serve).getNextStartedActivity();
		assertEquals("tel:010-64003001", call.getDataString());

		// The service store page is opened directly by store id 3001 and lists the store's three
		// services.
		final ShopSpeedyDetail store = open(ShopSpeedyDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopSpeedyDetail.class).putExtra("storeId", "3001"));
		ListView items = (ListView) store.findViewById(R.id.speedy_serve_list);
		assertEquals(Arrays.asList("家庭日常保洁 3小时", "挂机空调深度清洗", "小型搬家 面包车"), rows(items, R.id.serve_name, 3));
		assertEquals("洁家家政服务中心", text(store, R.id.shop_speedy_name));
		assertEquals("服务内容(3)", text(store, R.id.speedy_serve_project));
		assertEquals("1条评价", text(store, R.id.shop_speedy_evaluate));
		// Row 1 is the second service, whose id goes out as threeId.
		items.performItemClick(null, 1, 1);
		Intent second = shadowOf(store).getNextStartedActivity();
		assertStarted(ServeActivity.class, second);
		assertEquals("50002", second.getStringExtra("threeId"));
	}

	/** A page the server answered with an error ignores the buttons that need what it did not load. */
	@Test
	public void pagesThatDidNotLoadIgnoreTheirButtons() throws Exception {
		// Pages are kept in an array so the anonymous Runnables can store the activity they open.
		final Activity[] page = new Activity[3];
		// toast runs the opening and returns the toast it raised; a store id the server does not
		// know gives 店铺不存在.
		assertEquals("店铺不存在", toast(new Runnable() {
			public void run() {
				page[0] = open(ShopSpeedyDetail.class,
						new Intent(RuntimeEnvironment.getApplication(), ShopSpeedyDetail.class).putExtra("storeId", "3999"));
			}
		}));
		// With nothing loaded, map and phone taps start nothing.
		click(page[0], R.id.speedy_goto_map);
		click(page[0], R.id.speedy_goto_phone);
		assertNull(shadowOf(page[0]).getNextStartedActivity());

		assertEquals("商品不存在", toast(new Runnable() {
			public void run() {
				page[1] = open(ServeActivity.class,
						new Intent(RuntimeEnvironment.getApplication(), ServeActivity.class).putExtra("threeId", "59999"));
			}
		}));
		withText(page[1].getWindow().getDecorView(), "拨打").performClick();
		click(page[1], R.id.serve_detail_phone);
		assertNull(shadowOf(page[1]).getNextStartedActivity());

		logIn("99999|13900005898");// a login the server no longer knows
		assertEquals("登录已失效,请重新登录", toast(new Runnable() {
			public void run() {
				page[2] = open(GoodsActivity.class,
						new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("threeId", "30001"));
			}
		}));
		// Taps every button of the goods page that failed to load; none may start a screen or open
		// a dialog.
		for (int id : new int[] {R.id.goods_detail_collect, R.id.goods_sale_info, R.id.goods_detail_add, R.id.user_remark,
				R.id.goods_phone}) {
			click(page[2], id);
		}
		withText(page[2].getWindow().getDecorView(), "进入店铺").performClick();
		assertNull(shadowOf(page[2]).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
