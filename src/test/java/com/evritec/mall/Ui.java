package com.evritec.mall;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.evritec.mall.server.MallServer;
import com.evritec.mall.server.Token;
import com.evritec.mall.ui.GoodsActivity;
import com.evritec.mall.ui.ManageAddActivity;
import com.evritec.mall.ui.MainActivity;
import com.evritec.mall.ui.SubmitOrder;
import com.evritec.mall.ui.TabHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the server, opening screens, reading, typing, clicking and waiting for the server's answer. */
final class Ui {

	static final String TIANANMEN = "39.9087,116.3975,110101,天安门";

	private Ui() {
	}

	/** The mall server of stubs/ and the device position (Tiananmen unless mall.location is set); call before any screen opens. */
	static void server() {
		MallServer.start();
		if (System.getProperty("mall.location") == null) {
			System.setProperty("mall.location", TIANANMEN);
		}
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		if (intent == null) {
			intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that an Intent the app started names. */
	static Activity open(Intent started) throws ClassNotFoundException {
		return open(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
	}

	/**
	 * The current tab's screen. Robolectric's TabHost keeps the tabs without starting their activities, so the
	 * tab's own Intent is opened as the tab host would, and its window is shown in the tab content.
	 */
	static Activity tab(TabActivity host) throws Exception {
		TabHost tabHost = host.getTabHost();
		Activity screen = open(shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent());
		ViewGroup content = (ViewGroup) host.findViewById(android.R.id.tabcontent);
		content.removeAllViews();
		ViewGroup own = (ViewGroup) screen.findViewById(android.R.id.content);
		View view = own.getChildAt(0);
		own.removeView(view);
		content.addView(view);
		return screen;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The view showing this text (a button without an id). */
	static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Adds the views with this id under the view to out. */
	static void find(View view, int id, List<View> out) {
		if (view.getId() == id) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), id, out);
			}
		}
	}

	static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	/** The texts of the rows' views with this id, in list order. */
	static List<String> rows(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = row(list, i).findViewById(id);
			if (v != null) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	/** Waits for the server until the list shows n rows and no more arrive; returns their texts. */
	static List<String> rows(final AdapterView<?> list, final int id, final int n) throws Exception {
		assertTrue("rows " + rows(list, id), idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list, id).size() == n;
			}
		}));
		idleFor(300);
		List<String> texts = rows(list, id);
		assertEquals("each once " + texts, n, new HashSet<String>(texts).size());
		assertEquals(n, texts.size());
		return texts;
	}

	/** The latest popup window, which is showing. */
	static PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Taps row `position` of a list shown in the latest popup window. */
	static void pick(int listId, int position) {
		ListView list = (ListView) popup().getContentView().findViewById(listId);
		list.performItemClick(null, position, position);
	}

	/** Pulls a RefreshableView down and lets it call its listener. */
	static void pull(View refreshable) {
		long t = SystemClock.uptimeMillis();
		int[] ys = {100, 150, 900};
		refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
		refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
		refreshable.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	/** Clicks a button of the latest alert dialog and lets the main looper run. */
	static void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A private field of a screen, by name. */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Lets the main looper run, for at most 5 s, until the condition holds; returns whether it does. */
	static boolean idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Lets the main looper run until the condition holds; fails after 5 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		assertTrue(idleUntil(condition));
	}

	/** Lets the main looper run for the given time. */
	static void idleFor(long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Lets the main looper run until an alert dialog shows. */
	static void waitDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
	}

	/** Waits until the view's text contains the part. */
	static void waitText(final Activity activity, final int id, final String part) throws Exception {
		assertTrue(text(activity, id), idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(activity, id).contains(part);
			}
		}));
	}

	/** Runs the action, lets the server answer, returns the toast shown. */
	static String toast(Runnable action) throws Exception {
		final int shown = ShadowToast.shownToastCount();
		action.run();
		assertTrue("no toast", idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > shown;
			}
		}));
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the action while the server answers the path with HTTP 500 and no body; returns the toast shown. */
	static String broken(String path, Runnable action) throws Exception {
		MallServer.BROKEN.add(path);
		try {
			return toast(action);
		} finally {
			MallServer.BROKEN.remove(path);
		}
	}

	/** The store list the intent names, opened once while its server answers an error and once offline; each says so. */
	static List<Activity> failedStoreLists(final Intent intent) throws Exception {
		final Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		final List<Activity> lists = new ArrayList<Activity>();
		assertEquals("网络加载失败", broken("storeList_V3", new Runnable() {
			public void run() {
				lists.add(open(screen, intent));
			}
		}));
		offline();
		lists.add(open(screen, intent));
		assertEquals("网络加载失败", ShadowToast.getTextOfLatestToast());
		return lists;
	}

	/** Clicks, lets the server answer, returns the toast shown. */
	static String clickForToast(final Activity activity, final int id) throws Exception {
		return toast(new Runnable() {
			public void run() {
				click(activity, id);
			}
		});
	}

	/** Clicks, lets the server answer, returns the screen started. */
	static Intent clickForActivity(Activity activity, int id) throws Exception {
		click(activity, id);
		return started(activity);
	}

	/** The next screen the activity starts, waiting for the server's answer. */
	static Intent started(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertNotNull("no screen started (" + ShadowToast.getTextOfLatestToast() + ")", next[0]);
		return next[0];
	}

	/** Asserts the started screen and its string extras (key, value pairs; a null value = absent). */
	static Intent assertStarted(Class<?> screen, Intent intent, String... extras) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
		}
		return intent;
	}

	/** The device has no network from now on (for the app's own check; the server still answers). */
	static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** The screen the home tab's category button with this title starts. */
	static Intent fromHome(String title) throws Exception {
		final Activity home = open(MainActivity.class, null);
		final List<View> buttons = new ArrayList<View>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				buttons.clear();
				find(home.getWindow().getDecorView(), R.id.category_item_btn, buttons);
				return buttons.size() > 0;
			}
		});
		for (View button : buttons) {
			TextView name = (TextView) ((View) button.getParent()).findViewById(R.id.category_item_name);
			if (name.getText().toString().equals(title)) {
				button.performClick();
				return shadowOf(home).getNextStartedActivity();
			}
		}
		throw new AssertionError("no category " + title);
	}

	/** The tab host, logged in as the token when one is given. */
	static TabHostActivity host(String token) {
		if (token != null) {
			logIn(token);
		}
		return open(TabHostActivity.class, null);
	}

	/** The goods page as the lists open it, once its goods have arrived. */
	static GoodsActivity goodsPage(String threeId) throws Exception {
		final GoodsActivity goods = open(GoodsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsActivity.class).putExtra("threeId", threeId));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(goods, R.id.shop_name).length() > 0;
			}
		});
		return goods;
	}

	/** SubmitOrder once its check has answered. */
	static SubmitOrder submit(Intent intent, String money) throws Exception {
		final SubmitOrder s = (SubmitOrder) open(intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(s, "showAddress") != null;
			}
		});
		waitText(s, R.id.submit_order_money, money);
		return s;
	}

	static SharedPreferences prefs(String file) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	static String pref(String key) {
		return prefs("mall").getString(key, "");
	}

	/** Registers a new user on the server, returns the plain token "userId|phone". */
	static String register(String phone, String pwd) throws Exception {
		assertEquals(0, call("sendsms?type=1&phone=" + phone).getInt("code"));
		JSONObject answer = call("appreg?phone=" + phone + "&pwd=" + pwd + "&code=" + MallServer.smsCode(phone));
		assertEquals(0, answer.getInt("code"));
		return Token.decode(answer.getJSONObject("data").getString("idtoken"));
	}

	/** Stores the login as the login screens do. */
	static void logIn(String token) {
		String phone = token.split("\\|")[1];
		prefs("mall").edit().putString("idToken", token).putString("phone", phone).putString("name", phone).commit();
	}

	/** The login token as the app sends it. */
	static String wire(String token) throws Exception {
		return URLEncoder.encode(Token.encode(token), "UTF-8");
	}

	/** A logged-in new user, with an address when lat is given. */
	static String user(String phone, String lat, String lng) throws Exception {
		String token = register(phone, "abc123");
		if (lat != null) {
			assertEquals(0, call("locationAdd?idtoken=" + wire(token) + "&userName=%E5%BC%A0%E4%B8%89&userPhone=" + phone
					+ "&detailRegion=" + URLEncoder.encode("王府井大街|1号", "UTF-8") + "&x=" + lat + "&y=" + lng).getInt("code"));
		}
		logIn(token);
		return token;
	}

	/** Picks the user's first address in ManageAddActivity, as SubmitOrder's address button does; waits for the new check. */
	static void pickAddress(final SubmitOrder s) throws Exception {
		click(s, R.id.goto_address);
		ShadowActivity.IntentForResult sent = shadowOf(s).getNextStartedActivityForResult();
		shadowOf(s).getNextStartedActivity();
		final ManageAddActivity pick = (ManageAddActivity) open(sent.intent);
		final ListView rows = (ListView) pick.findViewById(R.id.address_manage_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
			}
		});
		clickRow(rows, 0);
		assertTrue(pick.isFinishing());
		final Object shop = field(s, "shopUtil");
		shadowOf(s).receiveResult(sent.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// the order list and the check answer apart; the first closes the progress dialog, the check renews the shops
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !((Dialog) field(s, "progressDialog")).isShowing() && field(s, "shopUtil") != shop;
			}
		});
	}

	/** The user's orders of a list tab, newest first. */
	static JSONArray orders(String token, String tab) throws Exception {
		return call("orderList_V2?idtoken=" + wire(token) + "&type=" + tab).getJSONObject("data").getJSONArray("orderList");
	}

	static JSONObject order(String token, int i) throws Exception {
		return orders(token, "4").getJSONObject(i).getJSONObject("orderMessage");
	}

	/** Calls the server directly, as a check of its state. */
	static JSONObject call(String pathAndQuery) throws Exception {
		return new JSONObject(new String(bytes(System.getProperty("mall.base") + pathAndQuery, "application/json"), "UTF-8"));
	}

	/** The body at url, or null when its Content-Type does not begin with type. */
	static byte[] bytes(String url, String type) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (c.getContentType() == null || !c.getContentType().startsWith(type)) {
			return null;
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
