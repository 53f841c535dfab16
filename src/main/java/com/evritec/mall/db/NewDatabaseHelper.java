/*
 * Stores shopping-cart lines in the newcar table of newmall.db, one row per product added, each
 * tagged with the current user's id. Each cart method takes an open SQLiteDatabase from the
 * caller. Most of them read the user id fresh from the "mall" preferences file under "idToken",
 * keeping the part before the first "|", and filter on that id plus a product id or shop name. The
 * helper must be built with the one-argument constructor, since only it stores the Context that
 * the preference helpers use.
 */
package com.evritec.mall.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsavan.shoppingcart.shoppingcartdemo.mode.ShopProduct;

import java.util.ArrayList;
import java.util.List;

public class NewDatabaseHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "newmall.db";
	public static final int DB_VERSION = 1;
	public static final String TABLE_NAME = "newcar";
	public static final String T_ID = "_id";
	public static final String P_ID = "pid";
	public static final String U_ID = "userid";
	public static final String P_NAME = "name";
	public static final String P_PRICE = "price";
	public static final String P_COUNT = "count";
	public static final String S_NAME = "shopname";
	public static final String S_LAT = "latitude";
	public static final String S_LNG = "longitude";
	public static final String S_ID = "shopid";
	public static final String P_CANHE = "mealfee";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Set only by the one-argument constructor; getDate, saveDate and clearData all dereference
	 * it.
	 */
	Context context;

	public NewDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	public NewDatabaseHelper(Context context) {
		this(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 购物车
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ "(_id  Integer primary key autoincrement," + U_ID
				+ " varchar(50)," + P_ID + " varchar," + P_NAME
				+ " varchar(50)," + P_PRICE + " varchar(50)," + S_NAME
				+ " varchar(50)," + P_COUNT + " Integer," + S_LNG
				+ " varchar(50)," + S_LAT + " varchar(50)," + S_ID
				+ " varchar(50)," + P_CANHE + " varchar(50))";

		System.out.println(sql);
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/********************************************** 下面是关于购物车的操作 ********************************************************************************************/

	/**
	 * 添加数据(增)
	 */
	public long addGood2Car(SQLiteDatabase db, ShopProduct shopProduct) {
		ContentValues cs = new ContentValues();
		// The user id is the text before the first "|" in the stored token, so "42|abc" gives
		// "42"; the pipe is escaped because split takes a regex.
		String userdId = getDate("mall", "idToken").split("\\|")[0];
		// 插入数据
		cs.put(P_ID, shopProduct.getId());
		cs.put(P_NAME, shopProduct.getGoods());
		cs.put(P_PRICE, shopProduct.getPrice());
		cs.put(P_COUNT, shopProduct.getNumber());
		cs.put(U_ID, userdId);
		cs.put(S_NAME, shopProduct.getShopName());
		cs.put(S_LAT, shopProduct.getLat());
		cs.put(S_LNG, shopProduct.getLng());
		cs.put(S_ID, shopProduct.getSid());
		cs.put(P_CANHE, shopProduct.getMealfee());
		// No existing row is looked up first, so adding the same product twice leaves two rows;
		// insert returns the new row id, or -1 if the insert fails.
		long result = db.insert(TABLE_NAME, null, cs);
		System.out.println("添加完成----result:" + result);
		return result;
	}

	/**
	 * 修改数量(改)
	 */
	public int updateCarGoogNum(SQLiteDatabase db, ShopProduct shopProduct) {
		String where = P_ID + "=? and " + U_ID + "=?";
		String pid = shopProduct.getId();
		String uid = getDate("mall", "idToken").split("\\|")[0];
		ContentValues cv = new ContentValues();
		cv.put(P_COUNT, shopProduct.getNumber());
		// Only the count column changes; every row matching this product and user gets the new
		// number, and the return value is how many rows that was, 0 when the product is not in the
		// cart.
		int result = db.update(TABLE_NAME, cv, where, new String[] { pid, uid });
		System.out.println("修改完成----result:" + result);
		return result;
	}

	/**
	 * 根据goodId和userId删除商品
	 */
	public int removeGoodInCar(SQLiteDatabase db, ShopProduct shopProduct) {
		String where = P_ID + "=? and " + U_ID + "=?";
		String pid = shopProduct.getId();
		String uid = getDate("mall", "idToken").split("\\|")[0];
		// Removes all rows of that product for the current user and returns the number deleted.
		int result = db.delete(TABLE_NAME, where, new String[] { pid, uid });
		System.out.println("移除完成----result:" + result);
		return result;
	}

	/*** (查询) ***/
	/**
	 * 根据userId查询数据
	 */
	public List<ShopProduct> selectCarByUserId(SQLiteDatabase db, String shopName) {
		List<ShopProduct> data = new ArrayList<ShopProduct>();
		String userId = getDate("mall", "idToken").split("\\|")[0];
		System.out.println(userId + "----" + shopName);
		Cursor cuosor;
		String where = S_NAME + "=? and " + U_ID + "=?";
		// Passing null for the columns selects every column; rows are read by column name below,
		// so those literal names must match the ones used in onCreate.
		cuosor = db.query(TABLE_NAME, null, where,
				new String[] { shopName, userId }, null, null, null);
		while (cuosor.moveToNext()) {
			ShopProduct product = new ShopProduct();
			product.setId(cuosor.getString(cuosor.getColumnIndex("pid"))); // 商品ID
			product.setGoods(cuosor.getString(cuosor.getColumnIndex("name"))); // 商品名字
			product.setPrice(cuosor.getString(cuosor.getColumnIndex("price"))); // 商品价格
			product.setNumber(cuosor.getInt(cuosor.getColumnIndex("count"))); // 商品数量
			product.setShopName(cuosor.getString(cuosor.getColumnIndex("shopname"))); // 商品所在店名
			product.setMealfee(cuosor.getString(cuosor.getColumnIndex("mealfee"))); // 商品餐盒费
			product.setSid(cuosor.getString(cuosor.getColumnIndex("shopid"))); // 商店ID
			product.setLat(cuosor.getString(cuosor.getColumnIndex("latitude"))); // 商店纬度
			product.setLng(cuosor.getString(cuosor.getColumnIndex("longitude")));// 商店经度
			data.add(product);
		}
		for (int i = 0; i < data.size(); i++) {
			System.out.println(data.get(i).getId() + "---"
					+ data.get(i).getGoods() + "---" + data.get(i).getNumber()
					+ "----" + data.get(i).getShopName());
		}
		System.out.println("查询完成-----size:" + data.size());
		return data;
	}

	/**
	 * 根据goodId和userId查询该商品数量信息
	 */
	public int selectGoodCountByGoodIdAndUserId(SQLiteDatabase db, String GoodId) {
		int count = 0;
		Cursor cuosor;
		String where = P_ID + "=? and " + U_ID + "=?";
		String userId = getDate("mall", "idToken").split("\\|")[0];
		cuosor = db.query(TABLE_NAME, null, where,
				new String[] { GoodId, userId }, null, null, null);
		// Only the first matching row is read, so with duplicate rows only its count is returned;
		// with no match the result stays 0.
		if (cuosor.getCount() > 0) {
			cuosor.moveToNext();
			count = cuosor.getInt(cuosor.getColumnIndex("count"));
			System.out.println("count:" + count);
		}
		return count;
	}

	/**
	 * 删除购物车中的该店铺下面所有商品(店铺名字和用户id确定的一家店)
	 */
	public int cleanCarByUseridAndShopname(SQLiteDatabase db, String shopname) {
		int result;
		String where = S_NAME + "=? and " + U_ID + "=?";
		String userId = getDate("mall", "idToken").split("\\|")[0];
		// Clears one shop's lines for the current user, leaving that user's other shops and all
		// other users' rows intact.
		result = db.delete(TABLE_NAME, where, new String[] { shopname, userId });
		System.out.println("删除成功-------:" + result);
		return result;
	}

	/**
	 * 清空购物车
	 */
	public int cleanAllCar(SQLiteDatabase db) {
		// A null where clause deletes every row for every user, not only the current one.
		int result = db.delete(TABLE_NAME, null, null);
		System.out.println("退出程序,清空购物车完成-------" + result);
		return result;
	}

	/**********************************************
	 * 下面是基本公共操作 保存数据SaveData 得到数据getDate 清空数据 clearData
	 ********************************************************************************************/

	protected void saveDate(String file, String key, String value) {
		// commit writes the change to disk before returning.
		preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	protected String getDate(String file, String key) {
		preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		// A missing key yields the empty default rather than null, so callers can split the result
		// without a null check.
		return preferences.getString(key, "");
	}

	protected void clearData(String file) {
		preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Removes every key in the named preferences file.
		editor.clear().commit();
	}
	
	//删除已购买商品
	public void delectGoodisBuy(SQLiteDatabase db,String pid){
		// pid is a comma-separated list, so "7,9" runs two deletes, one for "7" and one for "9";
		// rows for those products are removed whatever their user id.
		String[] pids = pid.split(",");
		for (int i = 0; i < pids.length; i++) {
			String sql = "delete from " + TABLE_NAME+" "+" where "+P_ID+"=?";
			db.execSQL(sql, new Object[] { pids[i] });
		}
		
	}

}
