/*
 * Creates the local region database with four tables, province, city, area and street. All four
 * share the same columns: an autoincrement id, a name up to 36 characters, and cid, pid and level
 * integers that default to 0. SQLiteOpenHelper calls onCreate only when the database file does not
 * exist yet.
 */
package com.quabelor.vecn.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 管理数据表
 */
public class RegionDbHelper extends SQLiteOpenHelper {

	/**
	 * name, factory and version go straight to SQLiteOpenHelper; the version number decides
	 * whether onUpgrade is called.
	 */
	public RegionDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs inside the helper's transaction, so if any statement fails, none of the
		// tables is kept.
		db.execSQL("create table province (id integer primary key autoincrement,name char(36), " +
				"cid int(20) not null default '0', " +
				"pid int(20) not null default '0', " +
				"level int(20) not null default '0')");
		db.execSQL("create table city (id integer primary key autoincrement,name char(36), " +
				"cid int(20) not null default '0', " +
				"pid int(20) not null default '0', " +
				"level int(20) not null default '0')");
		db.execSQL("create table area (id integer primary key autoincrement,name char(36), " +
				"cid int(20) not null default '0', " +
				"pid int(20) not null default '0', " +
				"level int(20) not null default '0')");
		db.execSQL("create table street (id integer primary key autoincrement,name char(36), " +
				"cid int(20) not null default '0', " +
				"pid int(20) not null default '0', " +
				"level int(20) not null default '0')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
