/*
 * Shows the user's personal center: four order-status shortcuts with badge counts, an account
 * entry and a menu list whose rows 0 to 8 each open a screen or action. Each onResume builds a new
 * list adapter, starts the member-info request and reopens the readable database. The asynchronous
 * response saves the default address in the "address" preferences, fills the badge counts and
 * builds the CategoryUtil that menu row 0 hands to DetailCategory. Until a successful response has
 * been parsed, categoryUtil stays null and row 0 does nothing. The database opened in onResume is
 * the one the clear-cache dialog later uses to empty the cart table.
 */
package com.evritec.mall.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.mall.http.Urls;
import com.evritec.mall.R;
import com.evritec.mall.adapter.PersonalAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.db.DatabaseHelper;
import com.evritec.mall.util.CategoryUtil;
import com.evritec.mall.web.AddGoodsWeb;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 
 * 个人中心
 * 
 * 
 * */
public class PersonalCenter extends BaseActivity {

	private ListView personalList;
	private PersonalAdapter adapter;
	//宽 高
	private static int width = 30;
	/**
	 * Both width and height go through Dp2Px in setText, so each status icon is a 30 by 30 dp
	 * square at any screen density.
	 */
	private static int height = 30;
	private Button orderButton, payButton, useButton, evaluateButton, refundButton, infoButton;
	private Intent intent;
	private Bundle bundle;
	private CategoryUtil categoryUtil;
	/**
	 * A new handle is opened in every onResume, and clean_db runs its delete through it.
	 */
	private SQLiteDatabase db = null;
	private AlertDialog.Builder builder;
	private TextView payText, useText, evaluateText, refundText,nameText;
	/**
	 * Holds the response's orderCount values in the order pay, use, evaluate, refund, and
	 * orderAmount reads indexes 0 to 3.
	 */
	private ArrayList<String> amounts = new ArrayList<String>();
	/**
	 * Hold the orderCount and pStore arrays from the most recent successful member-info response.
	 */
	private JSONArray infoArray, category;
	private ArrayList<String> categorys, categoryIds;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private JSONObject locationObject;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		findViewById();
	}

	protected void onResume() {
		super.onResume();
		// initData runs before the database is opened. This order works because db is only used
		// from the clear-cache dialog, which needs a user tap after resume.
		initData();
		// 打开数据库
		DatabaseHelper database = new DatabaseHelper(this, null, null, 1);
		db = database.getReadableDatabase();

	};
	@Override
	protected void findViewById() {
		nameText = (TextView)findViewById(R.id.account_name);
		payText = (TextView) findViewById(R.id.pay_amount);
		useText = (TextView) findViewById(R.id.use_amount);
		evaluateText = (TextView) findViewById(R.id.evaluate_amount);
		refundText = (TextView) findViewById(R.id.refund_amount);
		personalList = (ListView) findViewById(R.id.personal_list);
		orderButton = (Button) findViewById(R.id.all_order);
		payButton = (Button) findViewById(R.id.wait_pay);
		useButton = (Button) findViewById(R.id.wait_use);
		evaluateButton = (Button) findViewById(R.id.wait_evaluate);
		refundButton = (Button) findViewById(R.id.refund);
		infoButton = (Button)findViewById(R.id.goto_my_info);
		orderButton.setOnClickListener(clickListener);
		payButton.setOnClickListener(clickListener);
		useButton.setOnClickListener(clickListener);
		evaluateButton.setOnClickListener(clickListener);
		refundButton.setOnClickListener(clickListener);
		infoButton.setOnClickListener(clickListener);
	}

	private void initData() {

		// A new adapter is created on every resume, so the list is rebuilt each time the screen
		// comes back.
		adapter = new PersonalAdapter(this);
		adapter.notifyDataSetChanged();
		personalList.setAdapter(adapter);
		// memberInfo only starts the request, so the badges and categoryUtil change later, in its
		// callback.
		memberInfo();
		ItemClick();
		setText();
	}

	private void setText() {

		Drawable pay = this.getResources().getDrawable(R.drawable.wait_pay);
		// setCompoundDrawables draws each drawable at its own bounds, so setBounds must come first
		// or the icon has empty bounds and does not appear.
		pay.setBounds(0, 0, Dp2Px(this, width), Dp2Px(this, height));

		Drawable use = this.getResources().getDrawable(R.drawable.wait_use);
		use.setBounds(0, 0, Dp2Px(this, width), Dp2Px(this, height));

		Drawable evaluate = this.getResources().getDrawable(R.drawable.wait_comment);
		evaluate.setBounds(0, 0, Dp2Px(this, width), Dp2Px(this, height));

		Drawable refund = this.getResources().getDrawable(R.drawable.refund);
		refund.setBounds(0, 0, Dp2Px(this, width), Dp2Px(this, height));

		payButton.setCompoundDrawables(null, pay, null, null);
		useButton.setCompoundDrawables(null, use, null, null);
		evaluateButton.setCompoundDrawables(null, evaluate, null, null);
		refundButton.setCompoundDrawables(null, refund, null, null);

		payButton.setText("待付款");
		useButton.setText("待使用");
		evaluateButton.setText("待评价");
		refundButton.setText("取消/退款");
		// getDate is given the "mall" preferences file and the "name" key, and a code 2 reply in
		// memberInfo clears that same "mall" data.
		nameText.setText(getDate("mall", "name"));
	}

	private void ItemClick() {
		personalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// categoryUtil is null until a response with at least one pStore entry has
					// been parsed, and until then this tap is ignored.
					if (categoryUtil == null) {
						break;
					}
					intent = new Intent(PersonalCenter.this, DetailCategory.class);
					bundle = new Bundle();
					bundle.putSerializable("info", categoryUtil);
					intent.putExtras(bundle);
					// l2_id is the first entry of categoryIds, and location is always "0" here
					// because this case only runs when position is 0.
					intent.putExtra("l2_id", categoryUtil.getChildId().get(0));
					intent.putExtra("mark", "personal");
					intent.putExtra("location", position + "");
					startActivity(intent);
					break;
				case 1:
					openActivity(MyIntegral.class);
					break;
				case 2:
					openActivity(MyFavorite.class);
					break;
				case 3:
					intent = new Intent(PersonalCenter.this, ManageAddActivity.class);
					intent.putExtra("mark", "PersonalCenter");
					startActivity(intent);
					break;
				case 4:
					// Row 4 asks for confirmation before the cart table is emptied.
					dialog();
					break;
				case 5:
					openActivity(AddGoodsWeb.class);
					break;
				case 6:
					intent = new Intent(PersonalCenter.this, Opinion.class);
					intent.putExtra("info", "");
					intent.putExtra("opinion", "");
					startActivity(intent);
					break;
				case 7:
					openActivity(ContactUs.class);
					break;
				case 8:
					openActivity(AboutUs.class);
					break;
				}
			}
		});
	}

	/*********
	 * 
	 * 清空购物车表
	 * 
	 * */
	private void clean_db() {

		// Removes every row of the cart table and touches no other table.
		String sql = "delete from cart ";
		db.execSQL(sql);
	}

	private void dialog() {

		builder = new AlertDialog.Builder(this);

		// A null listener on the negative button only dismisses the dialog, so only the positive
		// button reaches clean_db.
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				clean_db();
			}
		});
		builder.setTitle("提示");
		builder.setMessage("确定要清空所有缓存？\n购物车也将会被清空");
		builder.create().show();
	}

	public void memberInfo() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = Urls.MEMBER_INFO;
		RequestParams params = new RequestParams();
		// The request sends whatever enCode() returns as idtoken, and no other parameter.
		params.put("idtoken", enCode());
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				try {
					// Code 0 is success, code 2 sends the user to log in again, and any other code
					// shows the server's error text.
					if (response.getInt("code") == 0) {
						JSONObject jsonObject = response.getJSONObject("data");
						infoArray = jsonObject.getJSONArray("orderCount");
						category = jsonObject.getJSONArray("pStore");
						locationObject = jsonObject.getJSONObject("defLocation");
						// defLocation runs before orderAmount. If orderAmount throws, for example
						// because there are fewer than four counts, the catch below swallows it,
						// but the address has already been saved.
						defLocation();
						orderAmount();
					} else if (response.getInt("code") == 2) {
						// Clears the "mall" preferences and calls TabHostActivity.repeat() before
						// it opens the login screen.
						clearData("mall");
						TabHostActivity.repeat();
						openActivity(InputLoginActivity.class);
					} else {
						DisPlay(response.getString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	private void defLocation() {
		preferences = getSharedPreferences("address", MODE_PRIVATE);
		editor = preferences.edit();
		// An empty defLocation object wipes the whole "address" file. Otherwise six keys are
		// written, with x stored as lat and y stored as lng.
		if(locationObject.length()!=0){
			try{
			editor.putString("name", locationObject.getString("user_name"));
			editor.putString("phone",locationObject.getString("user_phone") );
			editor.putString("location", locationObject.getString("locationName"));
			editor.putString("lat", locationObject.getString("x"));
			editor.putString("lng", locationObject.getString("y"));
			editor.putString("id", locationObject.getString("id"));
			// commit comes only after all six puts, so if any getString throws, nothing from this
			// call is saved.
			editor.commit();
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			editor.clear();
			editor.commit();
		}
	}

	private void orderAmount() {

		// Cleared first so that the four indexes read below come from this response only.
		amounts.clear();

		for (int i = 0; i < infoArray.length(); i++) {
			try {
				amounts.add(infoArray.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Each pass replaces categoryUtil, so after the loop it describes only the last pStore
		// entry.
		for (int i = 0; i < category.length(); i++) {

			try {
				categoryUtil = new CategoryUtil();
				categorys = new ArrayList<String>();
				categoryIds = new ArrayList<String>();
				JSONObject object = (JSONObject) category.get(i);
				JSONArray childArray = object.getJSONArray("childCategory");
				// details and detailsId get one list per child, so their index j lines up with
				// index j of categoryIds.
				for (int j = 0; j < childArray.length(); j++) {
					JSONObject childObject = childArray.getJSONObject(j);
					categorys.add(childObject.getString("Chinese"));
					categoryIds.add(childObject.getString("id"));
					// DetailCategory's right list shows the third level of the chosen second-level entry
					ArrayList<String> names = new ArrayList<String>(), ids = new ArrayList<String>();
					JSONArray detail = childObject.getJSONArray("detailArray");
					for (int k = 0; k < detail.length(); k++) {
						names.add(detail.getJSONObject(k).getString("Chinese"));
						ids.add(detail.getJSONObject(k).getString("id"));
					}
					categoryUtil.getDetails().add(names);
					categoryUtil.getDetailsId().add(ids);
				}
				// DetailCategory's popup takes left row 0 as "all" and row n as child n - 1; in "personal"
				// mode it adds no such first row itself, so the list brings it
				categorys.add(0, "分类");
				// With children A and B, categorys becomes ["分类", "A", "B"], while categoryIds
				// stays [idA, idB].
				categoryUtil.setCategory(categorys);
				categoryUtil.setChildId(categoryIds);

				categoryUtil.setTitle(object.getString("cname"));
				categoryUtil.setId(object.getString("id"));
				categoryUtil.setType(object.getString("type"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// amounts must hold at least four entries. Counts are compared as strings, so "0" hides a
		// badge and any other text is shown as it is. For example, ["2","0","1","0"] shows pay 2
		// and evaluate 1 and hides use and refund.
		if (!amounts.get(0).equals("0")) {
			payText.setText(amounts.get(0));
			payText.setVisibility(View.VISIBLE);
		} else {
			payText.setVisibility(View.GONE);
		}

		if (!amounts.get(1).equals("0")) {
			useText.setText(amounts.get(1));
			useText.setVisibility(View.VISIBLE);
		} else {
			useText.setVisibility(View.GONE);
		}

		if (!amounts.get(2).equals("0")) {
			evaluateText.setText(amounts.get(2));
			evaluateText.setVisibility(View.VISIBLE);
		} else {
			evaluateText.setVisibility(View.GONE);
		}

		if (!amounts.get(3).equals("0")) {
			refundText.setText(amounts.get(3));
			refundText.setVisibility(View.VISIBLE);
		} else {
			refundText.setVisibility(View.GONE);
		}

	}

	/**
	 * The type extra tells OrderList what to list: "4" for all orders, and "0" to "3" for the same
	 * four statuses, in the same order as the badge indexes.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.goto_my_info:
				openActivity(MyAccount.class);
				break;
			case R.id.all_order:
				intent = new Intent(PersonalCenter.this, OrderList.class);
				intent.putExtra("title", "全部订单");
				intent.putExtra("type", "4");
				startActivity(intent);
				break;
			case R.id.wait_pay:
				intent = new Intent(PersonalCenter.this, OrderList.class);
				intent.putExtra("title", "待付款");
				intent.putExtra("type", "0");
				startActivity(intent);
				break;
			case R.id.wait_use:
				intent = new Intent(PersonalCenter.this, OrderList.class);
				intent.putExtra("title", "待使用");
				intent.putExtra("type", "1");
				startActivity(intent);
				break;
			case R.id.wait_evaluate:
				intent = new Intent(PersonalCenter.this, OrderList.class);
				intent.putExtra("title", "待评价");
				intent.putExtra("type", "2");
				startActivity(intent);
				break;
			case R.id.refund:
				intent = new Intent(PersonalCenter.this, OrderList.class);
				intent.putExtra("title", "取消/退款");
				intent.putExtra("type", "3");
				startActivity(intent);
				break;

			}
		}
	};
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TabHostActivity.repeat();
			return true;
		}
		// Back is consumed, so it never closes this screen by itself. It only calls
		// TabHostActivity.repeat().
		return super.onKeyDown(keyCode, event);
	}
}
