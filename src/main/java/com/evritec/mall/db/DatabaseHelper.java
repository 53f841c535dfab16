/*
 * Opens the SQLite file mall.db and, when that file is first created, defines two tables: a cart
 * table for product lines with shop and coordinate fields, and a history table for searched
 * product names.
 */
package com.evritec.mall.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "mall.db";
	SQLiteDatabase db;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The name argument is not passed on, so the file is always mall.db whatever the caller
		// gives.
		super(context, DB_NAME, factory, version);

	}

	public static void main(String[] args) {
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//购物车
		db.execSQL("CREATE TABLE IF NOT EXISTS cart (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "pid VARCHAR,pprice VARCHAR,pcount integer,uid VARCHAR,pname VARCHAR,ptitle VARCHAR,"
				+ "sname VARCHAR,sid VARCHAR,up_time VARCHAR,img VARCHAR,x VARCHAR,y VARCHAR)");
		//搜索历史记录
		db.execSQL("CREATE TABLE IF NOT EXISTS history (pid INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "pname VARCHAR,ptype VARCHAR,pkind VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
