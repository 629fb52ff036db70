/*
 * Opens the app's SQLite database through SQLiteOpenHelper, using the context held in AppLocal,
 * and creates four tables: user, device, push and player. Each table has an autoincrement _id key
 * plus text and integer columns. Any version increase wipes the database: onUpgrade drops every
 * user table and calls onCreate again, so stored data does not survive an upgrade.
 */
package com.zaldefen.ulifeplus.db.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaldefen.ulifeplus.AppLocal;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "zaldefen.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which deletes
	 * all stored rows.
	 */
	private static final int DATABASE_VERSION = 2;

	public DBHelper() {
		super(AppLocal.context,DATABASE_NAME,null,DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTb(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//遍历数据库所有表，删除后重新创建表
		Cursor cursor = null;
		try {
			// Lists all tables from sqlite_master. android_metadata and sqlite_sequence are
			// skipped because Android and SQLite maintain them.
			cursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
			while (cursor.moveToNext()) {
				String tbName = cursor.getString(cursor.getColumnIndex("name"));
				if ("android_metadata".equalsIgnoreCase(tbName) || "sqlite_sequence".equalsIgnoreCase(tbName)) {
					continue;
				}
				db.execSQL("DROP TABLE " + tbName);
			}
			// Recreates the tables once all are dropped. Any exception is printed, and the cursor
			// is still closed in finally.
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * No table references another, so the creation order has no effect.
	 */
	private void createTb(SQLiteDatabase db){
		createUserTable(db);
		createDeviceTable(db);
		createPushTable(db);
		createPlayerTable(db);
	}
	
	//创建user表
	private void createUserTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append("user");
		sql.append("(");
		// _id is filled by SQLite, which fits Bean2SqlHelper never writing an _id column.
		sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("user").append(" TEXT,");
		sql.append("name").append(" TEXT,");
		sql.append("um_password").append(" TEXT,");
		sql.append("phone_number").append(" TEXT,");
		sql.append("um_email").append(" TEXT,");
		sql.append("resetpwd_ts").append(" INTEGER,");
		sql.append("register_time").append(" INTEGER,");
		sql.append("push_state").append(" INTEGER,");
		sql.append("login_time").append(" INTEGER,");
		sql.append("ctrl_ts").append(" INTEGER");
		sql.append(");");
		db.execSQL(sql.toString());
	}

	//创建device表
	private void createDeviceTable(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append("device");
		sql.append("(");
		sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("user").append(" TEXT,");
		sql.append("uid").append(" TEXT,");
		sql.append("name").append(" TEXT,");
		sql.append("owner").append(" TEXT,");
		sql.append("detail").append(" TEXT,");
		sql.append("state").append(" TEXT,");
		sql.append("dev_ability").append(" TEXT,");
		sql.append("bind_ts").append(" INTEGER,");
		sql.append("login_time").append(" INTEGER,");
		// SQLite derives a column's affinity from its declared type name, and this one contains
		// INT, so it gets integer affinity.
		sql.append("push_enable").append(" INTERGER,");
		sql.append("ctrl_ts").append(" INTEGER");
		sql.append(");");
		db.execSQL(sql.toString());
	}
	
	//创建push表
	private void createPushTable(SQLiteDatabase db){
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append("push");
		sql.append("(");
		sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("user").append(" TEXT,");
		sql.append("uid").append(" TEXT,");
		sql.append("detail").append(" TEXT,");
		sql.append("push_ts").append(" INTEGER,");
		sql.append("push_read").append(" INTEGER,");
		sql.append("arrive_ts").append(" INTEGER");
		sql.append(");");
		db.execSQL(sql.toString());
	}
	
	
	
	//创建播放器表
	private void createPlayerTable(SQLiteDatabase db){
		StringBuilder stb = new StringBuilder();
		stb.append("CREATE TABLE ").append("player");
		stb.append("(");
		stb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		stb.append("uid").append(" TEXT,");
		stb.append("player_mode").append(" INTEGER,");// 播放器模式
		stb.append("player_focus").append(" INTEGER,");// 当前画面焦点
		stb.append("player_uid1").append(" TEXT,");// 画面1
		stb.append("player_uid2").append(" TEXT,");// 画面2
		stb.append("player_uid3").append(" TEXT"); // 画面3
		stb.append(");");
		db.execSQL(stb.toString());
	}
}
