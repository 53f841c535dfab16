/*
 * Shows the signed-in user's cart from a local SQLite table named cart, grouped by store in an
 * expandable list, and lets the user select items, change quantities, delete them or move on to
 * order submission. onResume reloads the data through lookup, which fills the per-store lists
 * cartUtils, shopUtils and goodsAmounts, and setAdapter then resets the totals and builds the list
 * adapter. Selection state is a static list of maps held by ShoppingCartAdapter, indexed by store
 * and then item position; settlement, deleteGoods, callBack and the select-all handlers read or
 * rebuild it, so it must stay aligned with cartUtils. The running total and selected count are
 * kept in fields, changed step by step in callBack and goodsAmount and zeroed by setText.
 */
package com.evritec.mall.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritec.mall.R;
import com.evritec.mall.adapter.NoOrderAdapter;
import com.evritec.mall.adapter.ShoppingCartAdapter;
import com.evritec.mall.base.BaseActivity;
import com.evritec.mall.db.DatabaseHelper;
import com.evritec.mall.util.GoodsShopUtil;
import com.evritec.mall.util.ShoppingCartUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 购物车界面
 */
public class ShoppingCart extends BaseActivity {

	/**
	 * Scratch object filled while lookup reads one store; each finished object is kept in
	 * cartUtils.
	 */
	private ShoppingCartUtil cartUtil;
	private ShoppingCartAdapter cartAdapter;
	private NoOrderAdapter noOrderAdapter;
	private ExpandableListView cartList;
	private Button cartBox;
	private TextView totalText;
	private Button compileButton;
	private Button settlementButton;
	private Button deleteButton;
	private LinearLayout listLayout;
	/**
	 * Select-all state: toggled by the check_all button, set by callBack once every item is
	 * checked, and cleared by setText.
	 */
	private boolean flag = false;
	/**
	 * Edit mode; while true, the total and the settlement button are hidden.
	 */
	private boolean compile = false;
	/**
	 * Number of selected items, shown on the settlement button as 结算(n).
	 */
	private int checkNum;
	/**
	 * Sum of unit price times quantity over the selected items, shown in totalText.
	 */
	private double totalPrice;
	private String goodsId;
	private String id_amount;
	/**
	 * num counts selected entries and goodsNum counts all entries; callBack compares the two.
	 */
	private int num;
	private int goodsNum;
	private Intent intent;
	private ArrayList<String> names;
	private ArrayList<String> ids;
	private ArrayList<String> contents;
	private ArrayList<String> prices;
	private ArrayList<String> amounts;
	private ArrayList<String> images;
	/**
	 * One entry per store; index i matches group i in the adapter and map i in the selection list.
	 */
	private ArrayList<ShoppingCartUtil> cartUtils = new ArrayList<ShoppingCartUtil>();
	/**
	 * Quantities parsed to int, with the same store and item shape as cartUtils.
	 */
	private ArrayList<ArrayList<Integer>> goodsAmounts = new ArrayList<ArrayList<Integer>>();
	private ArrayList<Integer> goodsAmount;
	private ArrayList<String> lats;
	private ArrayList<String> lngs;
	/**
	 * Store names and coordinates, filled in the same loop that fills cartUtils.
	 */
	private ArrayList<GoodsShopUtil> shopUtils = new ArrayList<GoodsShopUtil>();
	private GoodsShopUtil shopUtil;
	private HashMap map = new HashMap();
	private ArrayList<String> latlngs;
	/**
	 * Scratch map built per store by checkAll and checkNo, then appended to the adapter's
	 * selection list.
	 */
	private static HashMap<Integer, Boolean> goodsSelected;
	/**
	 * Opened in lookup and kept for del_cart, select_sum and add_cart, so those need lookup to
	 * have run first.
	 */
	private SQLiteDatabase db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart);
		findViewById();

	}

	@Override
	protected void onResume() {
		super.onResume();
//		调用数据库
		lookup();

		checkNum = 0;
		totalPrice = 0;
		setAdapter();
		map.clear();
	}

	@Override
	protected void findViewById() {
		listLayout = (LinearLayout) findViewById(R.id.shop_cart_lly);
		cartList = (ExpandableListView) findViewById(R.id.shopping_list);
		cartBox = (Button) findViewById(R.id.check_all);
		totalText = (TextView) findViewById(R.id.total_money);
		compileButton = (Button) findViewById(R.id.compile);
		deleteButton = (Button) findViewById(R.id.cart_delete);
		settlementButton = (Button) findViewById(R.id.settlement);
		settlementButton.setOnClickListener(clickListener);
		compileButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		cartBox.setOnClickListener(clickListener);

	}

	// 调用数据库
	private void lookup() {
		DatabaseHelper database = new DatabaseHelper(ShoppingCart.this, null,
				null, 1);
		db = database.getReadableDatabase();

		// The user id is the text of the stored idToken before the first '|'; for "42|abc" it is
		// "42". Every cart query filters on it.
		String[] str = { getDate("mall", "idToken").split("\\|")[0] };

		// Grouping by sid returns one row per store; its name and coordinates come from whichever
		// row SQLite reports for that group.
		Cursor c = db
				.rawQuery(
						"select * from cart where  uid=? group by sid ",
						str);// 操作数据库

		// Cleared first so repeated calls from onResume and deleteDb replace the data instead of
		// appending to it.
		cartUtils.clear();
		shopUtils.clear();
		while (c.moveToNext()) {
			try {
				shopUtil = new GoodsShopUtil();
				String id = c.getString(c.getColumnIndex("sid"));
				String name = c.getString(c.getColumnIndex("sname"));
				String lat = c.getString(c.getColumnIndex("x"));
				String lng = c.getString(c.getColumnIndex("y"));
				shopUtil.setName(name);
				shopUtil.setLat(lat);
				shopUtil.setLng(lng);
				shopUtil.setId(id);
				shopUtils.add(shopUtil);

				cartUtil = new ShoppingCartUtil();
				// Fresh lists per store so stores do not share item lists; the lists are filled in
				// the same row order, so index j names one item in each.
				names = new ArrayList<String>();
				ids = new ArrayList<String>();
				contents = new ArrayList<String>();
				prices = new ArrayList<String>();
				amounts = new ArrayList<String>();
				images = new ArrayList<String>();
				lats = new ArrayList<String>();
				lngs = new ArrayList<String>();

				// Second query fetches every item row of this store for the same user.
				Cursor cc = db.rawQuery(
						"select * from cart where uid=? and sid=? ",
						new String[] { str[0], String.valueOf(id) });// 操作数据库

				while (cc.moveToNext()) {

					String pname = cc.getString(cc.getColumnIndex("pname"));
					String pid = cc.getString(cc.getColumnIndex("pid"));
					String img = cc.getString(cc.getColumnIndex("img"));
					String ptitle = cc.getString(cc.getColumnIndex("ptitle"));
					String pprice = cc.getString(cc.getColumnIndex("pprice"));
					String pcount = cc.getString(cc.getColumnIndex("pcount"));
					String x = cc.getString(cc.getColumnIndex("x"));
					String y = cc.getString(cc.getColumnIndex("y"));
					String sid = cc.getString(cc.getColumnIndex("sid"));
					names.add(pname);
					ids.add(pid);
					contents.add(ptitle);
					prices.add(pprice);
					amounts.add(pcount);
					images.add(img);
					lats.add(x);
					lngs.add(y);
					// Set on each row; all rows here share the sid queried, so the value is that
					// sid.
					cartUtil.setStoreId(sid);

				}
				cartUtil.setGoodsName(names);
				cartUtil.setGoodsId(ids);
				cartUtil.setGoodsContent(contents);
				cartUtil.setGoodsPrice(prices);
				cartUtil.setGoodsAmount(amounts);
				cartUtil.setGoodsImage(images);
				cartUtil.setLats(lats);
				cartUtil.setLngs(lngs);
				cartUtils.add(cartUtil);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Rebuilds goodsAmounts in the same shape; for a store with amounts "2" and "1" the entry
		// is [2, 1]. This loop is outside the try, so a non-integer pcount makes parseInt throw.
		goodsAmounts.clear();
		for (int i = 0; i < cartUtils.size(); i++) {
			goodsAmount = new ArrayList<Integer>();
			for (int j = 0; j < cartUtils.get(i).getGoodsName().size(); j++) {
				goodsAmount.add(Integer.parseInt(cartUtils.get(i)
						.getGoodsAmount().get(j)));
			}
			goodsAmounts.add(goodsAmount);
		}

	}

	// 删除数据库的动态数据
	public void del_cart(String pids) {
		// pids is comma separated with a trailing comma; String.split drops the trailing empty
		// piece, so "7,9," gives ["7", "9"] and one delete per id.
		String[] pid = pids.split(",");
		String uid = getDate("mall", "idToken").split("\\|")[0];

		for (int i = 0; i < pid.length; i++) {
			String sql = "delete from cart  where pid=? and uid=? ";
			db.execSQL(sql, new Object[] { pid[i], uid });// 执行SQL
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.settlement:// 结算
				settlement();
				break;
			case R.id.compile:// 编辑
				// The edit button flips between 编辑 and 完成, hiding or showing the total and the
				// settlement button.
				if (!compile) {
					compile = true;
					compileButton.setText("完成");
					totalText.setVisibility(View.GONE);
					settlementButton.setVisibility(View.GONE);
				} else {
					compile = false;
					compileButton.setText("编辑");
					totalText.setVisibility(View.VISIBLE);
					settlementButton.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.check_all:
				// Select-all only acts when the cart has stores; the button text is updated after
				// either branch, so checkNo leaves it showing 结算(0).
				if (cartUtils.size() != 0) {
					if (!flag) {
						flag = true;
						cartBox.setBackgroundResource(R.drawable.checkbox_circle);
						checkAll();
					} else {
						flag = false;
						cartBox.setBackgroundResource(R.drawable.uncheckbox_circle);
						checkNo();
					}
				} else {
					DisPlay("购物车暂时没有商品");
				}
				settlementButton.setText("结算(" + checkNum + ")");
				break;
			case R.id.cart_delete:// 删除
				deleteGoods();
				break;
			}
		}
	};

	// 删除选中的商品
	private void deleteGoods() {
		// Collects ids of selected items by walking selection map i (store) and key j (item
		// position) into cartUtils, each followed by a comma.
		goodsId = "";

		if (cartUtils.size() != 0) {
			for (int i = 0; i < ShoppingCartAdapter.getIsSelected().size(); i++) {
				Iterator iter = ShoppingCartAdapter.getIsSelected().get(i)
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					if ((Boolean) entry.getValue()) {
						goodsId += cartUtils.get(i).getGoodsId()
								.get((Integer) entry.getKey())
								+ ",";
					}
				}
			}
			// An empty string means no entry in the selection was true.
			if (goodsId.length() != 0) {
				deleteDb(goodsId);
				// Runs after deleteDb so the total, count and select-all reset match the unchecked
				// selection after the reload.
				setText();
			} else {
				DisPlay("请选择要删除的商品");
			}
		} else {
			DisPlay("没有商品可以删除");
		}
	}

	// 结算操作
	private void settlement() {
		// Builds id_amount as pid_quantity pairs with the quantity read back from the table; pid 7
		// with quantity 3 and pid 9 with quantity 1 give "7_3,9_1," before the last comma is cut.
		id_amount = "";
		goodsId = "";
		latlngs = new ArrayList<String>();
		map.clear();
		if (cartUtils.size() != 0) {
			for (int i = 0; i < ShoppingCartAdapter.getIsSelected().size(); i++) {
				Iterator iter = ShoppingCartAdapter.getIsSelected().get(i)
						.entrySet().iterator();
				while (iter.hasNext()) {
					// Map.Entry提供了map中单个元素的访问入口
					// 获取集合中的每一个映射的入口
					Map.Entry entry = (Map.Entry) iter.next();
					if ((Boolean) entry.getValue()) {
						goodsId += cartUtils.get(i).getGoodsId()
								.get((Integer) entry.getKey())
								+ ",";
						id_amount += cartUtils.get(i).getGoodsId()
								.get((Integer) entry.getKey())
								+ "_"
								+ select_sum(cartUtils.get(i).getGoodsId()
										.get((Integer) entry.getKey()))
								+ ",";
						// latlngs holds each distinct storeId-lat_lng string once, so a store with
						// several selected items at the same coordinates adds one entry.
						if (!latlngs.contains(cartUtils.get(i).getStoreId()
								+ "-"
								+ cartUtils.get(i).getLats()
										.get((Integer) entry.getKey())
								+ "_"
								+ cartUtils.get(i).getLngs()
										.get((Integer) entry.getKey()))) {
							latlngs.add(cartUtils.get(i).getStoreId()
									+ "-"
									+ cartUtils.get(i).getLats()
											.get((Integer) entry.getKey())
									+ "_"
									+ cartUtils.get(i).getLngs()
											.get((Integer) entry.getKey()));
						}

					}
				}

			}
		}
		if (id_amount.length() != 0) {
			intent = new Intent(ShoppingCart.this, SubmitOrder.class);
			// substring drops the trailing comma; this only runs when id_amount is not empty, so
			// length - 1 is never negative.
			intent.putExtra("goodId",
					id_amount.substring(0, id_amount.length() - 1));
			intent.putExtra("latlng", latlngs);
			startActivity(intent);
		} else {
			DisPlay("没有要结算的商品");
		}
	}

	// 查找出需要提交数据库的商品数
	private String select_sum(String pid) {
		// SUM makes the query return one row; when no row matches, SQLite gives NULL, getString
		// returns null and that is what is returned.
		String pcount = "";
		String[] str = { pid, getDate("mall", "idToken").split("\\|")[0] };

		Cursor cc = db.rawQuery(
				"select sum(pcount) as pcount from cart where  pid=? and uid=? ", str);// 操作数据库

		while (cc.moveToNext()) {
			pcount = cc.getString(cc.getColumnIndex("pcount"));
		}
		// 关闭游标
		if (cc != null) {
			cc.close();
		}

		return pcount;
	}

	// 数据库商品删除操作
	private void deleteDb(String goodsId) {
		// Deletes the rows, then reloads every list from the table before the view is refreshed.
		del_cart(goodsId);
		// 进行数据库的刷新
		lookup();

		if (cartUtils.size() != 0) {
			// the reloaded lists need a fresh selection, all unchecked like the shown total
			cartAdapter.initDate();
			cartAdapter.notifyDataSetChanged();
		} else {
			// An emptied cart switches to the NoOrderAdapter with a white background, as
			// setAdapter does on an empty load.
			listLayout.setBackgroundColor(getResources().getColor(
					R.color.white));
			noOrderAdapter = new NoOrderAdapter(this, "5");
			cartList.setAdapter(noOrderAdapter);
		}
	}

	// 设置适配器
	private void setAdapter() {

		// setText zeroes the total, the count and the select-all state before a new adapter is
		// built.
		setText();
		if (cartUtils.size() != 0) {
			listLayout.setBackgroundColor(getResources().getColor(
					R.color.backgray));
			// A new adapter is made on each call, from the lists lookup has just filled.
			cartAdapter = new ShoppingCartAdapter(ShoppingCart.this, cartUtils,
					goodsAmounts, shopUtils);
			cartAdapter.notifyDataSetChanged();
			cartList.setAdapter(cartAdapter);
			// 控制父列表默认展开
			for (int i = 0; i < cartAdapter.getGroupCount(); i++) {
				cartList.expandGroup(i);
			}

		} else {
			listLayout.setBackgroundColor(getResources().getColor(
					R.color.white));
			noOrderAdapter = new NoOrderAdapter(this, "5");
			cartList.setAdapter(noOrderAdapter);
		}

	}

	// 设置文本显示
	private void setText() {

		// The span from 0 to 3 colors "合计:" black; the amount keeps the TextView's own color.
		SpannableString msp = new SpannableString("合计:￥" + 0);
		msp.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.black)), 0, 3,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		totalText.setText(msp);
		settlementButton.setText("结算(" + 0 + ")");
		cartBox.setBackgroundResource(R.drawable.uncheckbox_circle);
		checkNum = 0;
		totalPrice = 0;
		flag = false;
	}

	// 全选操作
	@SuppressLint("UseSparseArrays")
	private void checkAll() {
		// Rebuilds the selection with every item true and sums the total from scratch; prices
		// "2.5" and "4" with quantities 2 and 1 give 2.5*2 + 4*1 = 9, each product passed through
		// changeDouble.
		ShoppingCartAdapter.getIsSelected().clear();
		totalPrice = 0;
		checkNum = 0;
		for (int i = 0; i < cartUtils.size(); i++) {
			goodsSelected = new HashMap<Integer, Boolean>();
			for (int j = 0; j < cartUtils.get(i).getGoodsName().size(); j++) {
				goodsSelected.put(j, true);
				checkNum++;

				totalPrice += changeDouble(Double.parseDouble(cartUtils.get(i)
						.getGoodsPrice().get(j))
						* goodsAmounts.get(i).get(j));
			}
			ShoppingCartAdapter.getIsSelected().add(goodsSelected);

		}

		SpannableString msp = new SpannableString("合计:￥"
				+ changeDouble(totalPrice));
		msp.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.black)), 0, 3,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		totalText.setText(msp);
		// Redraws the list so the checkboxes match the rebuilt selection.
		cartAdapter.notifyDataSetChanged();

	}

	// 全部不选
	@SuppressLint("UseSparseArrays")
	private void checkNo() {
		// Rebuilds the selection with every item false and zeroes the total and the count.
		ShoppingCartAdapter.getIsSelected().clear();

		for (int i = 0; i < cartUtils.size(); i++) {
			goodsSelected = new HashMap<Integer, Boolean>();
			for (int j = 0; j < cartUtils.get(i).getGoodsName().size(); j++) {
				goodsSelected.put(j, false);
			}
			ShoppingCartAdapter.getIsSelected().add(goodsSelected);

		}

		totalPrice = 0;
		SpannableString msp = new SpannableString("合计:￥"
				+ changeDouble(totalPrice));
		msp.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.black)), 0, 3,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		totalText.setText(msp);
		checkNum = 0;
		cartAdapter.notifyDataSetChanged();

	}

	public void callBack(boolean isCheck, int groupPosition, int childPosition) {

		// Adds or removes one item's price times quantity. When checking, it counts true entries
		// against all entries in every selection map; they are equal only when the toggled entry
		// is already true and no other item is unchecked, which turns select-all on.
		if (isCheck) {
			num = 0;
			goodsNum = 0;
			checkNum++;
			totalPrice += changeDouble(Double.parseDouble(cartUtils
					.get(groupPosition).getGoodsPrice().get(childPosition))
					* goodsAmounts.get(groupPosition).get(childPosition));
			for (int i = 0; i < cartUtils.size(); i++) {
				Iterator iter = ShoppingCartAdapter.getIsSelected().get(i)
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					if ((Boolean) entry.getValue()) {
						num++;
					}
					goodsNum++;
				}
			}
			if (num == goodsNum) {
				flag = true;
				cartBox.setBackgroundResource(R.drawable.checkbox_circle);
			}

		} else {
			checkNum--;
			totalPrice -= changeDouble(Double.parseDouble(cartUtils
					.get(groupPosition).getGoodsPrice().get(childPosition))
					* goodsAmounts.get(groupPosition).get(childPosition));
			if (num == goodsNum) {
				flag = false;
				cartBox.setBackgroundResource(R.drawable.uncheckbox_circle);
			}
		}
		SpannableString msp = new SpannableString("合计:￥"
				+ changeDouble(totalPrice));
		msp.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.black)), 0, 3,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		totalText.setText(msp);
		// Both branches end by showing the new total and the new selected count.
		settlementButton.setText("结算(" + checkNum + ")");

	}

	// 回调方法
	public void goodsAmount(String mark, int groupPosition, int childPosition) {

		if (mark.equals("add")) {
			// 调用添加购物车方法
			add_cart(cartUtils.get(groupPosition).getGoodsId().get(childPosition),
					1,
					Double.parseDouble(cartUtils.get(groupPosition)
							.getGoodsPrice().get(childPosition)),
					getDate("mall", "idToken").split("\\|")[0], // ID
					cartUtils.get(groupPosition).getGoodsName()
							.get(childPosition), cartUtils.get(groupPosition)
							.getGoodsContent().get(childPosition),
					shopUtil.getName(), shopUtil.getId(),// 商店名称和id
					cartUtils.get(groupPosition).getGoodsImage()
							.get(childPosition), shopUtil.getLat(),
					shopUtil.getLng());

			if (ShoppingCartAdapter.getIsSelected().get(groupPosition)
					.get(childPosition)) {

				totalPrice += changeDouble(Double.parseDouble(cartUtils
						.get(groupPosition).getGoodsPrice().get(childPosition)));
				SpannableString msp = new SpannableString("合计:￥"
						+ changeDouble(totalPrice));
				msp.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.black)), 0, 3,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				totalText.setText(msp);
			}

		} else {
			// 调用减少购物车方法
			add_cart(cartUtils.get(groupPosition).getGoodsId().get(childPosition),
					-1,
					Double.parseDouble(cartUtils.get(groupPosition)
							.getGoodsPrice().get(childPosition)),
					getDate("mall", "idToken").split("\\|")[0], // ID
					cartUtils.get(groupPosition).getGoodsName()
							.get(childPosition), cartUtils.get(groupPosition)
							.getGoodsContent().get(childPosition),
					shopUtil.getName(), shopUtil.getId(),// 商店名称和id
					cartUtils.get(groupPosition).getGoodsImage()
							.get(childPosition), shopUtil.getLat(),
					shopUtil.getLng());

			if (ShoppingCartAdapter.getIsSelected().get(groupPosition)
					.get(childPosition)) {

				totalPrice -= changeDouble(Double.parseDouble(cartUtils
						.get(groupPosition).getGoodsPrice().get(childPosition)));
				SpannableString msp = new SpannableString("合计:￥"
						+ changeDouble(totalPrice));
				msp.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.black)), 0, 3,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				totalText.setText(msp);
			}

		}

	}

	// 插入数据库的方法
	@SuppressLint("SimpleDateFormat")
	private void add_cart(String pid, int pcount, double pprice, String uid,
			String pname, String ptitle, String sname, String sid, String img,
			String x, String y) {

		// An existing row for pid and uid gets pcount changed by the delta and up_time restamped;
		// otherwise a new row is inserted with the delta as its count.
		String[] str = { pid, uid };
		Cursor cursor = db.rawQuery(
				"select * from cart where pid=? and uid=?", str);// 操作数据库

		Date date = new Date();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format.format(date);

		if (cursor.moveToFirst()) {

			// pcount is an int, so the concatenated text is digits with an optional minus sign; -1
			// produces "pcount=pcount+-1", which SQLite reads as subtracting one.
			String sql = "update cart set pcount=pcount+" + pcount
					+ ",up_time=?  where pid=? and uid=? ";
			db.execSQL(sql, new Object[] { time, String.valueOf(pid), uid });

		} else {
			String sql = "insert into cart(pid,pprice,pcount,uid,pname,ptitle,sname,sid,up_time,img,x,y) values "
					+ "(?,?,?,?,?,?,?,?,?,?,?,?)";
			// 所有值按文本绑定
			db.execSQL(sql, new Object[] { String.valueOf(pid),
					String.valueOf(pprice), String.valueOf(pcount),
					String.valueOf(uid), String.valueOf(pname),
					String.valueOf(ptitle), String.valueOf(sname),
					String.valueOf(sid), time, String.valueOf(img),
					String.valueOf(x), String.valueOf(y) });// 执行SQL
		}
		cursor.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns through TabHostActivity.repeat when the screen was opened with mark
		// "tabHost", and finishes the activity otherwise.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String mark = bundle("mark");
			if (mark.equals("tabHost")) {
				TabHostActivity.repeat();
			} else {
				finish();
			}
		}
		// Returns true for every key, so each key event is consumed here, including keys other
		// than back.
		return true;
	}
}
