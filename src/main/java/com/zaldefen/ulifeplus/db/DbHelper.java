/*
 * Keeps accounts, the devices bound to each account, stored push alarm messages and per-device
 * player layout settings in a local SQLite database with four tables. onCreate builds the tables
 * and onUpgrade extends older files. Public methods build "column=?" selections with argument
 * arrays and pass them to private query, contains and insertOrUpdate helpers, which get the
 * readable or writable database from SQLiteOpenHelper. Most setters rely on insertOrUpdate, which
 * updates matching rows or inserts the given values as a new row. The context kept at construction
 * backs preference reads and message formatting, and close clears it, so those calls need a helper
 * that has not been closed.
 */
package com.zaldefen.ulifeplus.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.zaldefen.dbg.dbg;
import android.goscam.utils.StringUtils;
import android.zaldefen.view.ContextUtils;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zaldefen.ulifeplus.NotificationHelper;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据库管理器<br>
 * Desc:操作SQLite数据库表并提供相关函数 <br>
 */
public class DbHelper extends SQLiteOpenHelper implements DatabaseErrorHandler {
    /**
     * File name handed to SQLiteOpenHelper; changing it makes the helper open or create a
     * different, empty database file instead of the existing one.
     */
    private static final String DB_NAME = "zaldefen.db";

    /**
     * Schema version checked against the file on open; it must stay in step with the cases handled
     * in onUpgrade, because a stored version lower than this one runs onUpgrade and a higher one
     * runs onDowngrade.
     */
    private static final int VERSION = 2;

    /** 单画面播放模式 */
    public static final int PLAYER_MODE_SINGLE = 1;
    /** 多画面播放模式 */
    public static final int PLAYER_MODE_MULTIPLE = 4;

    /**
     * Table names used through the query helpers; cleanElifeData and getUnReadMessageCount also
     * spell the same names inside raw SQL strings, so a rename has to touch those literals as
     * well.
     */
    static final String TB_USER = "user";
    static final String TB_DEVICE = "device";
    static final String TB_PUSH = "push";
    static final String TB_PLAYER = "player";
    /**
     * Set once by the full constructor and set to null by close; getPreferences and the instance
     * parsePushMessage overloads read it and fail once it is null.
     */
    private Context mContext;

    /**
     * Holds the same current time as push_ts when savePushMessage writes a row, so both record
     * local storage time rather than a time sent with the message.
     */
    static final String COL_ARRIVE_TS = "arrive_ts";

    static final String COL_BIND_TS = "bind_ts";

    static final String COL_CTRL_TS = "ctrl_ts";

    static final String COL_DETAIL = "detail";

    static final String COL_DEV_ABILITY = "dev_ability";

    /**
     * Created as a user-table column but never written or read by the methods here.
     */
    static final String COL_EMAIL = "um_email";

    static final String COL_LOGIN_TS = "login_time";

    static final String COL_NAME = "name";

    static final String COL_OWNER = "owner";

    static final String COL_PASSWORD = "um_password";

    static final String COL_PHONE = "phone_number";

    /**
     * Account-wide push flag in the user table, read and written only by the deprecated
     * single-argument push methods; register starts it at 1.
     */
    static final String COL_PUSHSTATE = "push_state";

    /** 单个设备是否允许推送消息 */
    static final String COL_PUSH_ENABLE = "push_enable";

    static final String COL_PUSH_READ = "push_read";

    static final String COL_PUSH_TS = "push_ts";

    static final String COL_RESETPWD_TS = "resetpwd_ts";

    static final String COL_STATE = "state";

    /**
     * Device identifier shared by the device, push and player tables; the player table has no user
     * column, so its settings are keyed by uid alone.
     */
    static final String COL_UID = "uid";

    /**
     * Account key column present in the user, device and push tables; device and push rows belong
     * to an account only through this text value.
     */
    static final String COL_USER = "user";

    static final String COL_REGISTER_TS = "register_time";

    static final String COL_PLAYER_MODE = "player_mode";

    /**
     * Index of the focused view, kept in the range 0 to 3 by setPlayerFocus.
     */
    static final String COL_PLAYER_FOCUS = "player_focus";

    /**
     * Three extra uid slots in a player row, read and written through getPlayerUid and
     * setPlayerUid with the column name passed in.
     */
    static final String COL_PLAYER_UID1 = "player_uid1";

    static final String COL_PLAYER_UID2 = "player_uid2";

    static final String COL_PLAYER_UID3 = "player_uid3";

    /**
     * Value stored in push_read once setPushMessageToRead runs on a message.
     */
    static final int PUSH_READ = 1;

    /**
     * Initial push_read value for new messages; getUnReadMessageCount compares against a literal 0
     * in its SQL, so this constant has to stay 0 for the two to agree.
     */
    static final int PUSH_UNREAD = 0;

    /**
     * Opens a private preference file by name each call; it dereferences mContext, so it throws
     * after close.
     */
    protected SharedPreferences getPreferences() {
        return mContext.getSharedPreferences("zaldefen_global_config", Context.MODE_PRIVATE);
    }

    protected String getStringPref(String name, String def) {
        return getPreferences().getString(name, def);
    }

    /**
     * Reads the last logged-in user from preferences, falling back to a fixed default name when
     * the key is missing; getUnReadMessageCount reads the same key name through SPUtils.
     */
    public String getUserLogined() {
        return getStringPref("latest_logined_user", "zaldefen");
    }

    /**
     * 构造一个数据库管理器
     * 
     * @param context
     * @see <pre>
     * public DbHelper(Context context, String name, CursorFactory factory, int version,
     *          DatabaseErrorHandler errorHandler)
     * </pre>
     */
    public DbHelper(Context context) {
        // Uses the fixed file name and schema version with the default cursor factory.
        this(context, DB_NAME, null, VERSION);
    }

    /**
     * 构造一个数据库管理器
     * 
     * @param context
     * @param name
     * @param factory
     * @param version
     * @see <pre>
     * public DbHelper(Context context, String name, CursorFactory factory, int version,
     *          DatabaseErrorHandler errorHandler)
     * </pre>
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Installs the static mDatabaseErrorHandler rather than this instance's own onCorruption;
        // only the five-argument constructor lets a caller choose the handler.
        this(context, name, factory, version, mDatabaseErrorHandler);
    }

    /**
     * @param context
     * @param name
     * @param factory
     * @param version
     * @param errorHandler
     * @see SQLiteOpenHelper#SQLiteOpenHelper(Context, String,
     *      android.database.sqlite.SQLiteDatabase.CursorFactory, int, DatabaseErrorHandler)
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
            DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        // Kept for preference access and string formatting; not released until close.
        mContext = context;
    }

    /**
     * @see SQLiteOpenHelper#close()
     */
    public synchronized void close() {
        // The context is dropped before the database closes, so preference and message-format
        // calls on this instance fail afterwards even though query methods would reopen the
        // database.
        mContext = null;
        super.close();
    }

    /**
     * 
     * @param db
     * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
     */
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, and builds all four tables, so a
        // fresh install at version 2 already has the player table and never goes through
        // onUpgrade.
        createUserTable(db);
        createDeviceTable(db);
        createPushTable(db);
        createPlayerTable(db);
    }

    /**
     * @param db
     * @param oldVersion
     * @param newVersion
     * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only an upgrade to version 2 is handled; any other target version falls into default and
        // changes nothing, so a future version needs its own case here. The position of default
        // before case 2 does not affect which label matches.
        switch (newVersion){
            default:
                // do nothing
                break;
            case 2:
                switch (oldVersion){
                    case 1:
                        // A version-1 database lacks the player table, so it is added here; other
                        // tables are left as they are, since this version adds nothing else.
                        createPlayerTable(db);
                }
        }
    }

    /**
     * 
     * @param db
     * @see SQLiteOpenHelper#onConfigure(SQLiteDatabase)
     */
    public void onConfigure(SQLiteDatabase db) {

        // Adds nothing to the base behaviour; per-connection settings would go here, before
        // onCreate or onUpgrade run.
        super.onConfigure(db);
    }

    /**
     * @param db
     * @see SQLiteOpenHelper#onOpen(SQLiteDatabase)
     */
    public void onOpen(SQLiteDatabase db) {

        // Called after any create or upgrade step, each time the database is opened.
        super.onOpen(db);
    }

    /**
     * @param db
     * @param oldVersion
     * @param newVersion
     * @see SQLiteOpenHelper#onDowngrade(android.database.sqlite.SQLiteDatabase,
     *      int, int)
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws, so opening a file whose stored version is
        // higher than VERSION fails instead of being changed.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * 检测当前user的消息推送开关状态<br>
     * 
     * @deprecated 使用 {@link #isPushNoticeEnable(String, String)} 替换
     * @param user
     * @return 开启true 关闭false ,user无效 false(关闭)
     */
    @Deprecated
    public boolean isPushNoticeEnable(String user) {
        // Returns false before any query when StringUtils.hasEmptyArgs flags the user.
        if (StringUtils.hasEmptyArgs(user))
            return false;

        String[] fields = { COL_PUSHSTATE };
        StringBuilder selection = new StringBuilder().append(COL_USER).append("=?");
        String[] selectionArgs = { user };
        Cursor c = null;
        try {
            // Only the first matching user row counts; push_state 1 means on, any other value or a
            // missing row means off.
            c = query(TB_USER, fields, selection.toString(), selectionArgs);
            if (c != null && c.moveToFirst())
                return c.getInt(0) == 1;
            else
                return false;
        } catch (Exception e) {
            // An exception is logged and falls through to the final return false.
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return false;
    }

    /**
     * The user argument is not used; the first device row with this uid under any account decides.
     * A missing row gives true, so push defaults to on, while a query failure gives false.
     */
    public boolean isPushNoticeEnable(String user, String uid) {
        if (StringUtils.hasEmptyArgs(uid))
            return false;

        String[] fields = { COL_PUSH_ENABLE };
        StringBuilder selection = new StringBuilder().append(COL_UID).append("=?");
        String[] selectionArgs = { uid };
        Cursor c = null;
        try {
            c = query(TB_DEVICE, fields, selection.toString(), selectionArgs);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0) == 1;
            } else
                return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Returns a uid-to-enabled map for the user's device rows, or null for an empty user, no rows
     * or a failure, so callers never receive an empty map.
     */
    public Map<String, Boolean> getPushNoticeEnable(String user) {
        if (StringUtils.hasEmptyArgs(user))
            return null;

        String[] fields = { COL_UID, COL_PUSH_ENABLE };
        StringBuilder selection = new StringBuilder().append(COL_USER).append("=?");
        String[] selectionArgs = { user };
        Cursor c = null;
        try {
            c = query(TB_DEVICE, fields, selection.toString(), selectionArgs);
            Map<String, Boolean> map = new HashMap<String, Boolean>();

            if (c != null && c.getCount() >= 1) {
                // A fresh cursor sits before the first row, so moveToNext visits every row
                // starting with the first.
                while (c.moveToNext()) {
                    // If the same uid appears in more than one row for this user, the last row
                    // read overwrites the earlier value.
                    map.put(c.getString(0), c.getInt(1) == 1);
                }
                return map;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * 开启或关闭当前user的消息推送
     * 
     * @param user
     * @param enable
     * @see #isPushNoticeEnable(String)
     * @deprecated {@link #setPushNoticeEnable(String, String, boolean)}
     * @return
     */
    @Deprecated
    public boolean setPushNoticeEnable(String user, boolean enable) {
        // Matches the user row by name; if none exists, insertOrUpdate inserts a row holding only
        // user, push_state and ctrl_ts, with no password. A null user fails the argument check in
        // insertOrUpdate and returns false.
        StringBuilder selection = new StringBuilder().append(COL_USER).append("=?");
        String[] selectionArgs = { user };

        ContentValues values = new ContentValues();
        values.put(COL_USER, user);
        values.put(COL_PUSHSTATE, enable ? 1 : 0);
        values.put(COL_CTRL_TS, System.currentTimeMillis());
        return insertOrUpdate(TB_USER, values, selection.toString(), selectionArgs);
    }

    /**
     * Keyed by the user and uid pair; when that device is not bound, this inserts a bare device
     * row with just user, uid and push_enable, which getDevices will then list with a null name.
     */
    public boolean setPushNoticeEnable(String user, String uid, boolean enable) {
        StringBuilder selection = new StringBuilder().append(COL_USER).append("=?").append(" and ").append(COL_UID)
                .append("=?");
        String[] selectionArgs = { user, uid };

        ContentValues values = new ContentValues();
        values.put(COL_USER, user);
        values.put(COL_UID, uid);
        values.put(COL_PUSH_ENABLE, enable ? 1 : 0);

        return insertOrUpdate(TB_DEVICE, values, selection.toString(), selectionArgs);
    }

    /**
     * 如果存在用户名和密码匹配的记录，则更新登录时间为当前系统时间
     * 
     * @see #login(String, String)
     * @param account
     * @return
     * @see #login(String, String)
     */
    public boolean login(Account account) {
        // A null account fails as a failed login would.
        if (account == null)
            return false;

        return login(account.user, account.password);
    }

    /**
     * 如果存在用户名和密码匹配的记录，则更新登录时间为当前系统时间
     * 
     * @param user
     * @param password
     * @return
     * @see #register(String, String)
     * @see #resetPasswrod(String, String, String)
     */
    public boolean login(String user, String password) {
        // Both user and password must pass the empty check; the stored password is compared as
        // plain text by an exact SQL match.
        if (StringUtils.hasEmptyArgs(user, password))
            return false;

        // Existence of a row with this exact user and password decides success.
        boolean existing = contains(TB_USER, new String[] { "_id" }, new StringBuilder().append(COL_USER).append("=?")
                .append(" AND ").append(COL_PASSWORD).append("=?").toString(), new String[] { user, password });

        if (existing) {// 登录成功
            // The update uses the same match as the existence check, so insertOrUpdate takes its
            // update branch here.
            StringBuilder selection = new StringBuilder().append(COL_USER).append("=?").append(" AND ")
                    .append(COL_PASSWORD).append("=?");
            String[] selectionArgs = { user, password };

            ContentValues values = new ContentValues();
            values.put(COL_USER, user);
            values.put(COL_LOGIN_TS, System.currentTimeMillis());
            // The return value is ignored, so login still reports success when the timestamp write
            // fails.
            insertOrUpdate(TB_USER, values, selection.toString(), selectionArgs);
        }

        return existing;
    }

    /**
     * Returns -1, the invalid-input code, for a null account.
     */
    public int register(Account account) {
        if (account == null)
            return -1;

        return register(account.user, account.password);
    }

    /**
     * 不存在则登记并初始化用户信息
     * 
     * @param user
     * @param password
     * @return <pre>
     * 0 登记成功
     * -1 输入的用户或密码无效
     * -2 账号已存在
     * -3 未知错误，登记失败
     * </pre>
     */
    public int register(String user, String password) {
        // Only the user is checked; the password is stored as given, including null or empty.
        if (StringUtils.hasEmptyArgs(user))
            return -1;

        // Uniqueness of user rows rests on this lookup alone, since the user table declares no
        // UNIQUE constraint.
        boolean existing = contains(TB_USER, new String[] { "_id" }, new StringBuilder().append(COL_USER).append("=?")
                .toString(), new String[] { user });

        if (existing) {// 如果用户已存在则返回已存在
            return -2;
        }

        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(COL_USER, user);
        values.put(COL_PASSWORD, password);
        // New accounts start with the account-wide push flag on and matching control and
        // registration times.
        values.put(COL_PUSHSTATE, 1);
        values.put(COL_CTRL_TS, now);
        values.put(COL_REGISTER_TS, now);
        long l = getWritableDatabase().insert(TB_USER, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which maps to -3; any row id maps to 0.
        return l == -1 ? -3 : 0;
    }

    /**
     * 修改用户的登录密码<br>
     * 如果输入的用户名和旧密码不匹配，则什么也不做
     * 
     * @param account
     * @see #resetPasswrod(String, String, String)
     * @return 0 修改成功; -1 输入非法或者旧密码不匹配; -2 未知原因修改失败;
     */
    public int resetPassword(Account account) {
        if (account == null)
            return -1;

        // Uses passwordNew from the account as the replacement and password as the current one to
        // verify.
        return resetPasswrod(account.user, account.password, account.passwordNew);
    }

    /**
     * 修改用户的登录密码<br>
     * 如果输入的用户名和旧密码不匹配，则什么也不做
     * 
     * @param user
     * @param oldPassword
     * @param newPassword
     * @see #register(String, String)
     * @see #login(String, String)
     * @return 0 修改成功; -1 输入非法或者旧密码不匹配; -2 未知原因修改失败;
     */
    public int resetPasswrod(String user, String oldPassword, String newPassword) {
        if (StringUtils.hasEmptyArgs(user, oldPassword, newPassword))
            return -1;

        // The old password must match exactly before anything is written.
        boolean existing = contains(TB_USER, new String[] { "_id" }, new StringBuilder().append(COL_USER)
                .append("=? AND ").append(COL_PASSWORD).append("=?").toString(), new String[] { user, oldPassword });

        if (!existing)// 输入的用户名和旧密码不一致，则不做修改
            return -1;

        ContentValues values = new ContentValues();
        values.put(COL_USER, user);
        values.put(COL_PASSWORD, newPassword);
        values.put(COL_RESETPWD_TS, System.currentTimeMillis());

        // The update matches on user only, so every row for that user gets the new password;
        // register keeps that to one row.
        StringBuilder selection = new StringBuilder().append(COL_USER).append("=?");
        String[] selectionArgs = { user };

        SQLiteDatabase db = getWritableDatabase();
        int rows = db.update(TB_USER, values, selection.toString(), selectionArgs);

        // Reduces to 0 when at least one row changed and -2 otherwise.
        return rows > 0 ? 0 : (rows <= 0 ? -2 : 0);
    }

    /**
     * 找回密码
     * 
     * @param user
     * @return 用户账号对应的密码
     */
    public String findPassword(String user) {
        // Returns null for an empty user.
        if (StringUtils.hasEmptyArgs(user))
            return null;

        String[] fields = { COL_PASSWORD };
        String[] selectionArgs = { user };
        StringBuilder selection = new StringBuilder()
                .append(COL_USER)
                .append("=?");
        Cursor c = null;

        String password = null;
        try {
            c = query(TB_USER, fields, selection.toString(), selectionArgs);
            // With no matching row moveToFirst fails and getString then throws; the catch below
            // turns that into a null result.
            c.moveToFirst();
            password = c.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        // Holds the first matching row's stored password, or null when there is no row or the read
        // fails.
        return password;
    }

    /**
     * True only when a device row binds this uid to this user; empty arguments give false without
     * a query.
     */
    public boolean hasUid(String user, String uid) {
        if (StringUtils.hasEmptyArgs(user, uid))
            return false;

        return contains(TB_DEVICE, new String[] { "_id" }, COL_USER.concat("=? AND ").concat(COL_UID).concat("=?"),
                new String[] { user, uid });
    }

    /**
     * 删除一个与user关联的uid
     * 
     * @param user
     * @param uid
     * @return 0(记录不存在或已删除) 1(删除成功) -1(参数无效)
     */
    public int removeDevice(String user, String uid) {
        // Returns -1 both for empty arguments and for a pair that is not bound; 0 only happens if
        // the row disappears between this check and the delete.
        if (!hasUid(user, uid))
            return -1;

        StringBuilder whereStr = new StringBuilder().append(COL_USER).append("=?").append(" AND ").append(COL_UID)
                .append("=?");
        String[] whereArgs = { user, uid };

        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row matching the pair, so duplicate bindings all go at once.
        int rows = db.delete(TB_DEVICE, whereStr.toString(), whereArgs);
        dbg.w("rowsAffected = " + rows);
        return rows == 0 ? 0 : 1;
    }

    /**
     * 删除与user关联的全部uid
     * 
     * @param user
     * @return 0(记录不存在或已删除) 1(删除成功) -1(参数无效)
     */
    public int removeDevices(String user) {
        // Push messages and player settings for the removed uids are left in their tables.
        if (TextUtils.isEmpty(user))
            return -1;

        StringBuilder whereStr = new StringBuilder().append(COL_USER).append("=?");
        String[] whereArgs = { user };

        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(TB_DEVICE, whereStr.toString(), whereArgs);
        dbg.w("rowsAffected = " + rows);
        // Any number of deleted rows reports 1; none reports 0.
        return rows == 0 ? 0 : 1;
    }

    public boolean addDevice(String user, String uid, String deviceName, String ownerName) {
        // Binds the device with per-device push turned on.
        return addDevice(user, uid, deviceName, ownerName, true);
    }

    /**
     * 将uid关联到user帐号下<br>
     * -如果uid已关联了user下,则什么也不做<br>
     * -如果ownerName为空,则设置为[ZALDEFEN-Ulifeplus-device]<br>
     * <pre>
     * @return 是否关联成功
     * <b>failed or existing</b> 关联失败
     * <b>succeeded</b> 关联成功
     * </pre>
     */
    public boolean addDevice(String user, String uid, String deviceName, String ownerName, boolean pushNoticeEnable) {
        // Only the same user and uid pair counts as a duplicate; the same uid may be bound under
        // several accounts.
        if (hasUid(user, uid))
            return false;

        if (TextUtils.isEmpty(ownerName)) {
            // A fixed label fills an empty owner, so getDevices marks such devices as not owned
            // unless the user name equals that label.
            ownerName = "[ZALDEFEN-Ulifeplus-device]";
        }

        ContentValues values = new ContentValues();
        values.put(COL_USER, user);
        values.put(COL_OWNER, ownerName);
        values.put(COL_UID, uid);
        values.put(COL_NAME, deviceName);
        values.put(COL_BIND_TS, System.currentTimeMillis());
        values.put(COL_PUSH_ENABLE, pushNoticeEnable ? 1 : 0);
        // Insert returns -1 on failure, which becomes false.
        long l = getWritableDatabase().insert(TB_DEVICE, null, values);
        return l != -1;
    }

    /**
     * 返回user下的uids列表
     * 
     * @param user
     * @return
     */
    public List<String> getUidsList(String user) {
        // The result is never null: an empty user, no rows or a failed query all give an empty
        // list.
        List<String> uids = new ArrayList<String>();
        if (StringUtils.hasEmptyArgs(user))
            return uids;

        String[] fields = { COL_UID };
        String[] selectionArgs = { user };
        StringBuilder selection = new StringBuilder().append(COL_USER).append("=?");
        Cursor c = null;
        try {
            c = query(TB_DEVICE, fields, selection.toString(), selectionArgs);
            if (c == null || !c.moveToFirst())
                return uids;

            int size = c.getCount();
            for (int i = 0; i < size; i++) {
                c.moveToPosition(i);
                // Rows whose uid is null or empty are skipped, so the list can be shorter than the
                // row count.
                if (!TextUtils.isEmpty(c.getString(0)))
                    uids.add(c.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            dbg.e(e);
        } finally {
            if (c != null)
                c.close();
        }
        return uids;
    }

    /**
     * 同 {@link #getUidsList(String)}
     * 
     * @param user
     * @return 返回该用户user下已登记可用的uids
     * @see #getUidsList(String)
     */
    public String[] getUidsArray(String user) {
        // Unlike getUidsList this returns null for an empty user and does not skip empty uids, so
        // entries may be null.
        if (StringUtils.hasEmptyArgs(user))
            return null;

        String[] uids = null;
        String[] fields = { COL_UID };
        String[] selectionArgs = { user };
        StringBuilder selection = new StringBuilder().append(COL_USER).append("=?");
        Cursor c = null;
        try {
            c = query(TB_DEVICE, fields, selection.toString(), selectionArgs);
            // If the query throws before this point uids stays null; a failure during the loop
            // leaves the remaining slots null.
            int size = c.getCount();
            uids = new String[size];
            for (int i = 0; i < size; i++) {
                c.moveToPosition(i);
                uids[i] = c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dbg.e(e);
        } finally {
            if (c != null)
                c.close();
        }
        return uids;
    }

    /**
     * 获取与user帐号关联的所有设备对象
     * 
     * @param user
     */
    public CopyOnWriteArrayList<Device> getDevices(String user) {
        // No argument check; a failure during the query or loop is logged and the devices read so
        // far are returned.
        CopyOnWriteArrayList<Device> devices = new CopyOnWriteArrayList<Device>();
        String[] fields = { COL_UID, COL_NAME, COL_OWNER, COL_PUSH_ENABLE };
        String selection = COL_USER.concat("=?");
        String[] selectionArgs = { user };

        Cursor c = null;
        try {
            c = query(TB_DEVICE, fields, selection, selectionArgs, null);
            int size = c.getCount();
            for (int i = 0; i < size; i++) {
                c.moveToPosition(i);
                String uid = c.getString(0);
                String name = c.getString(1);
                String owner = c.getString(2);
                int pushEnable = c.getInt(3);

                // Ownership is true only when the stored owner text equals the account name passed
                // in.
                boolean isOwner = user.equals(owner);
                // Only uid, name, the ownership flag and push_enable come from the row; the
                // account name is the argument and the remaining constructor arguments are fixed
                // literals.
                devices.add(new Device(uid, name, user, "admin", "DEVICE_PASSWORD_PLACEHOLDER", isOwner,
                        pushEnable == 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            dbg.e(e);
        } finally {
            if (c != null)
                c.close();
        }
        return devices;
    }

    /**
     * 将指定uid的设备名修改为name
     * 
     * @param uid
     * @param name
     * @return
     */
    public boolean setDeviceName(String uid, String name) {
        // Keyed by uid alone, so every device row with this uid is renamed under every account;
        // when none exists a row with only uid and name is inserted, with no user.
        if (StringUtils.hasEmptyArgs(uid, name))
            return false;

        ContentValues values = new ContentValues();
        values.put(COL_UID, uid);
        values.put(COL_NAME, name);
        StringBuilder sb = new StringBuilder().append(COL_UID).append("=?");
        return insertOrUpdate(TB_DEVICE, values, sb.toString(), new String[] { uid });
    }

    /**
     * @param uid
     * @return uid对应的设备名称，如果这个uid的设备不存在，那么返回null
     * @see #getDevices(String)
     */
    public String getDeviceName(String uid) {
        // Returns the name from the first row with this uid, or null for an empty uid, no row or a
        // failure.
        if (TextUtils.isEmpty(uid))
            return null;

        String[] fields = { COL_NAME };
        String[] selectionArgs = { uid };

        Cursor c = null;
        try {
            c = query(TB_DEVICE, fields, COL_UID.concat("=?"), selectionArgs, null);
            if (c != null && c.moveToFirst())
                return c.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return null;
    }

    /**
     * Same uid-only keying as setDeviceName: updates all rows with this uid or inserts a row
     * holding just uid and ability.
     */
    public boolean setDeviceAbility(String uid, String ability) {
        if (StringUtils.hasEmptyArgs(uid, ability))
            return false;

        ContentValues values = new ContentValues();
        values.put(COL_UID, uid);
        values.put(COL_DEV_ABILITY, ability);
        StringBuilder sb = new StringBuilder().append(COL_UID).append("=?");
        return insertOrUpdate(TB_DEVICE, values, sb.toString(), new String[] { uid });
    }

    /**
     * Returns the first matching row's ability text, or null when missing or on failure.
     */
    public String getDeviceAbility(String uid) {
        if (TextUtils.isEmpty(uid))
            return null;

        String[] fields = { COL_DEV_ABILITY };
        String[] selectionArgs = { uid };

        Cursor c = null;
        try {
            c = query(TB_DEVICE, fields, COL_UID.concat("=?"), selectionArgs, null);
            if (c != null && c.moveToFirst())
                return c.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return null;
    }

    /**
     * 解析推送消息
     * 
     * @param eType
     * @param uid
     * @return
     */
    public String parsePushMessage(int eType, String uid) {
        // Looks up the device name first; it is null when no device row has the uid, and that null
        // is passed on to the format call.
        return parsePushMessage(mContext, eType, uid, getDeviceName(uid));
    }

    public String parsePushMessage(int eType, String uid, String deviceName) {
        return parsePushMessage(mContext, eType, uid, deviceName);
    }

    /**
     * Maps the numeric alarm type to a string resource and formats it with the device name; types
     * that parse as UNKNOWN are treated as video motion.
     */
    private static String parsePushMessage(Context context, int eType, String uid, String deviceName) {
        NotificationHelper.AlarmType type = NotificationHelper.AlarmType.parse(eType);
        if (type == NotificationHelper.AlarmType.UNKNOWN)
            type = NotificationHelper.AlarmType.VIDEO_MOTION;

        // Starting value kept by the two temperature cases, which set nothing; for example a type
        // that parses as LOW_TEMP_ALARM ends with the temperature string.
        int msgStringId = R.string.tempreture_alarm;

        switch (type) {
            case AUDIO_MOTION:
                msgStringId = R.string.alarm_voice_motion;
                break;
            case BATTERY_FULL:
                msgStringId = R.string.battery_alarm;
                break;
            case CALLING:
                msgStringId = R.string.alarm_calling;
                break;
            // Both temperature alarm cases fall back to the initial temperature string.
            case HIGH_TEMP_ALARM:
                break;
            case LOW_TEMP_ALARM:
                break;
            case ONLINE:
                msgStringId = R.string.alarm_online;
                break;
            case PIR_MOTION:
                msgStringId = R.string.alarm_pir_motion;
                break;
            case VIDEO_MOTION:
                msgStringId = R.string.alarm_video_motion;
                break;
            case VIDEO_PIR_MOTION:
                msgStringId = R.string.alarm_pir_video_motion;
                break;
            // Any other enum constant uses the video-motion text.
            default:
                msgStringId = R.string.alarm_video_motion;
                break;
        }

        // The device name fills the resource's format argument; this static overload uses the
        // context passed in, which the instance overloads take from mContext.
        return ContextUtils.formatString(context, msgStringId, deviceName);
    }

    /**
     * Deletes one message by row id; returns -1 for a negative id, 0 when no row matched and 1
     * otherwise.
     */
    public int removePushMessage(int id) {

        if (id < 0)
            return -1;

        // The id is bound as a string argument, matching the string-only selection arguments
        // SQLiteDatabase.delete takes.
        String[] whereArgs = { "" + id };
        SQLiteDatabase db = getWritableDatabase();
        int rows = db.delete(TB_PUSH, "_id=?", whereArgs);
        dbg.w("rows:" + rows);
        return rows == 0 ? 0 : 1;
    }

    /**
     * Caps the stored messages per user and uid pair: once 100 or more exist, the 50 oldest by
     * push_ts are deleted in one transaction. For example 120 stored rows drop to 70. Returns true
     * only when trimming happened.
     */
    public boolean removeOverflowPushMessage(String user, String uid) {

        boolean ret = false;

        if (StringUtils.hasEmptyArgs(user, uid))
            return false;

        String selection = COL_USER.concat("=? AND ").concat(COL_UID).concat("=?");
        String[] selectionArgs = { user, uid };
        String[] fields = { "_id" };
        // Ascending push time puts the oldest messages at cursor positions 0 through 49.
        String orderBy = COL_PUSH_TS.concat(" ASC");

        Cursor c = null;
        try {
            c = query(TB_PUSH, fields, selection, selectionArgs, orderBy);
            int size = c.getCount();

            // Below 100 rows nothing is deleted; the count is taken before the new message is
            // inserted, so the table can reach 100 before the next save trims it back.
            if (size < 100)
                return false;

            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            final String whereStr = "_id".concat("=?");
            // Exactly 50 positions are deleted, which the 100-row threshold guarantees exist in
            // the cursor.
            for (int i = 0; i < 50; i++) {
                c.moveToPosition(i);
                // Each _id is read from the cursor and deleted one row at a time within the open
                // transaction.
                String[] whereArgs = { String.valueOf(c.getInt(0)) };
                db.delete(TB_PUSH, whereStr, whereArgs);
            }
            // Marks the deletes to be kept; endTransaction then commits them.
            db.setTransactionSuccessful();
            db.endTransaction();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            dbg.e(e);
            return false;
        } finally {
            if (c != null)
                c.close();
        }
        return ret;
    }

    /**
     * 
     * @param user
     * @param uid
     * @param deviceName
     * @param picUrl
     * @param eType
     * @return
     */
    public long savePushMessage(String user, String uid, String deviceName, String picUrl, int eType) {
        // The detail text is built by PushMessage.toJsonString from the device name, alarm type
        // and picture URL, then stored through the three-argument overload.
        String json = PushMessage.toJsonString(deviceName, eType, picUrl);
        return savePushMessage(user, uid, json);
    }

    public long savePushMessage(String user, String uid, String detail) {
        // Returns -1 before touching the table when user, uid or detail is empty.
        if (StringUtils.hasEmptyArgs(user, uid, detail))
            return -1;

        // Trimming runs before the insert so the new message is never among the deleted rows.
        removeOverflowPushMessage(user, uid);

        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(COL_USER, user);
        values.put(COL_UID, uid);
        values.put(COL_DETAIL, detail);
        values.put(COL_PUSH_TS, now);
        // Both timestamps are the local storage time, so ordering by push_ts follows the order
        // messages were saved.
        values.put(COL_ARRIVE_TS, now);
        values.put(COL_PUSH_READ, PUSH_UNREAD);

        // Returns the new row id, or -1 if the insert failed.
        return getWritableDatabase().insert(TB_PUSH, null, values);
    }

    /**
     * 获取播放焦点
     * 
     * @param uid
     * @return 0-3 ,其它为无效,发生任何异常 返回0
     */
    public int getPlayerFocus(String uid) {
        // Returns 0 for an empty uid, no player row or a failure; the stored value is returned
        // without a range check, relying on setPlayerFocus to have limited it.
        if (TextUtils.isEmpty(uid))
            return 0;

        String[] fields = { COL_PLAYER_FOCUS };
        StringBuilder sb = new StringBuilder().append(COL_UID).append("=?");
        String[] args = { uid };

        Cursor c = null;
        try {
            c = query(TB_PLAYER, fields, sb.toString(), args);
            if (c == null || !c.moveToFirst())
                return 0;

            // Finds the column by name rather than position; a NULL focus in a row made by another
            // player setter is read by SQLite cursors as 0.
            return c.getInt(c.getColumnIndex(COL_PLAYER_FOCUS));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return 0;
    }

    /**
     * 设置播放焦点
     * 
     * @param uid
     * @param focus 0--3
     * @return
     */
    public boolean setPlayerFocus(String uid, int focus) {
        if (TextUtils.isEmpty(uid))
            return false;

        // Accepts 0 through 3 only, for example 4 or -1 returns false without writing.
        if (focus < 0 || focus >= 4)
            return false;

        StringBuilder sb = new StringBuilder().append(COL_UID).append("=?");
        String[] args = { uid };

        ContentValues values = new ContentValues();
        values.put(COL_UID, uid);
        values.put(COL_PLAYER_FOCUS, focus);

        // Creates the uid's player row on first use holding only uid and focus; later calls update
        // that row.
        return insertOrUpdate(TB_PLAYER, values, sb.toString(), args);
    }

    public String getPlayerUid1(String uid) {
        return getPlayerUid(uid, COL_PLAYER_UID1);
    }

    public String getPlayerUid2(String uid) {
        return getPlayerUid(uid, COL_PLAYER_UID2);
    }

    public String getPlayerUid3(String uid) {
        return getPlayerUid(uid, COL_PLAYER_UID3);
    }

    public boolean setPlayerUid1(String uid, String playerUid) {
        return setPlayerUid(uid, COL_PLAYER_UID1, playerUid);
    }

    public boolean setPlayerUid2(String uid, String playerUid) {
        return setPlayerUid(uid, COL_PLAYER_UID2, playerUid);
    }

    public boolean setPlayerUid3(String uid, String playerUid) {
        return setPlayerUid(uid, COL_PLAYER_UID3, playerUid);
    }

    /**
     * Only uid and column are checked; the value is stored as given, so passing null clears the
     * slot.
     */
    private boolean setPlayerUid(String uid, String column, String value) {
        if (StringUtils.hasEmptyArgs(uid, column))
            return false;

        StringBuilder where = new StringBuilder().append(COL_UID).append("=?");
        String[] whereArgs = { uid };

        ContentValues values = new ContentValues();
        values.put(COL_UID, uid);
        values.put(column, value);

        return insertOrUpdate(TB_PLAYER, values, where.toString(), whereArgs);
    }

    /**
     * Returns null for an empty uid, a null column, no row or a failure.
     */
    private String getPlayerUid(String uid, String column) {
        if (TextUtils.isEmpty(uid) || column == null)
            return null;

        String[] fields = { column };
        StringBuilder sb = new StringBuilder().append(COL_UID).append("=?");
        String[] args = { uid };

        Cursor c = null;
        try {
            c = query(TB_PLAYER, fields, sb.toString(), args);
            if (c == null || !c.moveToFirst())
                return null;

            // Looks the column up by the name passed in, which is also the only field requested.
            return c.getString(c.getColumnIndex(column));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return null;
    }

    /**
     * 设置为单画面播放模式
     * 
     * @param uid
     * @return
     */
    public boolean setPlayerModeSingle(String uid) {
        return setPlayerMode(uid, PLAYER_MODE_SINGLE);
    }

    /**
     * 设置为多画面播放模式
     * 
     * @param uid
     * @return
     */
    public boolean setPlayerModeMultiple(String uid) {
        return setPlayerMode(uid, PLAYER_MODE_MULTIPLE);
    }

    /**
     * Only the single and multiple mode constants, 1 and 4, are accepted.
     */
    private boolean setPlayerMode(String uid, int playerMode) {
        if (TextUtils.isEmpty(uid))
            return false;

        if (playerMode != PLAYER_MODE_MULTIPLE && playerMode != PLAYER_MODE_SINGLE)
            return false;

        StringBuilder sb = new StringBuilder().append(COL_UID).append("=?");
        String[] args = { uid };

        ContentValues values = new ContentValues();
        values.put(COL_UID, uid);
        values.put(COL_PLAYER_MODE, playerMode);

        return insertOrUpdate(TB_PLAYER, values, sb.toString(), args);
    }

    /**
     * @param uid
     * @return 当前是不是单画面播放模式
     */
    public boolean isPlayerModeSingle(String uid) {
        // Defaults to single mode for an empty uid, a missing row or a failure.
        if (TextUtils.isEmpty(uid))
            return true;

        String[] fields = { COL_PLAYER_MODE };
        StringBuilder sb = new StringBuilder().append(COL_UID).append("=?");
        String[] args = { uid };

        Cursor c = null;
        try {
            c = query(TB_PLAYER, fields, sb.toString(), args);
            if (c == null || !c.moveToFirst())
                return true;

            // A row created by another player setter has a NULL mode, which SQLite cursors read as
            // 0; that is not PLAYER_MODE_SINGLE, so such a uid reads as multi-view.
            int playerMode = c.getInt(c.getColumnIndex(COL_PLAYER_MODE));
            return playerMode == PLAYER_MODE_SINGLE;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        return true;
    }

    /**
     * 获取设备列表中全部设备的推送消息
     * 
     * @param devices
     * @return
     */
    public List<PushMessage> getPushMessageList(List<Device> devices) {
        // Returns the messages for every listed device, newest first, or an empty list for a null
        // or empty device list or a failure. Messages are not filtered by account, so rows saved
        // under other users for the same uids are included.
        List<PushMessage> msgList = new ArrayList<PushMessage>();

        String selectionArgs[] = null;
        if (devices == null || devices.size() == 0)
            return msgList;

        String[] fields = { "_id", COL_UID, COL_DETAIL, COL_PUSH_TS, COL_ARRIVE_TS, COL_PUSH_READ };
        selectionArgs = new String[devices.size()];
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < devices.size(); i++) {
            selectionArgs[i] = devices.get(i).uid;
            // Builds one equality test per device joined by OR; for two devices A and B the
            // selection is "uid=? OR uid=?" with arguments A and B.
            if (i < devices.size() - 1)
                selection.append(COL_UID.concat("=? OR "));
            else
                selection.append(COL_UID.concat("=?"));
        }

        String orderBy = COL_PUSH_TS.concat(" DESC");
        Cursor c = null;
        try {
            c = query(TB_PUSH, fields, selection.toString(), selectionArgs, orderBy);

            final int size = c.getCount();

            for (int i = 0; i < size; i++) {
                c.moveToPosition(i);
                int id = c.getInt(0);
                String u = c.getString(1);
                String detail = c.getString(2);
                long pushTS = c.getLong(3);
                long arriveTS = c.getLong(4);
                int state = c.getInt(5);
                // The read flag from push_read is passed as the message state.
                PushMessage msg = new PushMessage(id, u, detail, state, pushTS, arriveTS);
                msgList.add(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dbg.e(e);
        } finally {
            if (c != null)
                c.close();
        }
        return msgList;

    }

    /**
     * Counts unread messages belonging to the stored current user whose uid is in the list. For
     * devices A and B the SQL is "select * from push where user=? AND push_read=0 AND uid IN
     * (?,?)" with arguments user, A, B.
     */
    public int getUnReadMessageCount(List<Device> devices) {
        List<PushMessage> msgList = new ArrayList<PushMessage>();

        String selectionArgs[] = null;
        if (devices == null || devices.size() == 0)
            return 0;

        String[] fields = { "_id", COL_UID, COL_DETAIL, COL_PUSH_TS, COL_ARRIVE_TS, COL_PUSH_READ };
        selectionArgs = new String[devices.size()];
        StringBuilder sb = new StringBuilder().append("(");
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(i);
            selectionArgs[i] = String.valueOf(device.uid);
            // Emits one placeholder per device and closes the parenthesis after the last one.
            if (i < devices.size() - 1)
                sb.append("?,");
            else
                sb.append("?)");
        }

        // 第一个参数为当前登录用户，其余为设备uid
        String[] queryArgs = new String[selectionArgs.length + 1];
        // The current user comes from SPUtils under the same key getUserLogined reads; string
        // concatenation turns a null into the text "null".
        queryArgs[0] = "" + SPUtils.getValue("latest_logined_user", "zaldefen");
        // Device uids follow the user so the argument order matches the placeholders in the SQL.
        System.arraycopy(selectionArgs, 0, queryArgs, 1, selectionArgs.length);

        StringBuilder selection = new StringBuilder().append("select * from push");
        selection.append(" where user=?");
        selection.append(" AND ").append(COL_PUSH_READ).append("=").append(0);
        selection.append(" AND " + COL_UID + " IN " + sb.toString());

        Cursor c = null;
        try {
            // Only the row count is used; a failure is logged and the method returns 0.
            c = getWritableDatabase().rawQuery(selection.toString(), queryArgs);
            return c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            dbg.e(e);
        } finally {
            if (c != null)
                c.close();
        }
        return 0;

    }

    /**
     * Negative ids are rejected without a write; true means a row with this id was marked read.
     */
    public boolean setPushMessageToRead(long id) {
        if (id < 0)
            return false;

        ContentValues values = new ContentValues();
        values.put(COL_PUSH_READ, PUSH_READ);
        int rows = getWritableDatabase().update(TB_PUSH, values, "_id=?", new String[] { "" + id });
        return rows > 0;
    }

    /**
     * 删除所有ELIFE用户相关的数据
     */
    public void cleanElifeData() {
        // Deletes all data for users whose name matches the LIKE pattern, where % matches any run
        // of characters. Player rows go first because their uids are found through device rows,
        // which are deleted next; reversing the order would leave those player rows behind. Player
        // rows for a matching uid are deleted even when other accounts also bind that uid.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from user where user like '%+ELIFE+%'");
        db.execSQL("delete from player where uid in (select uid from device where user like '%+ELIFE+%')");
        db.execSQL("delete from device where user like '%+ELIFE+%'");
        db.execSQL("delete from push where user like '%+ELIFE+%'");
    }

    /**
     * Empties all four tables but keeps their schema; with AUTOINCREMENT, SQLite keeps the last
     * used ids, so new rows continue numbering after the old ones.
     */
    public void clean() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TB_USER, null, null);
        db.delete(TB_DEVICE, null, null);
        db.delete(TB_PUSH, null, null);
        db.delete(TB_PLAYER, null, null);
    }

    /**
     * Defines the user table; only _id is declared as a key, so one row per user depends on
     * register's existence check.
     */
    private void createUserTable(SQLiteDatabase db) {
        String sql = new StringBuilder()
                .append("CREATE TABLE ")
                .append(TB_USER)
                .append("(")
                .append(BaseColumns._ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(COL_USER)
                .append(" TEXT,")
                .append(COL_NAME)
                .append(" TEXT,")
                .append(COL_PASSWORD)
                .append(" TEXT,")
                .append(COL_PHONE)
                .append(" TEXT,")
                .append(COL_EMAIL)
                .append(" TEXT,")
                .append(COL_RESETPWD_TS)
                .append(" INTEGER,")
                .append(COL_REGISTER_TS)
                .append(" INTEGER,")
                .append(COL_PUSHSTATE)
                .append(" INTEGER,")
                .append(COL_LOGIN_TS)
                .append(" INTEGER,")
                .append(COL_CTRL_TS)
                .append(" INTEGER")
                .append(");")
                .toString();

        db.execSQL(sql);
    }

    /**
     * Defines the device table; SQLite gives any declared type containing INT integer affinity, so
     * push_enable stores integers like the other flag columns.
     */
    private void createDeviceTable(SQLiteDatabase db) {
        String sql = new StringBuilder()
                .append("CREATE TABLE ")
                .append(TB_DEVICE)
                .append("(")
                .append(BaseColumns._ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(COL_USER)
                .append(" TEXT,")
                .append(COL_UID)
                .append(" TEXT,")
                .append(COL_NAME)
                .append(" TEXT,")
                .append(COL_OWNER)
                .append(" TEXT,")
                .append(COL_DETAIL)
                .append(" TEXT,")
                .append(COL_STATE)
                .append(" TEXT,")
                .append(COL_DEV_ABILITY)
                .append(" TEXT,")
                .append(COL_BIND_TS)
                .append(" INTEGER,")
                .append(COL_LOGIN_TS)
                .append(" INTEGER,")
                .append(COL_PUSH_ENABLE)
                .append(" INTERGER,")
                .append(COL_CTRL_TS)
                .append(" INTEGER")
                .append(");")
                .toString();

        db.execSQL(sql);
    }

    /**
     * Defines the push message table, whose rows are matched on user, uid, _id and push_read.
     */
    private void createPushTable(SQLiteDatabase db) {
        String sql = new StringBuilder()
                .append("CREATE TABLE ")
                .append(TB_PUSH)
                .append("(")
                .append(BaseColumns._ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(COL_USER)
                .append(" TEXT,")
                .append(COL_UID)
                .append(" TEXT,")
                .append(COL_DETAIL)
                .append(" TEXT,")
                .append(COL_PUSH_TS)
                .append(" INTEGER,")
                .append(COL_PUSH_READ)
                .append(" INTEGER,")
                .append(COL_ARRIVE_TS)
                .append(" INTEGER")
                .append(");")
                .toString();

        db.execSQL(sql);
    }

    /**
     * Defines the player table, added either by onCreate or by the version 1 to 2 upgrade; one row
     * per uid is kept by insertOrUpdate rather than by a constraint.
     */
    private void createPlayerTable(SQLiteDatabase db) {
        String sql = new StringBuilder()
                .append("CREATE TABLE ")
                .append(TB_PLAYER)
                .append("(")
                .append(BaseColumns._ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(COL_UID)
                .append(" TEXT,")
                .append(COL_PLAYER_MODE)
                .append(" INTEGER,")
                .append(COL_PLAYER_FOCUS)
                .append(" INTEGER,")
                .append(COL_PLAYER_UID1)
                .append(" TEXT,")
                .append(COL_PLAYER_UID2)
                .append(" TEXT,")
                .append(COL_PLAYER_UID3)
                .append(" TEXT")
                .append(");")
                .toString();

        db.execSQL(sql);
    }

    /**
     * 
     * @param tb
     * @param fields 需要返回的列，如果为null则返回全部列
     * @param selection
     * @param selectionArgs
     * @return
     */
    private Cursor query(String tb, String[] fields, String selection, String[] selectionArgs) {
        // Passes a null order, so row order is whatever SQLite returns.
        return query(tb, fields, selection, selectionArgs, null);
    }

    /**
     * 
     * @param tb
     * @param fields 需要返回的列，如果为null则返回全部列
     * @param selection
     * @param selectionArgs
     * @param orderBy
     * @return
     */
    private Cursor query(String tb, String[] fields, String selection, String[] selectionArgs, String orderBy) {
        // Reads go through getReadableDatabase, which opens the database and runs onCreate or
        // onUpgrade if needed.
        return query(getReadableDatabase(), tb, fields, selection, selectionArgs, orderBy);
    }

    /**
     * @param tb
     * @param fields 只需要列上一个任意字段，一般写主键
     * @return
     * @see com.zaldefen.ulifeplus.db.DbHelper#contains(String, String[],
     *      String, String[])
     */
    private boolean contains(String tb, String[] fields, String selection, String[] selectionArgs) {
        // Callers pass only _id as the field, since just the presence of a row matters.
        return contains(getReadableDatabase(), tb, fields, selection, selectionArgs);
    }

    /**
     * 当数据库记录不存在时，进行insert， 存在时，进行update
     * 
     * @param tb
     * @param values 根据输入的查询条件，提交的值
     * @param selection 对values中的key进行查询
     * @param selectionArgs 对values中的value进行查询
     * @return 提交的值是否保存并写入到数据库成功
     */
    private boolean insertOrUpdate(String tb, ContentValues values, String selection, String[] selectionArgs) {
        // Both handles come from the same helper; the existence check uses the readable one and
        // the write uses the writable one.
        return insertOrUpdate(getReadableDatabase(), getWritableDatabase(), tb, values, selection, selectionArgs);
    }

    private static Cursor query(SQLiteDatabase db, String table, String[] fields, String selection,
            String[] selectionArgs, String sortOrder) {
        // No grouping or having clause is used by any caller.
        return db.query(table, fields, selection, selectionArgs, null, null, sortOrder);
    }

    private static boolean contains(SQLiteDatabase db, String table, String[] fields, String selection,
            String[] selectionArgs) {
        Cursor c = null;
        try {
            c = query(db, table, fields, selection, selectionArgs, null);
            // moveToFirst already fails on an empty cursor, so when getCount is reached the count
            // is at least 1.
            if (c == null || !c.moveToFirst())
                return false;

            int count = c.getCount();
            return count > 0;
        } catch (Exception e) {
            // A failed query counts as no match, which makes insertOrUpdate try an insert.
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return false;
    }

    /**
     * Updates all rows matching the selection, or inserts the values as a new row when none match;
     * for example the first setPlayerFocus("A", 2) inserts a row with uid A and focus 2, and a
     * later call updates it. An empty selection or arguments flagged by hasEmptyArgs return false
     * without touching the database.
     */
    private static boolean insertOrUpdate(SQLiteDatabase readableDB, SQLiteDatabase writableDB, String tb,
            ContentValues values, String selection, String[] selectionArgs) {
        if (TextUtils.isEmpty(selection))
            return false;

        if (StringUtils.hasEmptyArgs(selectionArgs))
            return false;

        try {
            // 数据库有匹配记录则更新，否则生成记录
            boolean exists = contains(readableDB, tb, new String[] { "_id" }, selection, selectionArgs);

            if (exists) {// 根据selection的条件更新数据库
                long count = writableDB.update(tb, values, selection.toString(), selectionArgs);
                // The update returns the number of rows changed; zero changed rows reports false.
                return count > 0;
            } else {
                // 添加记录
                long rowID = writableDB.insert(tb, null, values);
                // insert returns the new row id, or -1 when the row could not be written.
                return rowID != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @SuppressWarnings("unused")
    private static String makeColumns(String... columns) throws Exception {
        if (columns == null || columns.length == 0)
            throw new Exception("Failed to buid string with null/empty columns!");

        final int size = columns.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (columns[i] == null || columns[i].isEmpty())
                throw new Exception("Failed to buid string with null/empty column at index " + i + "!");

            sb.append(columns[i]);

            if (i != (size - 1))
                sb.append(",");
        }

        return sb.toString();
    }

    @SuppressWarnings("unused")
    private static String makeValues(String... values) throws Exception {
        if (values == null || values.length == 0)
            throw new Exception("Failed to buid string with null/empty columns!");

        final int size = values.length;
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (int i = 0; i < size; i++) {
            if (values[i] == null || values[i].isEmpty())
                throw new Exception("Failed to buid string with null/empty column at index " + i + "!");

            sb.append("'").append(values[i]).append("'");

            if (i != (size - 1))
                sb.append(",");
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Builds one column='value' test per value joined by " and ", for example uid with A and B
     * gives "uid='A' and uid='B'"; values are placed in quotes exactly as given.
     */
    protected static final String makeValues(String column, String... values) throws Exception {
        if (values == null || values.length == 0)
            throw new Exception("Failed to buid string with null/empty values!");

        final int size = values.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (values[i] == null || values[i].isEmpty())
                throw new Exception("Failed to buid string with null/empty values at index " + i + "!");

            sb.append(column).append("='").append(values[i]).append("'");

            if (i != (size - 1))
                sb.append(" and ");
        }

        return sb.toString();
    }

    /**
     * Passed by the one- and four-argument constructors; its onCorruption has an empty body, so it
     * replaces SQLiteOpenHelper's default corruption handling for helpers built that way.
     */
    private static final DatabaseErrorHandler mDatabaseErrorHandler = new DatabaseErrorHandler() {
        @Override
        public void onCorruption(SQLiteDatabase dbObj) {
        }
    };

    /**
     * Only takes effect when an instance is passed as the errorHandler to the five-argument
     * constructor; the other constructors install the static handler instead.
     */
    @Override
    public void onCorruption(SQLiteDatabase dbObj) {

    }

    private static final boolean DBG_DBLIFECYCLE = false;
}
