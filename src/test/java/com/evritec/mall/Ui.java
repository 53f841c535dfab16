package com.evritec.mall;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;

import com.evritec.mall.server.MallServer;
import com.evritec.mall.server.Token;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the server, opening screens, typing, clicking and waiting for the server's answer. */
final class Ui {

	static final String TIANANMEN = "39.9087,116.3975,110101,天安门";

	private Ui() {
	}

	/** The mall server of stubs/ and the device position; call before any screen opens. */
	static void server() {
		MallServer.start();
		System.setProperty("mall.location", TIANANMEN);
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

	/** Clicks, lets the server answer, returns the toast shown. */
	static String clickForToast(Activity activity, int id) throws Exception {
		final int shown = ShadowToast.shownToastCount();
		click(activity, id);
		assertTrue("no toast", idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > shown;
			}
		}));
		return ShadowToast.getTextOfLatestToast();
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

	/** Calls the server directly, as a check of its state. */
	static JSONObject call(String pathAndQuery) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("mall.base") + pathAndQuery)
				.openConnection();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return new JSONObject(out.toString("UTF-8"));
	}
}
