/*
 * Exercises the personal tab and every screen it leads to under Robolectric, logging in with a
 * user token, pressing views by id and checking both what the screens show and what the server
 * then holds, read back through direct `call` requests. The helpers `centre`, `press` and
 * `rowIntent` share the `host` and `centre` fields, so `centre` must run in a test before either
 * of the other two. Screens opened for a result are chained with `forResult`, `open` and
 * `finishTo`, which hands the finished child's result code and intent to its parent the way the
 * framework would. All tests share one server for the class, so each registers its own phone
 * number and any server failure switched on is switched off again in a `finally` block.
 */
package com.evritec.mall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.mall.adapter.ManageAddressAdapter;
import com.evritec.mall.adapter.NoAddAdapter;
import com.evritec.mall.db.DatabaseHelper;
import com.evritec.mall.http.Urls;
import com.evritec.mall.server.MallServer;
import com.evritec.mall.server.PersonalApi;
import com.evritec.mall.ui.AboutUs;
import com.evritec.mall.ui.AddAddActivity;
import com.evritec.mall.ui.ContactUs;
import com.evritec.mall.ui.DetailCategory;
import com.evritec.mall.ui.GoodsActivity;
import com.evritec.mall.ui.InputLoginActivity;
import com.evritec.mall.ui.LocationSelect;
import com.evritec.mall.ui.ManageAddActivity;
import com.evritec.mall.ui.ModifyName;
import com.evritec.mall.ui.ModifyNewPhone;
import com.evritec.mall.ui.ModifyPWD;
import com.evritec.mall.ui.ModifyPhone;
import com.evritec.mall.ui.MyAccount;
import com.evritec.mall.ui.MyFavorite;
import com.evritec.mall.ui.MyIntegral;
import com.evritec.mall.ui.Opinion;
import com.evritec.mall.ui.OrderList;
import com.evritec.mall.ui.PersonalCenter;
import com.evritec.mall.ui.SignAddActivity;
import com.evritec.mall.ui.TabHostActivity;
import com.evritec.mall.ui.TopUpDetail;
import com.evritec.mall.web.AddGoodsWeb;
import com.evritec.mall.web.JavaScriptObject;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import shoppingcar.MerchantActivity;

import static com.evritec.mall.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre, account, points, favourites, addresses, feedback, add-goods page and push alias, against the mall server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

	/** The tab host and its personal tab; the tab's views sit in the host's window. */
	private TabHostActivity host;
	/**
	 * Set only by `centre`; `press` and `rowIntent` read the started intents from this tab
	 * activity, so they must not be called before `centre` has run in the same test.
	 */
	private PersonalCenter centre;

	/**
	 * Runs once before any test of the class, so every test sees the users, orders and addresses
	 * earlier tests left on the same server; this is why each test registers a different phone
	 * number.
	 */
	@BeforeClass
	public static void startServer() {
		server();
	}

	/**
	 * Returns -1 while the list has no adapter yet and 0 for a loaded but empty list, so callers
	 * can tell not loaded from empty; `addAddress` waits for a count above 0, which -1 never
	 * meets.
	 */
	private static int count(Activity a, int listId) {
		ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
		return adapter == null ? -1 : adapter.getCount();
	}

	/** Logs in, starts the tab host and shows the personal tab, once the centre's answer has arrived. */
	private void centre(String token) throws Exception {
		// Clicking the tab button on the host is what makes the personal tab current; `tab(host)`
		// is then read as the `PersonalCenter` that the later row and button clicks start screens
		// from.
		host = host(token);
		click(host, R.id.personal_center_page);
		centre = (PersonalCenter) tab(host);
		// The `categoryUtil` field turning non-null is taken as the sign that the centre's answer
		// has been read; rows such as the points store are clicked right after, and in `branches`
		// that row starts nothing when the answer failed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(centre, "categoryUtil") != null;
			}
		});
	}

	/** Clicks a view of the personal tab, returns the screen the centre starts. */
	private Intent press(int id) throws Exception {
		// The view lives in the host's window, but the tab activity is the one that starts the
		// next screen, so the intent is read from `centre` and not from `host`.
		click(host, id);
		return started(centre);
	}

	/** The screen a row of the personal list starts. */
	private Intent rowIntent(int position) throws Exception {
		// Each call clicks the row anew and pops the next started intent; it is null when the row
		// starts nothing, so callers that read `getComponent` fail there.
		clickRow((ListView) host.findViewById(R.id.personal_list), position);
		return shadowOf(centre).getNextStartedActivity();
	}

	private static ShadowActivity.IntentForResult forResult(Activity a) throws Exception {
		// `started` comes first so that the start has taken place before the for-result record is
		// read; that record's intent is what `receiveResult` later uses to route the child's
		// answer back.
		started(a);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Waits for the child to finish and hands its result to the parent. */
	private static void finishTo(Activity parent, ShadowActivity.IntentForResult sent, final Activity child) throws Exception {
		// The child finishes only after its own work, for example a save request, so the result
		// code and intent are read once `isFinishing` is true rather than straight after the
		// click.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return child.isFinishing();
			}
		});
		// `receiveResult` matches `sent.intent` against the parent's for-result starts and
		// delivers the child's code and data to the parent's `onActivityResult`, for example the
		// new nickname that `myAccount` then reads from the hint.
		shadowOf(parent).receiveResult(sent.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The screen once its server answer has been read into the given field. */
	private static <T extends Activity> T loaded(final T screen, final String answer) throws Exception {
		// The named field, such as `cash` on `MyIntegral` or `array` on the list screens, is
		// non-null once the screen has stored its parsed answer, so asserts on the views after
		// this see filled content.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(screen, answer) != null;
			}
		});
		return screen;
	}

	@Test
	public void personalCentre() throws Exception {
		String token = register("13900000901", "abc123");
		// An address and one order are put on the server before the centre opens, so its answer
		// carries a default address and one order to count.
		assertEquals(0, call("locationAdd?idtoken=" + wire(token) + "&userName=" + URLEncoder.encode("王五", "UTF-8") + "&userPhone=13900000901"
				+ "&detailRegion=" + URLEncoder.encode("天安门 | 1号", "UTF-8") + "&x=39.9087&y=116.3975").getInt("code"));
		assertEquals(0, call("orderSub_V4?idtoken=" + wire(token) + "&goodsId=30001_1&payType=1&peisong_type=1001_0,")
				.getInt("code"));
		centre(token);
		assertEquals("13900000901", text(host, R.id.account_name));
		// The single order placed above reads as 1 and makes `pay_amount` visible, while
		// `use_amount` stays gone.
		assertEquals("1", text(host, R.id.pay_amount));
		assertEquals(View.VISIBLE, host.findViewById(R.id.pay_amount).getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.use_amount).getVisibility());
		// The centre copies the default address into the `address` prefs, with the name and detail
		// region exactly as sent to `locationAdd`, including the ` | ` separator.
		assertEquals("王五", prefs("address").getString("name", ""));
		assertEquals("天安门 | 1号", prefs("address").getString("location", ""));

		// The three arrays are parallel by index, so `all_order` must give type `4` and `wait_pay`
		// type `0`; they must keep the same length, because the loop runs on `buttons.length`.
		int[] buttons = { R.id.all_order, R.id.wait_pay, R.id.wait_use, R.id.wait_evaluate, R.id.refund };
		String[] titles = { "全部订单", "待付款", "待使用", "待评价", "取消/退款" };
		String[] types = { "4", "0", "1", "2", "3" };
		for (int i = 0; i < buttons.length; i++) {
			Intent list = press(buttons[i]);
			assertEquals(OrderList.class.getName(), list.getComponent().getClassName());
			assertEquals(titles[i], list.getStringExtra("title"));
			assertEquals(types[i], list.getStringExtra("type"));
		}
		assertEquals(MyAccount.class.getName(), press(R.id.goto_my_info).getComponent().getClassName());
		// Indexed by list position. Position 4, the `null`, starts no screen but opens a dialog,
		// which the cache test at the end covers.
		Class<?>[] rows = { DetailCategory.class, MyIntegral.class, MyFavorite.class, ManageAddActivity.class, null,
				AddGoodsWeb.class, Opinion.class, ContactUs.class, AboutUs.class };
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] != null) {
				assertEquals(rows[i].getName(), rowIntent(i).getComponent().getClassName());
			}
		}
		// Only the address row's intent carries the `mark` extra, here with the value
		// `PersonalCenter`.
		assertEquals("PersonalCenter", rowIntent(3).getStringExtra("mark"));

		// the points store lists its goods; its category popup works from the first tap
		final DetailCategory store = (DetailCategory) open(rowIntent(0));
		assertEquals("积分商城", text(store, R.id.classify_title));
		final ListView goods = (ListView) store.findViewById(R.id.classify_list);
		// Both visibility and the count of 2 are awaited, because the list can be shown before its
		// answer has filled the adapter.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return goods.getVisibility() == View.VISIBLE && goods.getAdapter().getCount() == 2;
			}
		});
		assertEquals("不锈钢保温杯 500ml", text(row(goods, 0), R.id.classify_name));
		// The category popup opens on the first tap; its left list is expected to have 2 entries,
		// and picking left row 1 fills the right list and sets the category button's text.
		click(store, R.id.good_list_category);
		PopupWindow popup = popup();
		ListView left = (ListView) popup.getContentView().findViewById(R.id.category_listView_left);
		ListView right = (ListView) popup.getContentView().findViewById(R.id.category_listView_right);
		assertEquals(2, left.getAdapter().getCount());
		clickRow(left, 1);
		assertEquals(2, right.getAdapter().getCount());
		assertEquals("积分兑换", text(store, R.id.good_list_category));
		// The current list object is kept so that the reload after picking the right-hand row can
		// be spotted by identity (`!=`); a new answer counts even if its content is equal.
		final Object before = field(store, "array");
		clickRow(right, 1);
		assertEquals("90101", field(store, "threeId"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(store, "array") != before;
			}
		});
		assertEquals("不锈钢保温杯 500ml", text(row(goods, 0), R.id.classify_name));

		// clear cache empties the cart once confirmed
		SQLiteDatabase db = new DatabaseHelper(centre, null, null, 1).getWritableDatabase();
		db.execSQL("insert into cart(pid,pprice,pcount,uid,pname) values (30001,6.5,2,1,'薯片')");
		// Row 4 asks for confirmation in a dialog, and the cart is emptied only after the positive
		// button is pressed.
		clickRow((ListView) host.findViewById(R.id.personal_list), 4);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "cart"));
	}

	@Test
	public void myAccount() throws Exception {
		String phone = "13900000902";
		String token = register(phone, "abc123");
		centre(token);
		// The controller is kept so that the account screen can be paused and resumed by hand
		// around the phone change further down.
		ActivityController<MyAccount> controller = Robolectric
				.buildActivity(MyAccount.class, press(R.id.goto_my_info)).setup();
		MyAccount account = controller.get();
		// With no nickname set, the nickname field's hint shows the bound phone number.
		assertEquals(phone, ((TextView) account.findViewById(R.id.nick_name_text)).getHint().toString());
		assertEquals(phone, text(account, R.id.bound_phone));

		// nickname
		click(account, R.id.my_account1);
		// The nickname screen is started for a result; without `finishTo` the account screen would
		// never see the new name, and the hint would keep the phone number.
		ShadowActivity.IntentForResult sent = forResult(account);
		ModifyName name = (ModifyName) open(sent.intent);
		type(name, R.id.name_edit, "小红");
		assertEquals("修改成功", clickForToast(name, R.id.name_modify));
		finishTo(account, sent, name);
		assertEquals("小红", ((TextView) account.findViewById(R.id.nick_name_text)).getHint().toString());

		// password
		ModifyPWD pwd = (ModifyPWD) open(clickForActivity(account, R.id.my_account2));
		type(pwd, R.id.oldPWD, "abc123");
		type(pwd, R.id.newPWD, "xyz789");
		type(pwd, R.id.againPWD, "xyz789");
		assertEquals("修改成功", clickForToast(pwd, R.id.password_modify));
		// A login with the new password giving code 0 shows the change reached the server, not
		// only the screen's toast.
		assertEquals(0, call("appLogin?phone=" + phone + "&pwd=xyz789").getInt("code"));

		// phone, seen again when the account screen comes back
		String newPhone = "13900000912";
		controller.pause();
		ModifyPhone current = (ModifyPhone) open(clickForActivity(account, R.id.my_account3));
		clickForToast(current, R.id.modify_get_code);
		// `MallServer.smsCode` gives the code the server sent to that number, so the test types
		// the same code a user would receive.
		type(current, R.id.input_code, MallServer.smsCode(phone));
		ModifyNewPhone change = (ModifyNewPhone) open(clickForActivity(current, R.id.phone_modify));
		type(change, R.id.input_new_phone, newPhone);
		clickForToast(change, R.id.modify_new_code);
		type(change, R.id.input_new_code, MallServer.smsCode(newPhone));
		assertEquals("修改成功", clickForToast(change, R.id.phone_new_modify));
		controller.resume();
		assertEquals(newPhone, text(account, R.id.bound_phone));

		// log out: prefs cleared, home tab shown, cart and personal tabs ask for login
		click(account, R.id.exit_login);
		// The log-out confirmation is a popup window with a `sure_button` rather than an alert
		// dialog, so its button is pressed directly.
		popup().getContentView().findViewById(R.id.sure_button).performClick();
		assertTrue(account.isFinishing());
		// Log-out leaves `idToken` as an empty string, which `pref` returns here.
		assertEquals("", pref("idToken"));
		assertEquals("首页", host.getTabHost().getCurrentTabTag());
		// After log-out, both gated tabs start the login screen and the home tab stays current,
		// the same as for a user who never logged in.
		int[] gated = { R.id.shopping_cart_page, R.id.personal_center_page };
		for (int id : gated) {
			Intent login = clickForActivity(host, id);
			assertEquals(InputLoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals("首页", host.getTabHost().getCurrentTabTag());
		}
	}

	@Test
	public void points() throws Exception {
		// A seeded user's token is used, so the points and the log come from the server's seed
		// data and not from a registration.
		centre("1|13800000001");
		MyIntegral integral = loaded((MyIntegral) open(rowIntent(1)), "cash");
		// The first four characters of the balance text are a label before the number; they are
		// cut off and spaces trimmed so the number can be compared with the server's `point`.
		String balance = text(integral, R.id.my_balance).substring(4).trim();
		assertEquals(call("gainUserIntegral?idtoken=" + wire("1|13800000001")).getJSONObject("data").getString("point"), balance);

		TopUpDetail log = loaded((TopUpDetail) open(clickForActivity(integral, R.id.goto_detail)), "array");
		int rows = call("userCashLog?idtoken=" + wire("1|13800000001")).getJSONArray("data").length();
		// `count` reads -1 before the adapter is set, but `loaded` has already waited for the
		// answer, so this compares the full row count with the server's log.
		assertEquals(rows, count(log, R.id.top_up_list));
		ListView list = (ListView) log.findViewById(R.id.top_up_list);
		int sum = 0;
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows; i++) {
			View row = row(list, i);
			// Money texts carry a sign: removing `+` lets `parseInt` read `+6000` as 6000, while
			// `-5000` is read as -5000. The balance then has to equal the sum, so the log must
			// hold the whole history.
			sum += Integer.parseInt(text(row, R.id.detail_money).replace("+", ""));
			shown.append(text(row, R.id.detail_way)).append(text(row, R.id.detail_money)).append(text(row, R.id.detail_time)).append(';');
		}
		assertEquals(Integer.parseInt(balance), sum);
		// Each row is way, money and time run together and ended by `;`, and the whole string is
		// the failure message, so a mismatch shows every row.
		assertTrue(shown.toString(), shown.toString().contains("使用积分-50005月06日 12时05分;"));
		assertTrue(shown.toString(), shown.toString().contains("本地通赠送积分+60005月01日 09时30分;"));
	}

	@Test
	public void favourites() throws Exception {
		String token = register("13900000904", "abc123");
		// `type=0` favours a goods item; the takeaway store checked later comes from the seed data
		// of user 2.
		assertEquals(0, call("addLove?idtoken=" + wire(token) + "&goods_id=30001&type=0").getInt("code"));
		centre(token);
		MyFavorite favourite = loaded((MyFavorite) open(rowIntent(2)), "array");
		assertEquals(1, count(favourite, R.id.favorite_list));
		ListView goods = (ListView) favourite.findViewById(R.id.favorite_list);
		assertEquals("乐事原味薯片 70g", text(row(goods, 0), R.id.my_favorite_name));
		Locale locale = Locale.getDefault();
		// A German default locale writes decimals with a comma, so this checks the price is shown
		// as 6.5 whatever the device locale is; `finally` restores the locale so later tests are
		// unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("￥6.5", text(row(goods, 0), R.id.my_favorite_price));
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(View.GONE, favourite.findViewById(R.id.no_favorite_lly).getVisibility());
		clickRow(goods, 0);
		Intent next = shadowOf(favourite).getNextStartedActivity();
		assertEquals(GoodsActivity.class.getName(), next.getComponent().getClassName());
		// The goods id travels in an extra named `threeId`, the same name the points store uses
		// for its category.
		assertEquals("30001", next.getStringExtra("threeId"));

		// the seed's user 2 follows a takeaway store
		logIn("2|13800000002");
		// After `logIn` switches user, `MyFavorite` is opened directly rather than through the
		// centre, whose fields still belong to the earlier user.
		favourite = loaded(open(MyFavorite.class, null), "array");
		ListView stores = (ListView) favourite.findViewById(R.id.store_list);
		assertEquals(1, stores.getAdapter().getCount());
		assertEquals("老街黄焖鸡(王府井店)", text(row(stores, 0), R.id.my_favorite_name));
		clickRow(stores, 0);
		next = shadowOf(favourite).getNextStartedActivity();
		assertEquals(MerchantActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2001", next.getStringExtra("storeId"));
	}

	/** Adds an address through AddAddActivity and LocationSelect, back on the list. */
	private static void addAddress(ManageAddActivity manage, String name, String keyword, String house) throws Exception {
		// The address is added in two for-result steps: the list starts `AddAddActivity`, which
		// starts `LocationSelect`. Each result is handed back with `finishTo`, innermost first.
		click(manage, R.id.add_ads_button);
		ShadowActivity.IntentForResult sent = forResult(manage);
		AddAddActivity add = (AddAddActivity) open(sent.intent);
		type(add, R.id.consignee_text, name);
		type(add, R.id.cell_phone_text, "13900000905");
		type(add, R.id.house_num, house);
		click(add, R.id.full_address_text);
		ShadowActivity.IntentForResult pick = forResult(add);
		final LocationSelect select = (LocationSelect) open(pick.intent);
		type(select, R.id.location_input, keyword);
		// Typing the keyword sets off a search; `count` stays -1 until the results adapter is set,
		// so the wait also covers an answer that has not arrived yet.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(select, R.id.location_list) > 0;
			}
		});
		clickRow((ListView) select.findViewById(R.id.location_list), 0);
		finishTo(add, pick, select);
		// The picked place's name is what the form shows as the full address; the house number is
		// kept apart and joined to it when saving.
		assertEquals(keyword, text(add, R.id.full_address_text));
		click(add, R.id.save_button);
		finishTo(manage, sent, add);
	}

	private static JSONArray addresses(String token) throws Exception {
		// Reads the user's addresses straight from the server, so the asserts do not depend on
		// what the list screen shows.
		return call("locationList?idtoken=" + wire(token)).getJSONObject("data").getJSONArray("locationList");
	}

	/**
	 * Waits until the list has left the empty-list `NoAddAdapter` for `ManageAddressAdapter`, has
	 * `n` rows, and shows `name` in row `row`, since the list reloads after each change.
	 */
	private static void listed(final ManageAddActivity manage, final int n, final int row, final String name) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) manage.findViewById(R.id.address_manage_list);
				return list.getAdapter() instanceof ManageAddressAdapter && list.getAdapter().getCount() == n
						&& text(row(list, row), R.id.person_name_text).equals(name);
			}
		});
	}

	/**
	 * `sent` is a one-slot array used as an out-parameter: the caller needs both the opened screen
	 * and the for-result record for `finishTo`.
	 */
	private static SignAddActivity edit(ManageAddActivity manage, int row, ShadowActivity.IntentForResult[] sent) throws Exception {
		clickRow((ListView) manage.findViewById(R.id.address_manage_list), row);
		sent[0] = forResult(manage);
		return (SignAddActivity) open(sent[0].intent);
	}

	@Test
	public void addresses() throws Exception {
		String token = register("13900000905", "abc123");
		centre(token);
		final ManageAddActivity manage = (ManageAddActivity) open(rowIntent(3));
		// A new user has no addresses, so the list first shows the empty-list adapter; this also
		// makes sure the first answer has arrived before anything is added.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) manage.findViewById(R.id.address_manage_list)).getAdapter() instanceof NoAddAdapter;
			}
		});

		addAddress(manage, "赵六", "安顺火车站", "3-201");
		listed(manage, 1, 0, "赵六");
		addAddress(manage, "钱七", "安顺西站", "");
		listed(manage, 2, 1, "钱七");
		JSONArray saved = addresses(token);
		// The saved name is place and house number joined by ` | `; the first address added
		// becomes the default (`def` 1) and the second does not (`def` 0).
		assertEquals("安顺火车站 | 3-201", saved.getJSONObject(0).getString("locationName"));
		assertEquals("1", saved.getJSONObject(0).getString("def"));
		assertEquals("0", saved.getJSONObject(1).getString("def"));

		// edit the second: the house number stays as typed, the name changes
		ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
		SignAddActivity sign = edit(manage, 1, sent);
		// The set-default row is visible because this address is not the default.
		assertEquals(View.VISIBLE, sign.findViewById(R.id.default_add_lly).getVisibility());
		type(sign, R.id.enter_name_text, "钱八");
		type(sign, R.id.house_text, "5号");
		click(sign, R.id.modify_btn);
		finishTo(manage, sent[0], sign);
		listed(manage, 2, 1, "钱八");
		// The joined name is rebuilt from the picked place and the newly typed house number, `安顺西站
		// | 5号`.
		assertEquals("安顺西站 | 5号", addresses(token).getJSONObject(1).getString("locationName"));

		// make it the default
		sign = edit(manage, 1, sent);
		assertEquals("设置成功", clickForToast(sign, R.id.default_add));
		finishTo(manage, sent[0], sign);
		// The app updates the `address` prefs to the new default after its own request, so the
		// test waits for it rather than reading it straight away.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "钱八".equals(prefs("address").getString("name", ""));
			}
		});
		saved = addresses(token);
		assertEquals("0", saved.getJSONObject(0).getString("def"));
		assertEquals("1", saved.getJSONObject(1).getString("def"));

		// delete the first, no longer the default
		sign = edit(manage, 0, sent);
		// The first address lost the default in the step above, so its set-default row is shown
		// again.
		assertEquals(View.VISIBLE, sign.findViewById(R.id.default_add_lly).getVisibility());
		click(sign, R.id.delete_address);
		finishTo(manage, sent[0], sign);
		listed(manage, 1, 0, "钱八");
		assertEquals(1, addresses(token).length());
	}

	@Test
	public void feedbackContactAbout() throws Exception {
		String token = register("13900000906", "abc123");
		// The user id is the part of the token before `|`; `split` takes a regex, so the pipe is
		// escaped.
		String id = token.split("\\|")[0];
		centre(token);
		Opinion opinion = (Opinion) open(rowIntent(6));
		// Submitting with nothing typed gives a toast and sends nothing; the filled-in submit then
		// closes the screen.
		assertEquals("请填写您的建议或意见", clickForToast(opinion, R.id.submit_button));
		type(opinion, R.id.whereabouts, "希望增加夜间配送");
		type(opinion, R.id.you_phone, "13900000906");
		assertEquals("提交成功,感谢您宝贵的意见或建议", clickForToast(opinion, R.id.submit_button));
		assertTrue(opinion.isFinishing());
		// The last entry kept by the server is the one just sent, stored with the user id of the
		// logged-in user.
		JsonObject kept = PersonalApi.feedback().get(PersonalApi.feedback().size() - 1);
		assertEquals("希望增加夜间配送", kept.get("content").getAsString());
		assertEquals(id, kept.get("uid").getAsString());

		ContactUs contact = (ContactUs) open(rowIntent(7));
		click(contact, R.id.contact_phone);
		// The phone number is dialled only after the dialog is confirmed, through an `ACTION_CALL`
		// intent with a `tel:` URI.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		AboutUs about = (AboutUs) open(rowIntent(8));
		assertEquals("当前版本：1.0", text(about, R.id.app_version));

		// as "report a store" from a takeaway store's page, logged out
		prefs("mall").edit().clear().commit();
		MerchantActivity merchant = open(MerchantActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MerchantActivity.class).putExtra("storeId", "2001"));
		// The tab that holds the report button is selected first, and the main looper is idled so
		// the button's handler is ready before it is clicked.
		click(merchant, R.id.preferential_rb);
		ShadowLooper.idleMainLooper();
		click(merchant, R.id.report_shop);
		Opinion complaint = (Opinion) open(started(merchant));
		assertEquals("投诉商家", text(complaint, R.id.opinion_text));
		assertEquals("请输入投诉原因", text(complaint, R.id.input_opinion));
		type(complaint, R.id.whereabouts, "商品与描述不符");
		// In this complaint form a missing phone number is refused, even when the reason is filled
		// in.
		assertEquals("请填写电话号码", clickForToast(complaint, R.id.submit_button));
		type(complaint, R.id.you_phone, "13900000916");
		assertEquals("提交成功,感谢您宝贵的意见或建议", clickForToast(complaint, R.id.submit_button));
		kept = PersonalApi.feedback().get(PersonalApi.feedback().size() - 1);
		assertEquals("商品与描述不符", kept.get("content").getAsString());
		assertEquals("", kept.get("uid").getAsString());
	}

	@Test
	public void addGoodsPage() throws Exception {
		String token = register("13900000907", "abc123");
		centre(token);
		AddGoodsWeb page = (AddGoodsWeb) open(rowIntent(5));
		WebView web = (WebView) page.findViewById(R.id.add_goods_web);
		// The page is loaded with the user's token in the URL, so the server's form knows which
		// user the goods belong to.
		assertEquals(Urls.ISSUE_INFO + "idtoken=" + wire(token), shadowOf(web).getLastLoadedUrl());
		// The same URL is fetched over the network; the `\A` delimiter makes `Scanner` return the
		// whole body as one token.
		String form = new java.util.Scanner(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")
				.useDelimiter("\\A").next();
		assertTrue(form, form.contains("<form method='post' action='info_add2_android.php'>"));
		JavaScriptObject bridge = (JavaScriptObject) shadowOf(web).getJavascriptInterface("myObj");
		// The size before posting is kept, so the entry added by a successful post is found at
		// index `kept`, and a refused post leaves the size unchanged.
		int kept = PersonalApi.issued().size();

		// Robolectric runs no page script: the form is posted as the page does, and the answer's bridge calls are
		// made here. A field missing: the message shows, the page stays, nothing is kept
		runScript(postForm(token, "", "39"), bridge);
		assertEquals("请填写商品名称", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(page.isFinishing());
		assertEquals(kept, PersonalApi.issued().size());

		// filled in: the goods are kept for the user, the page reports it and closes
		runScript(postForm(token, "保温杯", "39"), bridge);
		assertEquals("发布成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(page.isFinishing());
		JsonObject goods = PersonalApi.issued().get(kept);
		assertEquals(token.split("\\|")[0] + " 保温杯 39", goods.get("uid").getAsString() + " "
				+ goods.get("name").getAsString() + " " + goods.get("price").getAsString());
	}

	/** Posts the add-goods form as the page does; returns the page answered. */
	private static String postForm(String token, String name, String price) throws Exception {
		// Sends the same urlencoded body the page's form would: the name is URL-encoded and the
		// price is sent as given. The whole reply is read as one token.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Urls.ISSUE_INFO).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(("idtoken=" + wire(token) + "&name=" + URLEncoder.encode(name, "UTF-8") + "&price="
				+ price).getBytes("UTF-8"));
		return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Makes the bridge calls of a page's script, in order, as the page would. */
	private static void runScript(String html, JavaScriptObject bridge) {
		// Matches calls of the form `myObj.name('argument')` whose argument has no single quote;
		// `refjs` goes to `refjs` and any other name to `fun1FromAndroid`, in the order they
		// appear in the page.
		java.util.regex.Matcher call = java.util.regex.Pattern.compile("myObj\\.(\\w+)\\('([^']*)'\\)").matcher(html);
		while (call.find()) {
			if (call.group(1).equals("refjs")) {
				bridge.refjs(call.group(2));
			} else {
				bridge.fun1FromAndroid(call.group(2));
			}
			// Idling after each call lets the dialog or the page's finish that the call posted
			// take place before the next call, keeping the page's order.
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void pushAliasOnStart() throws Exception {
		// Starting the tab host with a logged-in token sets the push alias to the user id, the
		// token's part before `|`, once the main looper has run.
		String token = register("13900000908", "abc123");
		host(token);
		ShadowLooper.idleMainLooper();
		assertEquals(token.split("\\|")[0], JPushInterface.getAlias());
	}

	@Test
	public void branches() throws Exception {
		// an expired login: the centre clears the login, shows home and asks for login
		TabHostActivity host = host("999|13900000999");
		click(host, R.id.personal_center_page);
		PersonalCenter centre = (PersonalCenter) tab(host);
		assertEquals(InputLoginActivity.class.getName(), started(centre).getComponent().getClassName());
		assertEquals("", pref("idToken"));
		assertEquals("首页", host.getTabHost().getCurrentTabTag());
		// With the login cleared, the points screen reports the expired login in a toast rather
		// than showing a balance.
		open(MyIntegral.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "登录已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// empty lists
		String token = register("13900000909", "abc123");
		logIn(token);
		MyFavorite favourite = loaded(open(MyFavorite.class, null), "array");
		assertEquals(0, count(favourite, R.id.favorite_list));
		assertEquals(View.VISIBLE, favourite.findViewById(R.id.no_favorite_lly).getVisibility());
		// `loaded` has already waited for the answer, so 0 here means an empty log, not the -1 of
		// a list with no adapter.
		assertEquals(0, count(loaded(open(TopUpDetail.class, null), "array"), R.id.top_up_list));

		// address fields left empty
		AddAddActivity add = open(AddAddActivity.class, null);
		// The checks run in a fixed order (name, phone empty, phone format, position), each save
		// showing only the first one that fails; a seven-digit phone fails the format check.
		assertEquals("收货人姓名不能为空", clickForToast(add, R.id.save_button));
		type(add, R.id.consignee_text, "孙九");
		assertEquals("联系人电话不能为空", clickForToast(add, R.id.save_button));
		type(add, R.id.cell_phone_text, "1390000");
		assertEquals("联系人电话格式错误", clickForToast(add, R.id.save_button));
		type(add, R.id.cell_phone_text, "13900000909");
		assertEquals("我的位置不能为空", clickForToast(add, R.id.save_button));
		// No save got past the checks, so the server holds no address for this user.
		assertEquals(0, addresses(token).length());

		// with the member answer failed the points-store row does nothing; volume keys reach the system
		MallServer.BROKEN.add("getMemberInfo");
		try {
			host = host(token);
			click(host, R.id.personal_center_page);
			centre = (PersonalCenter) tab(host);
			// The fixed idle gives the failed answer time to arrive, since there is no loaded
			// field to wait for here.
			idleFor(200);
			clickRow((ListView) host.findViewById(R.id.personal_list), 0);
			assertEquals(null, shadowOf(centre).getNextStartedActivity());
			// `onKeyDown` returning false for a volume key leaves the key to the system.
			assertFalse(centre.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		} finally {
			MallServer.BROKEN.remove("getMemberInfo");
		}
	}
}
