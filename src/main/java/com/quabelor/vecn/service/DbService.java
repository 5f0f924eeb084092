/*
 * Reads and writes region rows (name, cid, pid, level) in a local SQLite file named vecn.db, one
 * table per level: 2 province, 3 city, 4 area, 5 street. Each instance method opens the database
 * through RegionDbHelper, runs one statement or query, and closes the connection before returning.
 * The static importDB and putDB seed the file by copying a bundled raw resource when the file does
 * not yet exist, and getDB opens that same file directly.
 */
package com.quabelor.vecn.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import com.quabelor.vecn.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DbService {
	private RegionDbHelper helper;
	private SQLiteDatabase db;
	private Context context;
	/**
	 * Column order for inserts; the four values bound in addData follow this order.
	 */
	private static final String CLOUMN = "name,cid,pid,level";
	
	public DbService(Context context) {
		// The version 1 passed here is the same value putDB writes into a seeded file.
		helper = new RegionDbHelper(context, "vecn.db", null, 1); // 1表示数据库的版本号
		this.context = context;
	}
	
	/**
	 * Inserts one row into the table picked by level. level must be a numeric string, or
	 * Integer.valueOf throws NumberFormatException. SQL errors are logged with the values and
	 * swallowed, so the caller gets no sign of a failed insert.
	 */
	public void addData(String name, String cid, String pid, String level) {
		if(pid.equals("397")){
			Log.e("tag", "last");
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = null;
		String table = null;
		switch (Integer.valueOf(level)) {
		case 2:
			table = "province";
			break;
		case 3:
			table = "city";
			break;
		case 4:
			table = "area";
			break;
		case 5:
			table = "street";
			break;
		default:
			break;
		}
		sql = "insert into " + table + " (" + CLOUMN + ") values(?,?,?,?)";
		try {
			db.execSQL(sql, new Object[] { name, cid, pid, level });
		} catch (SQLiteException e) {
			Log.e("name", (name != null ? "name->" + name : "") + (cid != null ? "cid->" + cid : "")
					+ (pid != null ? "pid->" + pid : "") + (level != null ? "level->" + level : ""));
			Log.e("db_exception", e.getMessage());
		}
		db.close();
	}
	
	/**
	 * Returns the name of the row with this cid in the level's table, taking the highest id when
	 * several rows match, or null when none does.
	 */
	public String getName(int cid,int level){
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = null;
		String table = null;
		String name = null;
		switch (level) {
		case 2:
			table = "province";
			break;
		case 3:
			table = "city";
			break;
		case 4:
			table = "area";
			break;
		case 5:
			table = "street";
			break;
		default:
			break;
		}

		sql = "select * from " + table + " where cid = " + cid + " order by id desc limit 0,1";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToFirst()){
			name = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		db.close();
		return name;
	}
	
	/**
	 * Looks up a cid by exact name in the level's table; duplicates resolve to the row with the
	 * highest id, and 0 means no match. String.valueOf turns a null name into the text null before
	 * binding.
	 */
	public int getId(String name,int level){
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = null;
		String table = null;
		int id = 0;
		switch (level) {
		case 2:
			table = "province";
			break;
		case 3:
			table = "city";
			break;
		case 4:
			table = "area";
			break;
		case 5:
			table = "street";
			break;
		default:
			break;
		}
		sql = "select * from " + table + " where name = ? order by id desc limit 0,1";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(name) });
		if(cursor.moveToFirst()){
			id = cursor.getInt(cursor.getColumnIndex("cid"));
		}
		cursor.close();
		db.close();
		return id;
	}
	
	/**
	 * Same lookup narrowed by parent pid, which tells apart names repeated under different
	 * parents; 0 means no match.
	 */
	public int getId(String name,String pid,int level){
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = null;
		String table = null;
		int id = 0;
		switch (level) {
		case 2:
			table = "province";
			break;
		case 3:
			table = "city";
			break;
		case 4:
			table = "area";
			break;
		case 5:
			table = "street";
			break;
		default:
			break;
		}

		sql = "select * from " + table + " where name = ? and pid=? order by id desc limit 0,1";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(name), String.valueOf(pid) });
		if(cursor.moveToFirst()){
			id = cursor.getInt(cursor.getColumnIndex("cid"));
		}
		cursor.close();
		db.close();
		return id;
	}
	
	/**
	 * Builds a name-to-cid map of the street rows under pid, with cid stored as a string; when two
	 * streets share a name, the later row in cursor order wins.
	 */
	public Map<String, String> getMap(int pid){
		SQLiteDatabase db = helper.getWritableDatabase();
		Map<String, String> result = new HashMap<String, String>();
		String sql = "select * from street where pid = " + pid;
		Cursor cursor = db.rawQuery(sql, null);
		for(int i = 0; i < cursor.getCount();i ++){
			if(cursor.moveToPosition(i)){
				String name = cursor.getString(cursor.getColumnIndex("name"));
				int id = cursor.getInt(cursor.getColumnIndex("cid"));
				result.put(name, String.valueOf(id));
			}
		}
		cursor.close();
		db.close();

		return result;
	}

	
	public void delete(){
		helper.getWritableDatabase();
	}
	
	/**
	 * Returns true when the database file cannot be opened read-only, and false after opening and
	 * closing it.
	 */
	public boolean isNoDb(){
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase("/data/data/com.quabelor.vecn/databases/vecn.db", null, SQLiteDatabase.OPEN_READONLY);
		
		} catch (Exception e) {
			return true;
		}
		if (checkDB != null) {
			Log.e("db", "false");
			checkDB.close();
		}
		return false;
	}

	/**
	 * Makes sure the databases directory exists and seeds vecn.db only when the file is missing,
	 * so an existing file is never overwritten.
	 */
	public static void importDB(Context ctx) {
		String DB_PATH = Environment.getDataDirectory().getAbsolutePath() + "/data/" + ctx.getPackageName();
		File dir = new File(DB_PATH + "/databases/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dbfile = new File(DB_PATH + "/databases/", "vecn.db");
		if (!dbfile.exists()) {
			putDB(ctx, dbfile);
		}

	}

	public static void putDB(Context ctx, File dbfile) {
		InputStream is = ctx.getResources().openRawResource(R.raw.vecn);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(dbfile);
			byte[] buffer = new byte[8192];
			int count = 0;
			// Copies in 8192-byte chunks until read reports no more data.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
		
			fos.close();
			is.close();
			Log.e("vecn", "创建数据库成功！");
			// Reopens the copied file after both streams are closed and sets its version to 1.
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			db.setVersion(1);
			db.close();
		} catch (Exception e) {
			// Any failure during the copy or the stamping is logged, and the incomplete file is
			// removed so the next import copies it again.
			Log.e("vecn", "创建数据库失败！");
			e.printStackTrace();
			closeQuietly(fos);
			closeQuietly(is);
			dbfile.delete();
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception ignored) {
		}
	}
    
	/**
	 * Opens or creates vecn.db at the same path importDB uses, without seeding it; any failure to
	 * open is swallowed and null is returned, so callers must check for null.
	 */
	public static SQLiteDatabase getDB(Context ctx) {
		String DB_PATH = Environment.getDataDirectory().getAbsolutePath() + "/data/" + ctx.getPackageName();
		File dir = new File(DB_PATH + "/databases/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dbfile = new File(DB_PATH + "/databases/", "vecn.db");
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (Exception e) {
		}
		return db;
	}
}
