/*
 * Hosts the app's five main screens as tabs of a TabHost, each tab launching its own activity, and
 * drives them from a RadioGroup of five buttons. On creation it sizes each button's top icon,
 * registers the push alias from the stored token, builds the tabs and only then opens the "mall"
 * preferences. Choosing the cart or personal-center button needs a non-empty "idToken". Without
 * one, the login screen opens and the static repeat re-checks the home button, which sends the
 * tabs back to home.
 */
package com.evritec.mall.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.evritec.mall.R;
import com.evritec.mall.util.JpushAlias;

public class TabHostActivity extends TabActivity {
	/**
	 * Static so the static repeat can reach it; every findViewById run overwrites it with that
	 * instance's home button.
	 */
	private static RadioButton homeButton;
	private RadioButton categoryButton;
	private RadioButton findButton;
	private RadioButton cartButton;
	private RadioButton accountButton;
	private JpushAlias alias;
	private SharedPreferences preferences;

	private RadioGroup radioGroup;
	private TabHost tabHost;

	/**
	 * Icon size in dp for both sides, turned into pixels by Dp2Px.
	 */
	private static final int width = 23;
	private static final int hight = 23;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabhost);
		findViewById();
	}

	/**
	 * Not the framework lookup: this private no-argument overload does all setup, so it must run
	 * after setContentView has set the layout.
	 */
	private void findViewById() {
		radioGroup = (RadioGroup) this.findViewById(R.id.main_tab_group);

		homeButton = (RadioButton) this.findViewById(R.id.home_page);
		categoryButton = (RadioButton) this.findViewById(R.id.category_page);
		findButton = (RadioButton) this.findViewById(R.id.activity_page);
		cartButton = (RadioButton) this.findViewById(R.id.shopping_cart_page);
		accountButton = (RadioButton) this
				.findViewById(R.id.personal_center_page);
		// setCompoundDrawables draws with the bounds already on the drawable, so each icon gets
		// explicit bounds; at density 2.0 both sides become 46 px.
		Drawable home = getResources().getDrawable(R.drawable.home_tab_home_selector);
		home.setBounds(0, 0, Dp2Px(this, width), Dp2Px(this, hight));

		Drawable category = getResources().getDrawable(R.drawable.home_tab_category_selector);
		category.setBounds(0, 0, Dp2Px(this, width), Dp2Px(this, hight));

		Drawable find = getResources().getDrawable(R.drawable.home_tab_find_selector);
		find.setBounds(0, 0, Dp2Px(this, width), Dp2Px(this, hight));

		Drawable cart = getResources().getDrawable(R.drawable.home_tab_cart_selector);
		cart.setBounds(0, 0, Dp2Px(this, width), Dp2Px(this, hight));

		Drawable person = getResources().getDrawable(R.drawable.home_tab_person_selector);
		person.setBounds(0, 0, Dp2Px(this, width), Dp2Px(this, hight));

		// The top slot places each icon above its button's label.
		homeButton.setCompoundDrawables(null, home, null, null);
		categoryButton.setCompoundDrawables(null, category, null, null);
		findButton.setCompoundDrawables(null, find, null, null);
		cartButton.setCompoundDrawables(null, cart, null, null);
		accountButton.setCompoundDrawables(null, person, null, null);
		
		setAlias();
		initTab();
		
		// The listener reads this only on later checked changes, so assigning it after initTab is
		// still in time for clicks.
		preferences = getSharedPreferences("mall", Context.MODE_PRIVATE);
	}
	
	private void setAlias() {
		alias = new JpushAlias(TabHostActivity.this);
		alias.setAlias();
	}

	private void initTab() {
		tabHost = getTabHost();
		tabHost.addTab(tabHost
				.newTabSpec("首页")
				.setIndicator("tab1")
				.setContent(new Intent(this, MainActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("分类")
				.setIndicator("tab2")
				.setContent(new Intent(this, CategoryActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("活动广场")
				.setIndicator("tab3")
				.setContent(new Intent(this, EventActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("购物车")
				.setIndicator("tab4")
				.setContent(
						new Intent(this, ShoppingCart.class).putExtra(
								"mark", "tabHost")));
		tabHost.addTab(tabHost
				.newTabSpec("个人中心")
				.setIndicator("tab5")
				.setContent(
						new Intent(this, PersonalCenter.class)));

		// Tags, not the indicator strings, identify tabs; these must match the newTabSpec tags
		// exactly.
		tabHost.setCurrentTabByTag("首页");
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.home_page:
							tabHost.setCurrentTabByTag("首页");
							break;
						case R.id.category_page:
							tabHost.setCurrentTabByTag("分类");
							break;
						case R.id.activity_page:
							tabHost.setCurrentTabByTag("活动广场");
							break;
						case R.id.shopping_cart_page:
							// A missing token reads as "" through the default, so absent and empty
							// both count as logged out.
							if (preferences.getString("idToken", "").length() != 0) {
								tabHost.setCurrentTabByTag("购物车");
							} else {
								Intent intent = new Intent(TabHostActivity.this,
										InputLoginActivity.class);
								startActivity(intent);
								// The cart button is now checked while the tab has not changed;
								// re-checking home fires this listener again with home_page and
								// shows the home tab.
								repeat();
							}
							break;
						case R.id.personal_center_page:
							if (preferences.getString("idToken", "").length() != 0) {
								tabHost.setCurrentTabByTag("个人中心");
							} else {
								Intent intent = new Intent(TabHostActivity.this,
										InputLoginActivity.class);
								startActivity(intent);
								repeat();
							}
							break;
						default:
							break;
						}
					}
				});
	}

	// Switches the selection back to the home tab
	public static void repeat() {
		// Must run after some instance's findViewById has set homeButton; checking it fires the
		// group's listener through the home_page case.
		homeButton.setChecked(true);
	}
	 
	/**
	 * Adds 0.5 before truncating to round to the nearest pixel: 23 dp at density 1.5 gives 34.5 +
	 * 0.5 = 35.
	 */
	private int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

}
