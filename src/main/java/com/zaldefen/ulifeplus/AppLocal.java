/*
 * Holds the process-wide registry of camera connections and cached device records, and turns
 * camera events into broadcasts, toasts and push notifications. At startup, onCreate reads
 * resource flags and stored preferences and initialises AppImpl. When a user counts as logged in,
 * it creates and connects a TutkCamera for the UIDs the database lists for that user. Camera
 * events arrive on AppOnMediaCallback, which records connect times, stores ability sets in the
 * database and posts messages to AppHandler; that handler runs on the main looper, shows
 * notifications and sends the "action_online_offline" broadcast. Three static UidMap instances
 * hold state shared by all callers: cameras, connect timestamps and Device records. Network
 * callbacks from AppImpl disconnect every camera, and on reconnect connect them all again.
 */
package com.zaldefen.ulifeplus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.goscam.app.AppImpl;
import android.goscam.app.OnIPCConnectedChangeCallback;
import android.zaldefen.dbg.dbg;
import android.zaldefen.media.OnMediaEventCallback;
import android.zaldefen.media.ipc.DeviceAbilityInfo;
import android.zaldefen.media.ipc.DeviceAbilityInfoV3;
import android.zaldefen.media.ipc.TutkCamera;
import android.goscam.utils.StringUtils;
import android.zaldefen.view.DeviceItemView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.moduth.blockcanary.BlockCanary;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.db.Device;
import com.zaldefen.ulifeplus.utils.SPUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * 这是整个调用库依赖的Application类
 */
public class AppLocal extends Application implements OnIPCConnectedChangeCallback {

    /**
     * Created in onCreate before any camera is added; until then sendAppMessage drops messages, so
     * moving it after reloadDevices would lose events from cameras connected at startup.
     */
    private AppHandler mHandler;
    /**
     * Passed to every TutkCamera built in addDevice, so it must exist before the first camera is
     * made; onCreate builds it ahead of reloadDevices.
     */
    private static AppOnMediaCallback mMediaEvtCb;
    private static NotificationHelper mNoticeHelper;
    //缓存 key TUTK_UID; value TutkCamera
    private static final HashMap<String, TutkCamera> mDevicesMap = new UidMap<>();
    /**
     * Milliseconds of each camera's latest successful connect, written by the connect event and
     * read by isTutkTimeout; nothing in this class removes entries.
     */
    private static final HashMap<String, Long> mConnectedTime = new UidMap<>();
    //缓存 key TUTK_UID; value Device
    private static final HashMap<String, Device> mDeviceInfoMap = new UidMap<>();
    //登录成功
    public static boolean isLogined = false;
    public static boolean isIsLoginedByCh = false;
    public static boolean hasLogined;

    private static final int MSG_SHOW_PUSH_NOTIFICATION = 0x101;//推送
    private static final int MSG_STATE_CHANGED = 0x102;//状态改变
    private static final int MSG_RECONNECT_TIME = 0x103;
    private static final int MSG_DISCONNECT = 0x104;
    /**
     * 30 minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    private static final long CONNECTED_TIMEOUT = 30*60*1000L;

    /**
     * Compile-time switch for the ability-set debug logs in the media callback.
     */
    private static final boolean DBG_DEV_ABI = true;

    /**
     * Defaults to true and is replaced from the is_zaldefen_app boolean resource in onCreate, so
     * callers before that see the default.
     */
    private static boolean IS_ZALDEFEN = true;

    public static boolean isZaldefen() {
        return IS_ZALDEFEN;
    }

    /**
     * Assigned the Application in onCreate and null until then.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("AppLocal", "isDebuggable=" + isDebuggable(this, getPackageName()));

        // Read once here to decide whether a stored login counts; handleAppMessage reads the same
        // resource again for push gating.
        boolean hasUserManager = getResources().getBoolean(R.bool.hasUserManager);


        context = this;

        try {
            getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        IS_ZALDEFEN = getResources().getBoolean(R.bool.is_zaldefen_app);
        //bugly注册
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        BlockCanary.install(this, new AppBlockCanaryContext()).start();


        // Loaded before initSharedPreferences and before any camera exists, because
        // initSharedPreferences and handleAppMessage both consult isCyuLifeSingle(); this assigns
        // the field directly and so bypasses the one-way rule in setCyuLifeSingle.
        isCyuLifeSingle = (Boolean) SPUtils.getValue("is_cyu_life_app", false);
        // Only the RCA build keeps spaces in the app name; the other branch replaces each space
        // with an underscore, e.g. "My Cam" becomes "My_Cam".
        if (getResources().getBoolean(R.bool.is_RCA)) {
            AppImpl.init(this, getString(R.string.app_name), this);
        } else {
            AppImpl.init(this, getString(R.string.app_name).replace(" ", "_"), this);
        }
        // NotificationHelper takes AppImpl.getAppName(), so it must follow AppImpl.init; all three
        // objects are built before reloadDevices, so startup cameras get a non-null callback and a
        // live handler.
        mMediaEvtCb = new AppOnMediaCallback(this);
        mNoticeHelper = new NotificationHelper(this, AppImpl.getAppName());
        mHandler = new AppHandler(this);
        initSharedPreferences();
        DbHelper db = new DbHelper(this);
        //最近登录用户
        String latestUserCode = (String) SPUtils.getValue("latest_logined_user", AppLocal.USER_TEST);

        // Without user management the app always counts as logged in; with it, the stored flag
        // decides, defaulting to false.
        boolean logined = hasUserManager ? (Boolean) SPUtils.getValue("logined", false) : true;

        isQilive = getResources().getBoolean(R.bool.is_qilive_app);
        if (isQilive) {
            /** 字体配置 **/
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/gothambook.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
        }
        // When both font resource flags are true, this second initDefault runs last and its font
        // path is the one left in effect.
        if (getResources().getBoolean(R.bool.is_netciti)) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/MyriadPro-Regular.otf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
        }
        if (mIsFromElife) {
            //如果是从elife跳转过来的,先清空本地数据库
            db.clean();
            // Forcing logged-out here also skips loading devices below and leaves mLoginedUser
            // null, so incoming push alarms are dropped.
            logined = false;
        }

        if (logined) {
            mLoginedUser = latestUserCode;
            // reloadDevices opens and closes its own DbHelper, so db stays open for the close
            // below.
            reloadDevices(db.getUidsList(latestUserCode));
        }
        db.close();
    }

    /**
     * Set only in onCreate from the is_qilive_app resource; false before that.
     */
    private static boolean isQilive = false;

    public static boolean isQilive() {
        return isQilive;
    }


    @Override
    public void onLowMemory() {
        // Frees Glide's in-memory image cache when the system reports low memory.
        Glide.get(this).clearMemory();
        super.onLowMemory();
    }

    /**
     * 初始化程序默认设置，注意只在程序第一次启动时，会执行此函数
     */
    private void initSharedPreferences() {
        // The editor is committed only on first start, so later launches never overwrite the
        // values held in this preferences file.
        boolean isFirstStart = false;
        SharedPreferences sp = getSharedPreferences(
                "zaldefen_global_config", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // 在这里是第一次启动时， 设置程序关键历史记录的默认值，最后只要提交editor就行了
        if (!sp.contains("first_start_up")) {

            editor.putBoolean("first_start_up", true);
            isFirstStart = true;
            // 单机版不初始化登录状态
            if (!isCyuLifeSingle()) {
                // Stores the hasUserManager resource as the initial login state; in single mode no
                // login key is written at all.
                editor.putBoolean("logined", getResources().getBoolean(R.bool.hasUserManager));
            }
        }
        if (isFirstStart) {
            // commit() writes synchronously, here on the main thread during onCreate.
            editor.commit();
        }
    }

    public boolean isFromElife() {
        return mIsFromElife;
    }

    /**
     * The flag is read only by onCreate, so setting it later changes nothing already done at
     * startup.
     */
    public void setIsFromElife(boolean mIsFromElife) {
        this.mIsFromElife = mIsFromElife;
    }

    /**
     * 是否从elife跳转过来的
     */
    private boolean mIsFromElife = false;

    /**
     * True only when a connect time is recorded and at least CONNECTED_TIMEOUT has passed since
     * it. For example, connected at 1,000,000 ms and now 2,800,000 ms gives 1,800,000, so the
     * result is true. A UID that never connected returns false. Lookups pass through UidMap, so
     * the UID is converted by genTutkUid first.
     */
    public static boolean isTutkTimeout(String uid) {
        if (mConnectedTime.containsKey(uid)) {
            long sTime = mConnectedTime.get(uid);
            long cTime = System.currentTimeMillis();
            if (cTime - sTime >= CONNECTED_TIMEOUT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the session and opens a new one; the UID must be present in the camera map.
     */
    public static void forceReconnect(String p2pId) {
        TutkCamera cam = mDevicesMap.get(p2pId);
        cam.disconnect();
        cam.connect();
    }

    /**
     * Connects again without disconnecting first; the UID must be present in the camera map.
     */
    public static void timeoutReconnect(String p2pId) {
        TutkCamera cam = mDevicesMap.get(p2pId);
        cam.connect();
    }

    public static void clearAllNotification() {
        // Copies the stored keys, which are already in the converted form produced by UidMap.put,
        // and hands them to the notification helper.
        ArrayList<String> uids = new ArrayList<>();
        Iterator<String> it = mDevicesMap.keySet().iterator();
        while (it.hasNext()) {
            uids.add(it.next());
        }
        mNoticeHelper.clearAllNotification(uids);
    }

    /**
     * @Description: 获取指定的IpCamera对象
     */
    public static TutkCamera getIpCamera(String uid) {
        // A null or empty UID returns null without touching the map.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return mDevicesMap.get(uid);
    }

    /**
     * A camera key survives only if uids contains the identical string. For example, keys {A,B}
     * and uids [B,C] release camera A; addDevices then refreshes B's push flag and creates C.
     * addDevices closes the DbHelper created here. The helpers lock mDevicesMap again, which is
     * allowed because Java monitors are reentrant.
     */
    public void reloadDevices(List<String> uids) {
        //删除不在列表中的设备，再添加或刷新列表中的设备
        synchronized (mDevicesMap) {
            final List<String> ONLINE_UID = new ArrayList<>(mDevicesMap.keySet());
            ONLINE_UID.removeAll(uids);
            removeDevices(ONLINE_UID);

            uids.remove(mDevicesMap.keySet());
            addDevices(uids, new DbHelper(this));
        }
    }

    /**
     * Acts only on a connected camera that has no in-memory ability set. With no stored JSON it
     * asks the camera, and the reply is handled by the ability cases in AppOnMediaCallback.
     * Otherwise it parses the stored JSON into the camera and writes the same string back.
     */
    private static void reloadDeviceAbility(DbHelper db, TutkCamera camera) {
        if (!camera.isConnnected()) {
            return;
        }
        if (camera.getCameraAbilities() != null) {
            return;
        }
        String dbAbli = db.getDeviceAbility(camera.p2pId);

        if (TextUtils.isEmpty(dbAbli)) {
            camera.getDeviceAbility();
        } else {
            DeviceAbilityInfoV3 cameraAbilities = new DeviceAbilityInfoV3(dbAbli);
            camera.setCameraAbilities(cameraAbilities);
            db.setDeviceAbility(camera.p2pId, dbAbli);
        }
    }


    /**
     * 刷新所有设备列表的状态;
     */
    public static void refreshDevices(CopyOnWriteArrayList<Device> myDevices, DbHelper db, boolean refreshAbility) {
        // Copies connection state, session info and the push flag from each live camera into its
        // Device. A Device with no camera gets one created and connected from its stored ability
        // set. If db is null, the method returns at once and leaves the list unsorted.
        synchronized (myDevices) {
            // COUNT is taken once; addDevice changes only the camera map, never myDevices, so the
            // size holds through the loop.
            final int COUNT = myDevices.size();
            for (int i = 0; i < COUNT; i++) {
                Device device = myDevices.get(i);
                if (device == null || TextUtils.isEmpty(device.uid)) {
                    continue;
                }
                TutkCamera camera = getIpCamera(device.uid);

                if (camera != null) {
                    device.isConnnected = camera.isConnnected();
                    device.connState = camera.getConnectionState();
                    Log.d("refreshMyDevices", "deviceName=" + device.name + ", conState=" + camera.getConnectionState());
                    device.info = camera.getSessionInfo();
                    camera.setPushEnable(device.pushEnable);
                    // Ability reload applies only to cameras that existed before this call; new
                    // ones get their stored abilities through addDevice.
                    if (refreshAbility) {
                        reloadDeviceAbility(db, camera);
                    }
                } else {
                    if (db == null) {
                        return;
                    }
                    dbg.d("hasPush=" + db.isPushNoticeEnable(db.getUserLogined(), device.uid));
                    addDevice(device, device.pushEnable, db.getDeviceAbility(device.uid));
                }
            }
            // Sorts a snapshot and then swaps it back in; Collections.sort uses natural order, so
            // Device elements must be mutually comparable.
            final List devices = Arrays.asList(myDevices.toArray());
            Collections.sort(devices);
            myDevices.clear();
            myDevices.addAll(devices);
        }
    }


    /**
     * Null devices are ignored; every camera made through here uses the same fixed password
     * string.
     */
    private static void addDevice(Device device, boolean isPushEnable, String abilities) {
        if (device == null) {
            return;
        }
        addDevice(device.uid, "zaldefen123", isPushEnable, abilities);
    }


    /**
     * @Description: 按uid列表添加设备，已存在的设备只刷新推送开关
     * @Param: uids
     * @Param: db
     */

    public static void addDevices(List<String> uids, DbHelper db) {
        // Push state comes from the database for the logged-in user in both branches. The DbHelper
        // is closed at the end, so the caller must not use it afterwards.
        synchronized (mDevicesMap) {
            final int COUNT = uids.size();
            String uid = null;
            for (int i = 0; i < COUNT; i++) {
                try {
                    uid = uids.get(i);
                } catch (Exception e) {
                    dbg.e(e);
                }
                // Null or empty entries are skipped.
                if (TextUtils.isEmpty(uid)) {
                    continue;
                }
                if (mDevicesMap.containsKey(uid) && mDevicesMap.get(uid) != null) {
                    mDevicesMap.get(uid).setPushEnable(
                            db.isPushNoticeEnable(db.getUserLogined(), uid));
                } else {
                    boolean isPushEnable = db.isPushNoticeEnable(db.getUserLogined(), uid);
                    dbg.e("i=" + i, "count=" + COUNT, "create: " + uid);
                    //创建时同时读取本地保存的能力集
                    addDevice(uid, "zaldefen123", isPushEnable, db.getDeviceAbility(uid));
                }
            }

            db.close();
        }
    }

    /**
     * Nothing is created when uid or password is empty. A non-null abilities string becomes the
     * camera's initial ability set, which the later ability replies keep in preference to their
     * own data. With null, the camera starts without one and the connect event requests it.
     */
    private static void addDevice(String uid, String password, boolean isPushEnable, String abilities) {
        if (StringUtils.hasEmptyArgs(uid, password)) {
            return;
        }
        TutkCamera camera = new TutkCamera(uid, password, isPushEnable, mMediaEvtCb);
        /******
         * abilities可能为空
         */
        if (abilities != null) {
            DeviceAbilityInfoV3 i = new DeviceAbilityInfoV3(abilities);
            camera.setCameraAbilities(i);
            dbg.i("### camera abilities first load from db: " + abilities);
        }
        // The camera starts connecting before it is stored; the map key is the genTutkUid form of
        // uid.
        camera.connect();
        mDevicesMap.put(uid, camera);//增加设备
    }

    /**
     * @param uids
     * @Description: 删除设备
     */
    public static void removeDevices(List<String> uids) {
        // Each removed camera is disconnected and then released; UIDs not in the map are skipped,
        // and Device records in mDeviceInfoMap are left alone.
        if (uids == null || uids.isEmpty()) {
            return;
        }

        synchronized (mDevicesMap) {
            final int COUNT = uids.size();
            for (int i = 0; i < COUNT; i++) {
                String p2pId = uids.get(i);
                TutkCamera cam = mDevicesMap.remove(p2pId);
                if (cam != null) {
                    cam.disconnect();
                    cam.release();
                }
            }
        }
    }

    public static void removeAllDevices() {
        synchronized (mDevicesMap) {
            // removeDevices already removes every listed key; clear() then drops anything left.
            removeDevices(new ArrayList<>(mDevicesMap.keySet()));
            mDevicesMap.clear();

        }
    }

    @Deprecated
    public static void setPushNoticeEnable(boolean isPushEnable) {
        // Sets the global AppImpl flag, then each camera's flag; a failure on one camera is logged
        // and the loop continues with the rest.
        synchronized (mDevicesMap) {
            AppImpl.isPushEnabled = isPushEnable;
            Collection<TutkCamera> cams = mDevicesMap.values();
            for (TutkCamera cam : cams) {
                try {
                    cam.setPushEnable(isPushEnable);
                } catch (Exception e) {
                    dbg.e(e);
                }
            }
        }
    }

    public static void setPushEnable(String uid, boolean isPushEnable) {
        // The UID must be present in the camera map.
        synchronized (mDevicesMap) {
            mDevicesMap.get(uid).setPushEnable(isPushEnable);
        }
    }

    private static final class AppOnMediaCallback implements OnMediaEventCallback {

        /**
         * Weak reference: once the application object is collected, onP2PMediaEvent returns
         * without acting.
         */
        private final WeakReference<AppLocal> mWeakApp;

        private AppOnMediaCallback(AppLocal app) {
            mWeakApp = new WeakReference<>(app);
        }

        /**
         * Video and audio frames are not used at application level.
         */
        @Override
        public void onNewVideoFrame(String p2pId, AVFrame frame) {
        }

        @Override
        public void onNewAudioFrame(String p2pId, AVFrame frame) {
        }

        @Override
        public void onP2PMediaEvent(String tutkUid, int event, AVIOCTRLDEFs.SMsgAVIoctrlBaseResp resp, Object... data) {
            AppLocal app = mWeakApp.get();
            if (app == null) {
                return;
            }
            switch (event) {
                case -32769:
                    handleAppP2PStatusChanged(tutkUid, event, app);
                    break;
                case 32769: // 连接成功
                    // The stored time feeds isTutkTimeout; each successful connect also requests
                    // the camera's ability set.
                    mConnectedTime.put(tutkUid, System.currentTimeMillis());

                    if (tutkUid != null) {
                        TutkCamera camera = mDevicesMap.get(tutkUid);
                        if (camera != null) {
                            camera.getDeviceAbility();
                        }
                    }
                    handleAppP2PStatusChanged(tutkUid, event, app);
                    break;
                // These state codes are forwarded with no extra work.
                case 32770:
                case 32771:
                case 32772:
                case 32773:
                case 32774:
                case 32775:
                    handleAppP2PStatusChanged(tutkUid, event, app);
                    break;
                case 964: {
                    // 收到设备发送的推送、警告信息
                    if (resp == null) {
                        return;
                    } else {
                        // The cast assumes this event carries the alarm message type. The sender
                        // UID is written into it so handleAppMessage knows which device raised the
                        // alarm.
                        AVIOCTRLDEFs.SMsgAVIoctrlSendAndriodAlarmMsg req = (AVIOCTRLDEFs.SMsgAVIoctrlSendAndriodAlarmMsg) resp;
                        dbg.d("kai 警报推送: " + tutkUid + event + req.alarmType);
                        req.uid = tutkUid;
                        Message msg = Message.obtain();
                        msg.what = MSG_SHOW_PUSH_NOTIFICATION;
                        msg.obj = req;
                        app.sendAppMessage(msg);
                    }
                }
                break;
                case 970: {// IOTYPE_USER_IPCAM_GET_DEVICE_ABILITY_RESP
                    AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityResp resp2 = (AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityResp) resp;
                    DbHelper db = new DbHelper(app);

                    // Looks up by the UID inside the reply first, then by the sender's UID.
                    TutkCamera camera = findCamera(resp2.uid, tutkUid);
                    if (camera == null) {
                        // Every exit path closes the helper opened above.
                        db.close();
                        break;
                    }
                    DeviceAbilityInfoV3 memoryCameraAbility = camera.getCameraAbilities();
                    // An ability set already in memory wins and is what gets stored; only
                    // otherwise is the reply converted. In this case the converted set is saved to
                    // the database but not assigned to the camera.
                    if (memoryCameraAbility != null) {
                        db.setDeviceAbility(tutkUid, memoryCameraAbility.getJsonString());
                    } else {
                        DeviceAbilityInfo i2 = new DeviceAbilityInfo(resp2);
                        db.setDeviceAbility(tutkUid, i2.getJsonString());
                    }

                    db.close();
                    if (DBG_DEV_ABI)
                        dbg.i("### 设备能力集1: " + memoryCameraAbility);
                }
                break;
                case 1285: {// IOTYPE_USER_IPCAM_GET_DEVICE_ABILITY1_RESP
                    AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityRespV2 resp2 = (AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityRespV2) resp;
                    // The reply is parsed before the camera lookup, so parsing also runs when no
                    // camera is found.
                    DeviceAbilityInfoV3 i3 = new DeviceAbilityInfoV3(resp2);
                    DbHelper db = new DbHelper(app);

                    TutkCamera camera = findCamera(resp2.uid, tutkUid);
                    if (camera == null) {
                        db.close();
                        break;
                    }
                    DeviceAbilityInfoV3 memoryCameraAbility = camera.getCameraAbilities();
                    // As with the first ability reply, memory wins; here the parsed set is also
                    // assigned to the camera when it has none.
                    if (memoryCameraAbility != null) {
                        db.setDeviceAbility(tutkUid, memoryCameraAbility.getJsonString());
                    } else {
                        camera.setCameraAbilities(i3);
                        db.setDeviceAbility(tutkUid, i3.getJsonString());
                    }
                    db.close();
                    if (DBG_DEV_ABI)
                        dbg.i("### 设备能力集2: IOTYPE_USER_IPCAM_GET_DEVICE_ABILITY1_RESP");
                }
                break;
                case 1287: {// IOTYPE_USER_IPCAM_GET_DEVICE_ABILITY2_RESP
                    // Same flow as the previous case, for the V3 reply type.
                    AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityRespV3 resp2 = (AVIOCTRLDEFs.SMsgAVIoctrlGetDeviceAbilityRespV3) resp;
                    DeviceAbilityInfoV3 i3 = new DeviceAbilityInfoV3(resp2);
                    DbHelper db = new DbHelper(app);

                    TutkCamera camera = findCamera(resp2.uid, tutkUid);
                    if (camera == null) {
                        db.close();
                        break;
                    }
                    DeviceAbilityInfoV3 memoryCameraAbility = camera.getCameraAbilities();
                    if (memoryCameraAbility != null) {
                        db.setDeviceAbility(tutkUid, memoryCameraAbility.getJsonString());
                    } else {
                        camera.setCameraAbilities(i3);
                        db.setDeviceAbility(tutkUid, i3.getJsonString());
                    }

                    db.close();
                    if (DBG_DEV_ABI)
                        dbg.i("### 设备能力集3: IOTYPE_USER_IPCAM_GET_DEVICE_ABILITY2_RESP");
                }
                break;
            }
        }

        /** The camera of a reply: by the UID it carries, else by the sender's UID; null once removed. */
        private static TutkCamera findCamera(String uid, String tutkUid) {
            TutkCamera camera = mDevicesMap.get(uid);
            return camera != null ? camera : mDevicesMap.get(tutkUid);
        }

        private void handleAppP2PStatusChanged(String uid, int state, AppLocal app) {
            // Only -32769 and 32769 are logged with their display string; every state is then
            // posted as MSG_STATE_CHANGED with arg1 = state and obj = uid.
            if (state == -32769
                    || state == 32769) {
                dbg.i(uid, state, app.getString(DeviceItemView.getStateRes(state)));
            }

            Message msg = Message.obtain();
            msg.what = MSG_STATE_CHANGED;
            msg.arg1 = state;
            msg.obj = uid;
            app.sendAppMessage(msg);
        }
    }

    private void sendAppMessage(Message msg) {
        // Drops the message while mHandler is null, which is the case before onCreate builds it.
        if (mHandler == null) {
            return;
        }
        mHandler.sendMessage(msg);
    }

    private void handleAppMessage(Message msg) {
        // Runs on the main thread through AppHandler, so the database work below also runs there.
        switch (msg.what) {
            case MSG_SHOW_PUSH_NOTIFICATION: { // 显示推送通知
                // With user management, a logged-out state drops the alarm unless single mode is
                // on; in every mode, a null mLoginedUser drops it.
                if (getResources().getBoolean(R.bool.hasUserManager)) { //有用户管理的就判断是否登录
                    if (!isCyuLifeSingle() && !isLogined) {
                        //没有登录 则退出
                        return;
                    }
                }
                if (mLoginedUser == null) {
                    return;
                }

                DbHelper db = new DbHelper(this);
                AVIOCTRLDEFs.SMsgAVIoctrlSendAndriodAlarmMsg m = (AVIOCTRLDEFs.SMsgAVIoctrlSendAndriodAlarmMsg) msg.obj;
                Log.e("push", "push>>>" + m.picUrl);

                String uid = m.uid;
                int alarmType = m.alarmType;

                String deviceName = db.getDeviceName(uid);
                String content = db.parsePushMessage(alarmType, uid, deviceName);
                String picUrl = m.picUrl;
                long id = db.savePushMessage(mLoginedUser, uid, deviceName, picUrl, alarmType);//添加推送
                // A negative id means the message was not saved, and then neither the notification
                // nor the listener call follows.
                if (id >= 0) {//添加推送成功才可以
                    mNoticeHelper.showPushNotification(mLoginedUser, uid, id, content, picUrl);
                    if (alarmListener != null) {
                        alarmListener.onAlarmListener();
                    }
                }
                db.close();
            }
            break;
            case MSG_STATE_CHANGED: {
                Intent intent = new Intent("action_online_offline");
                String uid = (String) msg.obj;
                intent.putExtra("extra_p2p_uid", uid);
                intent.putExtra("extra_event_type", msg.arg1);
                // setPackage limits delivery to receivers inside this app.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
            break;
            case MSG_RECONNECT_TIME:
                // obj carries the UID, and that camera must exist. Mode 0 shows P2P, 1 shows RLY,
                // 2 shows LAN, and any other value shows the disconnect text; for example, mode 1
                // toasts RLY.
                int status = getIpCamera(msg.obj.toString()).getConnectionMode();
                String str_status = "";
                switch (status) {
                    case 0:
                        str_status = "P2P";
                        break;
                    case 1:
                        str_status = "RLY";
                        break;
                    case 2:
                        str_status = "LAN";
                        break;
                    default:
                        str_status = "discannect";
                        break;
                }
                Toast.makeText(getBaseContext(), str_status, Toast.LENGTH_SHORT).show();
                break;
            case MSG_DISCONNECT:
                // Posted by doIPCDisconnect.
                Toast.makeText(getBaseContext(), getString(R.string.invalid_network), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Bound to the main looper so Toasts and broadcasts run on the UI thread; messages arriving
     * after the application object is gone are discarded.
     */
    private static class AppHandler extends Handler {

        WeakReference<AppLocal> mWeakApp;

        public AppHandler(AppLocal app) {
            super(Looper.getMainLooper());
            mWeakApp = new WeakReference<>(app);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakApp == null || mWeakApp.get() == null) {
                return;
            }
            mWeakApp.get().handleAppMessage(msg);
        }
    }

    public static String getWorkingDir(String s) {
        return AppImpl.getWorkingDir(s);
    }

    /**
     * Set in onCreate only when a stored login is restored; while it is null, push alarms are
     * ignored.
     */
    public String mLoginedUser;
    /**
     * The first doIPCReconnect call is swallowed, so only later network changes trigger a
     * reconnect.
     */
    private boolean fristReceiver = true;

    @Override
    public void doIPCReconnect(int type) {
        // After the first call, every camera is disconnected and then every camera connected, and
        // each pass sends a broadcast.
        if (fristReceiver) {
            fristReceiver = false;
            return;
        }
        reconnect(false);
        reconnect(true);
        dbg.i("network change -> reConnect tutk over");
    }

    @Override
    public void doIPCDisconnect() {
        // Only disconnects: cameras stay in the map and connect again on the next doIPCReconnect.
        reconnect(false);
        mHandler.sendEmptyMessage(MSG_DISCONNECT);
        dbg.i("network change -> Disconnect tutk over");
    }

    private void reconnect(boolean connect) {
        // The broadcast sent below carries no UID or event extras, unlike the MSG_STATE_CHANGED
        // broadcast.
        Set<Map.Entry<String, TutkCamera>> cams = mDevicesMap.entrySet();
        for (Map.Entry<String, TutkCamera> camEntry : cams) {
            TutkCamera camera = camEntry.getValue();
            if (!connect) {
                camera.disconnect();
            } else {
                camera.connect();
            }
        }
        Intent intent = new Intent("action_online_offline");
        sendBroadcast(intent);
    }


    /**
     * Fired after each push alarm is saved and shown.
     */
    public interface OnAlarmListener {
        void onAlarmListener();
    }

    /**
     * One listener at a time: setting replaces the previous one, and removeAlarmListener clears
     * it.
     */
    private OnAlarmListener alarmListener;

    public void setOnAlarmListener(OnAlarmListener listener) {
        alarmListener = listener;
    }

    public void removeAlarmListener() {
        alarmListener = null;
    }

    /**
     * put, get, remove and containsKey pass the key through StringUtils.genTutkUid first, so two
     * strings with the same result share one entry. When the result is empty, put stores nothing
     * and returns null, get and remove return null, and containsKey returns false. get, remove and
     * containsKey also reject null and non-String keys. keySet, values and clear work on the
     * stored, already converted keys.
     */
    private static class UidMap<V> extends HashMap<String, V> {

        public UidMap() {

        }

        @Override
        public V put(String key, V value) {
            String tutkUid = StringUtils.genTutkUid(key);
            if (TextUtils.isEmpty(tutkUid)) {
                return null;
            }
            return super.put(tutkUid, value);
        }

        @Override
        public V remove(Object key) {
            if (key == null || !(key instanceof String)) {
                return null;
            }
            String tutkUid = StringUtils.genTutkUid((String) key);
            if (TextUtils.isEmpty(tutkUid)) {
                return null;
            }
            return super.remove(tutkUid);
        }

        @Override
        public V get(Object key) {
            if (key == null || !(key instanceof String)) {
                return null;
            }
            String tutkUid = StringUtils.genTutkUid((String) key);
            if (TextUtils.isEmpty(tutkUid)) {
                return null;
            }
            return super.get(tutkUid);
        }

        @Override
        public boolean containsKey(Object key) {
            if (key == null || !(key instanceof String)) {
                return false;
            }
            String tutkUid = StringUtils.genTutkUid((String) key);
            if (TextUtils.isEmpty(tutkUid)) {
                return false;
            }
            return super.containsKey(tutkUid);
        }
    }

    /**
     * Loaded in onCreate from the is_cyu_life_app preference.
     */
    private static boolean isCyuLifeSingle = false;

    //是否为单机版
    public static boolean isCyuLifeSingle() {
        return isCyuLifeSingle;
    }

    public static void setCyuLifeSingle(boolean isCyuLifeSingle) {
        //已设为true后，不能再修改原值
        if (AppLocal.isCyuLifeSingle) {
            return;
        }
        // For example, setCyuLifeSingle(true) followed by setCyuLifeSingle(false) leaves true.
        AppLocal.isCyuLifeSingle = isCyuLifeSingle;
    }


    public static void reloadDeviceInfos(List<Device> deviceInfos) {
        // A null list leaves the cache untouched. Otherwise the cache is replaced by the given
        // devices, skipping null entries and those with an empty uid. A later entry whose UID
        // converts to the same key overwrites an earlier one.
        synchronized (mDeviceInfoMap) {
            if (deviceInfos != null) {
                mDeviceInfoMap.clear();
                final int COUNT = deviceInfos.size();
                Device device = null;
                for (int i = 0; i < COUNT; i++) {
                    try {
                        device = deviceInfos.get(i);
                    } catch (Exception e) {
                        dbg.e(e);
                    }
                    if (device == null || TextUtils.isEmpty(device.uid)) {
                        continue;
                    }
                    addDeviceInfo(device);
                }
            }
        }
    }

    /**
     * Relies on the caller holding the mDeviceInfoMap lock, as reloadDeviceInfos does.
     */
    private static final void addDeviceInfo(Device deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.uid)) {
            return;
        }
        mDeviceInfoMap.put(deviceInfo.uid, deviceInfo);
    }

    public static Device getDeviceInfo(String uid) {
        // An empty uid or an uncached device returns null.
        synchronized (mDeviceInfoMap) {
            if (TextUtils.isEmpty(uid)) {
                return null;
            }
            return mDeviceInfoMap.get(uid);
        }
    }

    /**
     * @Description: 返回是否是分享过来的设备
     */
    public static boolean isDeviceFromShared(String uid) {
        synchronized (mDeviceInfoMap) {
            //若uid为空，按照分享设备处理
            if (TextUtils.isEmpty(uid)) {
                return true;
            }

            Device device = mDeviceInfoMap.get(uid);
            //缓存中不存在，按照分享设备处理
            if (device == null) {
                return true;
            }
            // Only a cached Device can count as owned; for example, a cached device whose
            // isOwner() is true returns false.
            return !device.isOwner();
        }
    }

    public static void updateDeviceName(String uid, String name) {
        // Renames the cached Device in place without writing to the database; an empty uid or
        // name, or an uncached uid, does nothing.
        synchronized (mDeviceInfoMap) {
            if (StringUtils.hasEmptyArgs(uid, name)) {
                return;
            }

            Device device = mDeviceInfoMap.get(uid);
            if (device != null) {
                device.setName(name);
            }
        }
    }

    public static void removeDeviceInfos(List<String> uids) {
        if (uids == null || uids.isEmpty()) {
            return;
        }

        // Removes only the cached records; cameras in mDevicesMap stay connected.
        synchronized (mDeviceInfoMap) {
            final int COUNT = uids.size();
            for (int i = 0; i < COUNT; i++) {
                String uid = uids.get(i);
                Device info = mDeviceInfoMap.remove(uid);
            }
        }
    }

    public static void removeAllDeviceInfos() {
        synchronized (mDeviceInfoMap) {
            mDeviceInfoMap.clear();
        }
    }


    /**
     * 判断是否为debug包
     *
     * @param context
     * @param pkgName
     * @return
     */
    public static boolean isDebuggable(Context context, String pkgName) {
        // Any exception, such as an unknown package name, leaves the result false.
        boolean debuggable = false;
        PackageInfo pinfo;
        try {
            pinfo = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if ((pinfo != null) && (pinfo.applicationInfo != null)) {
                // Tests the FLAG_DEBUGGABLE bit: flags with that bit set give a non-zero AND, so
                // true.
                debuggable = (0 != (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            }
        } catch (Exception e) {
        }

        return debuggable;
    }

    /**
     * 公司用户名
     */
    public static final String USER_TEST = "zaldefen";

    public static final boolean TESTING = false;

    public static final boolean HIDE_MULTIPLAYER_ENTRY = false;
}
