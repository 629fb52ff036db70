/*
 * Runs SQL against the database that DBHelper opens, either on a new background thread with the
 * outcome passed to an IDBCallBack through a Handler, or on the calling thread with the result
 * returned. Each call opens its own helper and database and closes both before it finishes. Every
 * method takes the shared static lock first, so only one statement or query uses the database at a
 * time. Writes run inside a transaction. Reads turn rows into instances of the given class through
 * sql2VO or sql2VOList from BaseSQL. Async results arrive as msg.what 0 for success or 1 for
 * failure, with msg.obj holding the data.
 */
package com.zaldefen.ulifeplus.db.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class DButils extends BaseSQL {

	/**
	 * Static and shared by the async workers and the sync methods, so a sync call waits while a
	 * background task holds it.
	 */
	private static Object lock = new Object(); // 操作数据库，执行SQL语句锁

	/**
	 * 执行SQL语句，无返回值
	 */
	public static synchronized void execSQL(final String sql, final IDBCallBack dbCallBack) {

		// Bound to the main Looper, so the callback runs on the UI thread whichever thread called
		// execSQL.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					safeCallback(dbCallBack, true, msg.obj);
				} else {
					safeCallback(dbCallBack, false, msg.obj);
				}
			}
		};

		// The method's synchronized only covers building the Handler and starting the thread; the
		// database work is serialized by lock inside the thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					Message msg = new Message();
					// Exec never returns data, so the callback always gets null here.
					msg.obj = null;
					DBHelper dbHelper = null;
					SQLiteDatabase db = null;
					try {
						dbHelper = new DBHelper();
						db = dbHelper.getWritableDatabase();
						// If execSQL throws, setTransactionSuccessful is skipped, and
						// endTransaction in finally rolls the statement back.
						db.beginTransaction();
						db.execSQL(sql);
						db.setTransactionSuccessful();
						msg.what = 0;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 1;
					} finally {
						try {
							db.endTransaction();
							db.close();
							dbHelper.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Sent after the database is closed, on both the success and the failure
						// path, so the callback fires exactly once per call.
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * 将查询的对象返回成实例
	 */
	public static synchronized void queryToObj(final String sql, final Class<?> clas, final IDBCallBack dbCallBack) {

		// A Handler built without a Looper binds to the calling thread's Looper, so the callback
		// runs on that thread and the caller must have a Looper.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					safeCallback(dbCallBack, true, msg.obj);
				} else {
					safeCallback(dbCallBack, false, msg.obj);
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					Message msg = new Message();
					DBHelper dbHelper = null;
					SQLiteDatabase db = null;
					try {
						dbHelper = new DBHelper();
						db = dbHelper.getReadableDatabase();
						Object obj = sql2VO(db, sql, clas);
						// On failure obj is never set and stays null, so the callback gets false
						// with null data.
						msg.obj = obj;
						msg.what = 0;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 1;
					} finally {
						try {
							db.close();
							dbHelper.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * 查询返回实例列表
	 */
	public static synchronized void queryToList(final String sql, final Class<?> clas, final IDBCallBack callBack) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					safeCallback(callBack, true, msg.obj);
				} else {
					safeCallback(callBack, false, msg.obj);
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					Message msg = new Message();
					DBHelper dbHelper = null;
					SQLiteDatabase db = null;
					try {
						dbHelper = new DBHelper();
						db = dbHelper.getReadableDatabase();
						List<?> list = sql2VOList(db, sql, clas);
						msg.obj = list;
						msg.what = 0;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 1;
					} finally {
						try {
							db.close();
							dbHelper.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}

				}
			}
		}).start();
	}

	/**
	 * 查询返回实例列表(同步)
	 */
	public static List<?> queryToList(String sql, Class<?> clas) {
		// Blocks the caller until lock is free and returns null on any exception, so null means
		// failure.
		synchronized (lock) {
			DBHelper dbHelper = null;
			SQLiteDatabase db = null;
			try {
				dbHelper = new DBHelper();
				db = dbHelper.getReadableDatabase();
				List<?> list = sql2VOList(db, sql, clas);
				return list;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					db.close();
					dbHelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 执行SQL语句(同步)
	 */
	public static synchronized boolean execSQL(String sql) {
		// Holds both the class monitor and lock; lock is what keeps it apart from the background
		// workers.
		synchronized (lock) {
			boolean b = false;

			SQLiteDatabase db = null;
			DBHelper dbHelper = null;
			try {
				dbHelper = new DBHelper();
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				db.execSQL(sql);
				db.setTransactionSuccessful();
				b = true;

			} catch (Exception e) {
				e.printStackTrace();
				b = false;

			} finally {
				try {
					db.endTransaction();
					db.close();
					dbHelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return b;
		}
	}

	/**
	 * 执行回调
	 */
	private static void safeCallback(IDBCallBack dbCallBack, boolean result, Object obj) {
		// A null callback makes the async methods fire-and-forget.
		if (dbCallBack == null) {
			return;
		}

		dbCallBack.onResult(result, obj);
	}

	/**
	 * DB回调
	 */
	public interface IDBCallBack {
		/**
		 * data is null for execSQL and on failure; otherwise it is the mapped object or list.
		 */
		void onResult(boolean result, Object data);
	}

}
