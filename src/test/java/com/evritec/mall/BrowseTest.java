/*
 * Drives the browsing screens under Robolectric against a server started once for the class:
 * location choice, the home tab, the category tab, goods lists with their sorts and filters,
 * search and the events tab. Most tests start from hostWithHome, which waits until the home list
 * has loaded and a location is stored. Tests then click views and check the Intent each click
 * starts with assertStarted. A started screen is opened from a copy made by sent, so its extras
 * arrive after a parcel round trip, as on a real launch. Some expected lists are fetched from the
 * server with call and compared with what a screen shows.
 */
package com.evritec.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evritec.mall.ui.CategoryActivity;
import com.evritec.mall.ui.DetailCategory;
import com.evritec.mall.ui.EventActivity;
import com.evritec.mall.ui.GoodsActivity;
import com.evritec.mall.ui.LocationSelect;
import com.evritec.mall.ui.MainActivity;
import com.evritec.mall.ui.NewGoodActivity;
import com.evritec.mall.ui.New_ShopListActivity;
import com.evritec.mall.ui.SearchActivity;
import com.evritec.mall.ui.ServeActivity;
import com.evritec.mall.ui.ShopDetailActivity;
import com.evritec.mall.ui.ShopListActivity;
import com.evritec.mall.ui.ShopSpeedyList;
import com.evritec.mall.ui.TabHostActivity;
import com.evritec.mall.util.CategoryUtil;
import com.evritec.mall.web.RecommendWeb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import shoppingcar.MerchantActivity;

import static com.evritec.mall.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location, home tab routes, categories, goods lists, search and events, against the mall server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@BeforeClass
	public static void startServer() {
		// server() from Ui runs once before any test in the class.
		server();
	}

	// ---- helpers ----

	/** The home tab's screen of the last hostWithHome(). */
	private static MainActivity home;

	/** The tab host with the home tab shown, once the location fix and main_V3 have arrived. */
	private static TabHostActivity hostWithHome() throws Exception {
		// host(null) starts the tab host with no Intent, and tab(host) returns the screen of the
		// tab shown, here the home tab, kept in home for later next() calls.
		final TabHostActivity host = host(null);
		home = (MainActivity) tab(host);
		// Waits for more than two list rows and a non-empty saved latLng, so later clicks don't
		// race the asynchronous home and location loads.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) host.findViewById(R.id.main_list);
				return list.getAdapter() != null && list.getAdapter().getCount() > 2
						&& prefs("location").getString("latLng", "").length() > 0;
			}
		});
		return host;
	}

	/** Checks the tab's radio button and opens the tab's screen as the tab host shows it. */
	private static Activity tabOf(TabHostActivity host, int radio) throws Exception {
		// The radio click must come first: tab(host) returns whichever tab's screen is shown at
		// the moment of the call.
		click(host, radio);
		return tab(host);
	}

	/** The Intent as the started screen gets it (its extras travel through a Parcel). */
	private static Intent sent(Intent intent) {
		// A round trip through a Parcel gives the opened screen copies of the extras rather than
		// the same objects.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start before reading; otherwise createFromParcel would read from the end
		// of the written data.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		// The copy is complete, so the parcel goes back to the pool.
		parcel.recycle();
		return copy;
	}

	private static Intent next(Activity activity) {
		// getNextStartedActivity removes the Intent it returns, so repeated calls walk through the
		// starts in order and give null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Rows of a list without its headers and footers. */
	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The adapter's count includes headers and footers, so they are subtracted. For example,
		// 20 goods plus the load-more footer give a count of 21 and 20 rows. A list with no
		// adapter counts as 0 rows.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static boolean waitRows(final ListView list, final int count) throws Exception {
		// The check is for an exact count, not a minimum; idleUntil's boolean is returned so
		// callers can assert on it.
		return idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == count;
			}
		});
	}

	/** The goods names goodsList_V3 gives for a top and a second level, first page. */
	private static JSONArray listed(String l1, String l2) throws Exception {
		// Asks the server directly for the first page of 20 goods across every third level, to use
		// as the expected names.
		return call("goodsList_V3?categoryId_L1=" + l1 + "&categoryId_L2=" + l2 + "&categoryId_L3=all&limitCount=20&pageNum=1")
				.getJSONArray("data");
	}

	private static List<String> names(JSONArray goods) throws Exception {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < goods.length(); i++) {
			out.add(goods.getJSONObject(i).getString("good_name"));
		}
		return out;
	}

	/** The goods names a DetailCategory list shows, once its answer is there. */
	private static List<String> shown(final ListView goods) throws Exception {
		// Waits for at least one row first, because reading before the answer arrives would give
		// an empty list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(goods) > 0;
			}
		});
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(goods); i++) {
			out.add(text(row(goods, i), R.id.classify_name));
		}
		return out;
	}

	@Test
	public void chooseLocationBySearchOrLocatingAgain() throws Exception {
		TabHostActivity host = hostWithHome();
		Button address = (Button) host.findViewById(R.id.address_btn);

		// The address button starts LocationSelect for a result, so the request is taken from
		// home's shadow and answered later through receiveResult.
		host.findViewById(R.id.address_btn).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertStarted(LocationSelect.class, asked.intent);
		final LocationSelect select = (LocationSelect) open(sent(asked.intent));
		type(select, R.id.location_input, "黄果树");
		final ListView places = (ListView) select.findViewById(R.id.location_list);
		// The list must hold exactly four rows for this search before any row text is read.
		assertTrue(waitRows(places, 4));
		assertEquals("安顺黄果树机场", text(row(places, 1), R.id.search_title));
		type(select, R.id.location_input, "无此地点");
		// idleFor gives the empty answer time to arrive; the whole list count, not just rows, must
		// drop to 0, so no stale rows remain.
		idleFor(100);
		assertEquals("a search with no places empties the list", 0, places.getCount());
		type(select, R.id.location_input, "黄果树");
		assertTrue(waitRows(places, 4));
		// Choosing a row finishes the screen with result code 0 and the place in the result
		// Intent.
		clickRow(places, 1);
		assertTrue(select.isFinishing());
		assertEquals(0, shadowOf(select).getResultCode());
		Intent picked = shadowOf(select).getResultIntent();
		// The result is passed to home explicitly through its shadow; home must then show the
		// place name and store its latLng.
		shadowOf(home).receiveResult(asked.intent, 0, picked);
		assertEquals("安顺黄果树机场", address.getText().toString());
		assertEquals("26.26_105.873", prefs("location").getString("latLng", ""));

		host.findViewById(R.id.address_btn).performClick();
		asked = shadowOf(home).getNextStartedActivityForResult();
		final LocationSelect again = (LocationSelect) open(sent(asked.intent));
		// Locating again finishes the screen by itself once the new fix arrives, so the test waits
		// for that, then forwards whatever result code and Intent the screen set.
		click(again, R.id.again_location);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.isFinishing();
			}
		});
		shadowOf(home).receiveResult(asked.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertEquals("天安门", address.getText().toString());
		assertEquals("39.9087_116.3975", prefs("location").getString("latLng", ""));

		// back leaves the place as it is
		host.findViewById(R.id.address_btn).performClick();
		asked = shadowOf(home).getNextStartedActivityForResult();
		LocationSelect back = (LocationSelect) open(sent(asked.intent));
		click(back, R.id.location_back);
		// Back sets result code 5, which is forwarded like the other results, and the address must
		// stay the place chosen before.
		assertEquals(5, shadowOf(back).getResultCode());
		shadowOf(home).receiveResult(asked.intent, 5, shadowOf(back).getResultIntent());
		assertEquals("天安门", address.getText().toString());
	}

	@Test
	public void homeBannersRecommendationsAndCategoryButtonsOpenTheirScreens() throws Exception {
		TabHostActivity host = hostWithHome();
		ListView list = (ListView) host.findViewById(R.id.main_list);
		View head = row(list, 0);

		// The banner pager is the first child of the ad_view group inside the list's first row.
		ViewPager pager = (ViewPager) ((ViewGroup) head.findViewById(R.id.ad_view)).getChildAt(0);
		assertEquals(6, pager.getAdapter().getCount());
		// Screens and extras line up by index, one per banner; each extras array lists key and
		// value pairs, and the null for location matches the banner that sends none.
		Class<?>[] screens = {RecommendWeb.class, ShopDetailActivity.class, GoodsActivity.class, DetailCategory.class,
				MerchantActivity.class, NewGoodActivity.class};
		String[][] extras = {{"url", System.getProperty("mall.base") + "event/spring.html"}, {"storeId", "1001"}, {"threeId", "30001"},
				{"l2_id", "201", "mark", "list", "location", null}, {"storeId", "2001"}, {"productId", "40001"}};
		Intent banner4 = null;
		for (int i = 0; i < screens.length; i++) {
			((View) pager.getAdapter().instantiateItem(pager, i)).performClick();
			Intent intent = assertStarted(screens[i], next(home), extras[i]);
			// Keeps the Intent of the banner at index 3, the category link, so it can be opened
			// below.
			banner4 = i == 3 ? intent : banner4;
		}
		// a type-4 banner sends no "location": the category opens all the same
		DetailCategory fruit = (DetailCategory) open(sent(banner4));
		// The title shows the top-level name, and the category button shows the second-level name.
		assertEquals("生鲜水果", text(fruit.getWindow().getDecorView(), R.id.classify_title));
		assertEquals("新鲜水果", text(fruit.getWindow().getDecorView(), R.id.good_list_category));
		ListView goods = (ListView) fruit.findViewById(R.id.classify_list);
		// The expected names are the server's first page for top level 2 and second level 201, the
		// l2_id this banner sent.
		assertEquals(names(listed("2", "201")), shown(goods));
		assertTrue(shown(goods).contains("烟台红富士苹果"));

		// recommendation rows: 超市特惠 (3 goods), 附近美食 (takeaway stores and dishes), 品质好店 (stores, categories, page)
		View three = row(list, 1), four = row(list, 2), five = row(list, 3);
		assertEquals("超市特惠", text(three, R.id.three_title));
		three.findViewById(R.id.three_2).performClick();
		assertStarted(GoodsActivity.class, next(home), "threeId", "30002");
		four.findViewById(R.id.four_1).performClick();
		assertStarted(MerchantActivity.class, next(home), "storeId", "2001");
		four.findViewById(R.id.four_4).performClick();
		assertStarted(NewGoodActivity.class, next(home), "productId", "40002");
		five.findViewById(R.id.five_2).performClick();
		assertStarted(ShopDetailActivity.class, next(home), "storeId", "1002");
		five.findViewById(R.id.five_4).performClick();
		// This category link sends location "0", whereas the banner for the same category sends
		// none.
		assertStarted(DetailCategory.class, next(home), "l2_id", "201", "mark", "list", "location", "0");
		five.findViewById(R.id.five_5).performClick();
		assertStarted(RecommendWeb.class, next(home), "url", System.getProperty("mall.base") + "event/shops.html");

		// category buttons by type: 1 goods, 5 takeaway, 3 services, 2 stores
		ViewGroup one = (ViewGroup) head.findViewById(R.id.row_one), two = (ViewGroup) head.findViewById(R.id.row_two);
		assertEquals(4, one.getChildCount());
		assertEquals(4, two.getChildCount());
		one.getChildAt(0).findViewById(R.id.category_item_btn).performClick();
		// Kept so the goods category can be opened afterwards.
		Intent market = assertStarted(DetailCategory.class, next(home), "mark", "main", "l2_id", "101");
		one.getChildAt(3).findViewById(R.id.category_item_btn).performClick();
		assertStarted(New_ShopListActivity.class, next(home), "mark", "main", "title", "美食外卖");
		two.getChildAt(1).findViewById(R.id.category_item_btn).performClick();
		assertStarted(ShopSpeedyList.class, next(home), "mark", "main", "title", "家政服务", "location", "0");
		two.getChildAt(2).findViewById(R.id.category_item_btn).performClick();
		assertStarted(ShopListActivity.class, next(home), "mark", "main", "title", "休闲娱乐");

		// the goods category opens on all its goods, one row per goods (its specs are chosen on the goods page)
		DetailCategory all = (DetailCategory) open(sent(market));
		goods = (ListView) all.findViewById(R.id.classify_list);
		// The expected list is the server's page for top level 1 with l2 "all", even though the
		// button sent l2_id 101.
		assertEquals(names(listed("1", "all")), shown(goods));
		assertTrue(shown(goods).contains("乐事原味薯片 70g"));
		GridView grid = (GridView) all.findViewById(R.id.classify_gridview);
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void categoryTabShowsEveryCategoryAndRoutesByType() throws Exception {
		TabHostActivity host = hostWithHome();
		CategoryActivity tab = (CategoryActivity) tabOf(host, R.id.category_page);
		final ListView list = (ListView) host.findViewById(R.id.category_list);
		// Waits for exactly the eight categories named below before reading any row.
		assertTrue(waitRows(list, 8));
		String[] names = {"超市便利", "生鲜水果", "数码家电", "美食外卖", "甜品饮品", "家政服务", "休闲娱乐", "丽人美发"};
		Class<?>[] screens = {DetailCategory.class, DetailCategory.class, DetailCategory.class, New_ShopListActivity.class,
				New_ShopListActivity.class, ShopSpeedyList.class, ShopListActivity.class, ShopListActivity.class};
		for (int i = 0; i < names.length; i++) {
			View row = row(list, i);
			assertEquals(names[i], text(row, R.id.category_text));
			GridView grid = (GridView) row.findViewById(R.id.category_gridview);
			// Each category's grid holds three entries, and the one at index 1 is clicked.
			assertEquals(3, grid.getAdapter().getCount());
			clickRow(grid, 1);
			// Every route carries mark "category", location "1", and a CategoryUtil under info
			// whose title must equal the category name.
			Intent intent = assertStarted(screens[i], next(tab), "mark", "category", "location", "1");
			assertEquals(names[i], ((CategoryUtil) intent.getSerializableExtra("info")).getTitle());
			if (screens[i] == DetailCategory.class) {
				// Goods categories pass the clicked entry's id, which this data numbers as the
				// category's position times 100 plus 2. For example, the first category gives 102
				// and the third gives 302.
				assertEquals(String.valueOf((i + 1) * 100 + 2), intent.getStringExtra("l2_id"));
			} else {
				// Categories of other types pass the category name as title instead of an id.
				assertEquals(names[i], intent.getStringExtra("title"));
			}
		}
	}

	@Test
	public void goodsListFiltersSortsAndLoadsMore() throws Exception {
		TabHostActivity host = hostWithHome();
		CategoryActivity tab = (CategoryActivity) tabOf(host, R.id.category_page);
		ListView categories = (ListView) host.findViewById(R.id.category_list);
		assertTrue(waitRows(categories, 8));
		// The first grid entry of the third category, a goods category, so DetailCategory opens.
		clickRow((GridView) row(categories, 2).findViewById(R.id.category_gridview), 0);
		final DetailCategory screen = (DetailCategory) open(sent(next(tab)));
		final ListView list = (ListView) screen.findViewById(R.id.classify_list);
		// The first page holds exactly 20 goods, with the load-more footer after them.
		assertTrue(waitRows(list, 20));
		assertEquals("数码家电", text(screen.getWindow().getDecorView(), R.id.classify_title));
		assertEquals("手机配件", text(screen.getWindow().getDecorView(), R.id.good_list_category));
		// The footer is read at adapter position 20, right after the last goods row.
		final Button more = (Button) row(list, 20).findViewById(R.id.load_more_foot);
		assertEquals("点击加载更多", more.getText().toString());

		// the grid of the chosen second level: 全部 and its third levels, four until 更多
		final GridView grid = (GridView) screen.findViewById(R.id.classify_gridview);
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("全部", text(row(grid, 0), R.id.grid_item));
		View gridMore = screen.findViewById(R.id.classify_more);
		assertEquals(View.VISIBLE, gridMore.getVisibility());
		// Expanding adds the fifth cell and hides the more view, so it cannot be used again.
		gridMore.performClick();
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals(View.GONE, gridMore.getVisibility());
		assertEquals("移动电源", text(row(grid, 4), R.id.grid_item));

		// load more until no more: 23 goods
		more.performClick();
		assertTrue(waitRows(list, 23));
		assertEquals("已无更多商品", more.getText().toString());
		assertFalse(more.isEnabled());

		// a third level from the grid
		row(grid, 2).findViewById(R.id.grid_item).performClick();
		// A third level replaces the list with its six goods, fewer than a page, so the footer
		// reads no more at once.
		assertTrue(waitRows(list, 6));
		assertEquals("Type-C数据线 1米", text(row(list, 0), R.id.classify_name));
		assertEquals("已无更多商品", more.getText().toString());

		// each sort of the popup, on these six
		String[] firsts = {"Type-C数据线 1米", "Type-C数据线 1米", "Type-C数据线 1米", "100W快充数据线", "Type-C数据线 1米"};
		for (int sort = 0; sort < firsts.length; sort++) {
			click(screen, R.id.good_list_sort);
			PopupWindow popup = popup();
			final ListView sorts = (ListView) popup.getContentView().findViewById(R.id.filter_listView);
			assertEquals(5, rows(sorts));
			// The wait treats a changed item click listener as the sign that the re-sorted answer
			// is on screen.
			final Object shown = list.getOnItemClickListener();
			clickRow(sorts, sort);
			assertFalse(popup.isShowing());
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return list.getOnItemClickListener() != shown;
				}
			});
			assertEquals(6, rows(list));
			assertEquals(firsts[sort], text(row(list, 0), R.id.classify_name));
		}
		// The last sort in the loop, position 4, names the sort button, and its rows must come in
		// rising price.
		assertEquals("价格最低", text(screen.getWindow().getDecorView(), R.id.good_list_sort));
		List<Double> prices = new ArrayList<Double>();
		for (int i = 0; i < 6; i++) {
			// Each price starts with a one-character currency sign, which is cut off before
			// parsing.
			prices.add(Double.valueOf(text(row(list, i), R.id.classify_price).substring(1)));
		}
		List<Double> sorted = new ArrayList<Double>(prices);
		Collections.sort(sorted);
		assertEquals(sorted, prices);
		// A German default locale writes decimals with a comma, yet the price must still print the
		// way Double's string form does; the old locale is restored even if the check fails.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("￥" + prices.get(0), text(row(list, 0), R.id.classify_price));
		} finally {
			Locale.setDefault(locale);
		}

		// the category popup: another second level with no goods, then all of the top category
		click(screen, R.id.good_list_category);
		PopupWindow popup = popup();
		ListView left = (ListView) popup.getContentView().findViewById(R.id.category_listView_left);
		ListView right = (ListView) popup.getContentView().findViewById(R.id.category_listView_right);
		assertEquals(Arrays.asList("分类", "手机配件", "生活电器", "厨房电器"), texts(left, R.id.mainitem_txt));
		// Left row 2 fills the right column with that second level's entries, and picking one
		// closes the popup.
		clickRow(left, 2);
		assertEquals(Arrays.asList("全部", "电风扇", "吸尘器"), texts(right, R.id.category_right_text));
		clickRow(right, 1);
		assertFalse(popup.isShowing());
		// With no goods, the empty view shows and the list hides; the category button names the
		// second level, not the entry picked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.no_goods_lly).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("生活电器", text(screen.getWindow().getDecorView(), R.id.good_list_category));

		click(screen, R.id.good_list_category);
		popup = popup();
		// Left row 0 selects the whole top category: a full first page of 20 again, with the list
		// visible once more.
		clickRow((ListView) popup.getContentView().findViewById(R.id.category_listView_left), 0);
		assertTrue(waitRows(list, 20));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("透明防摔手机壳", text(row(list, 0), R.id.classify_name));

		// a goods row opens the goods page
		clickRow(list, 0);
		assertStarted(GoodsActivity.class, next(screen), "threeId", "30021");
	}

	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// Bound by rows, so headers and footers are never read as entries.
		for (int i = 0; i < rows(list); i++) {
			out.add(text(row(list, i), id));
		}
		return out;
	}

	@Test
	public void searchGroupsResultsOpensThemAndKeepsHistory() throws Exception {
		TabHostActivity host = hostWithHome();
		host.findViewById(R.id.search_image).performClick();
		// The search icon on home starts SearchActivity, which is opened from a parcel copy of
		// that Intent.
		SearchActivity search = (SearchActivity) open(sent(assertStarted(SearchActivity.class, next(home))));
		ExpandableListView list = (ExpandableListView) search.findViewById(R.id.search_list);

		// Keys are zero-padded ids, so the TreeMap iterates in numeric id order, the order the
		// history is checked in.
		Map<String, Class<?>> opened = new TreeMap<String, Class<?>>();
		searchAndOpen(search, "家", opened, ShopDetailActivity.class, GoodsActivity.class, ServeActivity.class);
		assertEquals(Arrays.asList("洁家家政服务中心", "家用多口充电插座", "家庭日常保洁 3小时"), firstChildren(list));
		searchAndOpen(search, "黄焖鸡", opened, MerchantActivity.class, NewGoodActivity.class);
		assertEquals(Arrays.asList("老街黄焖鸡(王府井店)", "黄焖鸡米饭"), firstChildren(list));
		// A word with no match must leave no groups at all, and searchFor with no titles waits for
		// exactly that.
		searchFor(search, "火星");

		// the field empty again: what was opened, each opening its screen again
		type(search, R.id.search_info_edit, "");
		assertEquals(Arrays.asList("历史记录"), groups(list));
		List<String> ids = new ArrayList<String>(opened.keySet());
		// One history row per distinct opened id, since equal ids share a single key.
		assertEquals(ids.size(), children(list, 0).size());
		for (int i = 0; i < ids.size(); i++) {
			Intent intent = tap(search, list, 0, i);
			assertEquals(opened.get(ids.get(i)).getName(), intent.getComponent().getClassName());
			// Compared as numbers, because the keys carry leading zeros.
			assertEquals(Long.parseLong(ids.get(i)), Long.parseLong(id(intent)));
		}
		// The clear button is in the last view the list's adapter gives, after the history rows.
		Button clear = (Button) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.search_foot);
		assertEquals("清空历史记录", clear.getText().toString());
		clear.performClick();
		// After clearing, the button text changes and the history group has no rows left.
		assertEquals("没有历史记录", clear.getText().toString());
		assertEquals(0, children(list, 0).size());
	}

	/** The id extra a result's screen gets. */
	private static String id(Intent intent) {
		// Returns the first of these keys the Intent has, in this order, or null when it has none
		// of them.
		for (String key : new String[] {"storeId", "productId", "threeId"}) {
			if (intent.hasExtra(key)) {
				return intent.getStringExtra(key);
			}
		}
		return null;
	}

	/**
	 * Searches; the groups and their rows are the server's answer; the first row of each group opens the
	 * screen given for it with its id. What opened is kept by id (history lists by id).
	 */
	private static void searchAndOpen(SearchActivity search, String word, Map<String, Class<?>> opened, Class<?>... screens)
			throws Exception {
		// Uses the same coordinates as the located place, and URL-encodes the word because it may
		// hold non-ASCII characters.
		JSONObject data = call("selectKeyWord?x=39.9087&y=116.3975&keyWord=" + URLEncoder.encode(word, "UTF-8"))
				.getJSONObject("data");
		List<String> titles = new ArrayList<String>();
		List<List<String[]>> rows = new ArrayList<List<String[]>>();
		// Each entry gives the JSON key, the group title the screen shows, and the field naming a
		// row; groups with no results are skipped.
		String[][] groups = {{"storeData", "店铺", "store_name"}, {"goodsData", "商品", "good_name"}, {"fuwuData", "服务", "good_name"}};
		for (String[] group : groups) {
			JSONArray array = data.getJSONArray(group[0]);
			if (array.length() > 0) {
				titles.add(group[1]);
				List<String[]> found = new ArrayList<String[]>();
				for (int i = 0; i < array.length(); i++) {
					found.add(new String[] {array.getJSONObject(i).getString("id"), array.getJSONObject(i).getString(group[2])});
				}
				rows.add(found);
			}
		}
		// Waits until the screen's groups equal exactly these titles, in this order.
		searchFor(search, word, titles.toArray(new String[0]));
		ExpandableListView list = (ExpandableListView) search.findViewById(R.id.search_list);
		// The caller must name one screen for each non-empty group.
		assertEquals(screens.length, titles.size());
		for (int g = 0; g < titles.size(); g++) {
			List<String> names = new ArrayList<String>();
			for (String[] row : rows.get(g)) {
				names.add(row[1]);
			}
			assertEquals(names, children(list, g));
			Intent intent = assertStarted(screens[g], tap(search, list, g, 0));
			assertEquals(rows.get(g).get(0)[0], id(intent));
			// Padded to ten digits so the map orders keys numerically; for example, 2001 becomes
			// "0000002001" and sorts before "0000030001".
			opened.put(String.format("%010d", Long.parseLong(id(intent))), screens[g]);
		}
	}

	private static List<String> firstChildren(ExpandableListView list) {
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			// Fails if any group has no rows, since get(0) is taken from each.
			out.add(children(list, g).get(0));
		}
		return out;
	}

	private static void searchFor(SearchActivity search, String word, final String... groups) throws Exception {
		final ExpandableListView list = (ExpandableListView) search.findViewById(R.id.search_list);
		type(search, R.id.search_info_edit, word);
		// The word doubles as the failure message; with no titles given, the list must end up with
		// no groups.
		assertTrue(word, idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return groups(list).equals(Arrays.asList(groups));
			}
		}));
	}

	private static List<String> groups(ExpandableListView list) {
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			// Groups are compared through their string form.
			out.add(String.valueOf(list.getExpandableListAdapter().getGroup(g)));
		}
		return out;
	}

	private static List<String> children(ExpandableListView list, int group) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int c = 0; c < adapter.getChildrenCount(group); c++) {
			// Each child view is built fresh from the adapter with no view to reuse, so rows are
			// read without relying on what is on screen.
			out.add(text(adapter.getChildView(group, c, false, null, list), R.id.search_body_text));
		}
		return out;
	}

	private static Intent tap(Activity screen, ExpandableListView list, int group, int child) {
		// Only the children of an expanded group have list positions, so expansion is asserted
		// first.
		assertTrue(list.isGroupExpanded(group));
		// performItemClick needs the flat position, which counts group rows as well as child rows.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), flat, child);
		return next(screen);
	}

	@Test
	public void eventsTabListsEventsAndRoutesByType() throws Exception {
		TabHostActivity host = hostWithHome();
		final EventActivity events = (EventActivity) tabOf(host, R.id.activity_page);
		final ListView list = (ListView) host.findViewById(R.id.event_list);
		// Waits for exactly six event rows before reading any of them.
		assertTrue(waitRows(list, 6));
		assertEquals("春季购物节，全场满减", text(row(list, 0), R.id.event_text));
		// onKeyDown must return false for volume keys, so the key is not consumed.
		assertFalse("volume keys reach the system", events.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// type 4 opens the category once the tab's main_V3 has answered
		final Intent[] category = new Intent[1];
		// Clicks made before that answer start nothing, so click and check repeat inside the wait
		// until one Intent is queued.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				clickRow(list, 3);
				category[0] = next(events);
				return category[0] != null;
			}
		});
		assertStarted(DetailCategory.class, category[0], "l2_id", "201", "mark", "list", "location", null);
		// The repeated clicks must have queued exactly one start.
		assertNull(next(events));

		clickRow(list, 0);
		// The url extra is fetched with bytes() to check that the page the link names is served
		// with the expected text.
		String page = assertStarted(RecommendWeb.class, next(events), "url", System.getProperty("mall.base") + "event/spring.html")
				.getStringExtra("url");
		assertTrue(new String(bytes(page, "text/html"), "UTF-8").contains("活动期间全场满100减20"));
		clickRow(list, 1);
		assertStarted(ShopDetailActivity.class, next(events), "storeId", "1001");
		clickRow(list, 2);
		assertStarted(GoodsActivity.class, next(events), "threeId", "30001");
		clickRow(list, 4);
		assertStarted(MerchantActivity.class, next(events), "storeId", "2001");
		clickRow(list, 5);
		assertStarted(NewGoodActivity.class, next(events), "productId", "40001");

		// Opening the event's category must show the same server list as the banner with the same
		// l2_id.
		DetailCategory fruit = (DetailCategory) open(sent(category[0]));
		assertEquals("新鲜水果", text(fruit.getWindow().getDecorView(), R.id.good_list_category));
		ListView goods = (ListView) fruit.findViewById(R.id.classify_list);
		assertEquals(names(listed("2", "201")), shown(goods));
	}
}
