/*
 * Shared base for the app's screens: it builds the content view from a subclass layout, sets up a
 * database helper, the logged-in user and a main-thread handler, and registers each screen with
 * ProActivityManager. Work is posted through the send and sendDelayed methods onto a UiHandler.
 * The handler routes internal toast messages to handleInternalUiMessage and all others to the
 * subclass's onHandleUiMessage, and stops delivering once the screen finishes. A lazily created
 * LoadingDialog backs the show, message and stop helpers, and the check methods validate form
 * input, report failures through that dialog and return whether the input passed. On resume, if
 * the locale has switched between Chinese and non-Chinese since login, a logged-in user is sent
 * back to the login screen.
 */
package com.zaldefen.ulifeplus.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.goscam.anc.AncConfigManager;
import android.goscam.utils.StringUtils;
import android.zaldefen.view.ContextUtils;
import android.zaldefen.view.StatusBarCompat;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.activity.um.LoginActivity;
import com.zaldefen.ulifeplus.commen.ProActivityManager;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.db.Device;
import com.zaldefen.ulifeplus.dialog.LoadingDialog;
import com.zaldefen.ulifeplus.ulifeplusmanage.DevAndUserManager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Subclasses supply the layout, a hook that runs before inflation and the UI message handler; the
 * click handler is an empty default.
 */
public abstract class ActivityBase extends AppCompatActivity implements View.OnClickListener{
    /**
     * Callbacks run after the default back handling, in registration order.
     */
    public interface OnBackPressedListener {
        public void onBaseActivityBackPressed();
    }

    // 内嵌的用户界面消息处理类
    public static class UiHandler<T extends ActivityBase> extends Handler {
        /**
         * Held weakly so queued messages do not keep a finished screen alive; release clears it
         * and sets it to null.
         */
        private WeakReference<T> mWeakActivity;
        public UiHandler(T activity) {
            // Bound to the main looper, so messages are handled on the UI thread whichever thread
            // posts them.
            super(Looper.getMainLooper());
            mWeakActivity = new WeakReference<T>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            T activity = mWeakActivity == null ? null : mWeakActivity.get();
            // A screen that is gone or finishing drops every pending message and its reference, so
            // any later message also ends up here.
            if (activity == null || activity.isFinishing()) {
                release();
                return;
            }
            // Only the reserved toast id is handled internally; subclasses must use other ids for
            // their own messages.
            if (msg.what != MSG_TOAST) {
                activity.onHandleUiMessage(activity, msg);
            } else {
                activity.handleInternalUiMessage(msg);
            }
        }

        public void release() {
            // A null token removes all pending callbacks and messages of this handler.
            removeCallbacksAndMessages(null);            
            if (mWeakActivity != null) {
                mWeakActivity.clear();
                mWeakActivity = null;
            }
        }
    }
    
    /**
     * Returns the screen cast to the caller's chosen type, or null once it is finishing; the cast
     * is unchecked, so a wrong E fails with ClassCastException where the result is used.
     */
    protected static <T extends ActivityBase, E extends ActivityBase> E getActivity(T base) {
        if (base == null || base.isFinishing()) {
            return null;
        }
        return (E)base;
    }

    protected void setOrientation(boolean isLandscape) {
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // Portrait is requested first and sensor second, so the last request lets the device
            // sensor pick the orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
    
    protected static boolean isOrientationLandscape(int orientation) {
        // Only these four landscape constants count; sensor, unspecified and portrait modes give
        // false.
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    public void setOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        this.mOnActivityResultListener = onActivityResultListener;
    }

    /**
     * Call only after onCreate, which creates the list; a null or already present listener is
     * ignored, so each is notified once per back press.
     */
    protected void addOnBackPressedListener(OnBackPressedListener l) {
        synchronized (mOnBackPressedListeners) {
            if (l != null && !mOnBackPressedListeners.contains(l)) {
                mOnBackPressedListeners.add(l);
            }
        }
    }

    /**
     * Null or unregistered listeners are ignored.
     */
    protected void rmOnBackPressedListener(OnBackPressedListener l) {
        synchronized (mOnBackPressedListeners) {
            if (l != null && mOnBackPressedListeners.contains(l)) {
                mOnBackPressedListeners.remove(l);
            }
        }
    }

    protected boolean send(int msgId) {
        return sendDelayed(msgId, 0L);
    }

    protected boolean send(int msgId, int arg) {
        // The int is boxed into obj, not arg1, so the receiver reads it as an Integer from
        // msg.obj.
        return this.send(Message.obtain(mHandler, msgId, Integer.valueOf(arg)));
    }

    /**
     * Returns false without queuing once the screen is finishing or finish has dropped the
     * handler; otherwise returns the handler's enqueue result.
     */
    protected boolean sendDelayed(int msgId, long delayMills) {
        if (isFinishing()) {
            return false;
        }
        if (mHandler == null) {
            return false;
        }
        return mHandler.sendEmptyMessageDelayed(msgId, delayMills);
    }

    protected boolean send(Message msg) {
        return sendDelayed(msg, 0L);
    }

    /**
     * Same guards as the id variant; queuing on mHandler makes it the message's target even when
     * the message was obtained without one.
     */
    protected boolean sendDelayed(Message msg, long delayMills) {
        if (isFinishing()) {
            return false;
        }
        if (mHandler == null) {
            return false;
        }
        return mHandler.sendMessageDelayed(msg, delayMills);
    }

    protected boolean send(Runnable r) {
        return sendDelayed(r, 0L);
    }

    protected boolean sendDelayed(Runnable runnable, long delayMills) {
        if (isFinishing()) {
            return false;
        }
        if (mHandler == null) {
            return false;
        }
        return mHandler.postDelayed(runnable, delayMills);
    }

    protected void toast(int resId) {
        // Both args carry the resource id and obj stays null, which is how handleInternalUiMessage
        // tells this apart from a text toast.
        send(Message.obtain(null, MSG_TOAST, resId, resId));
    }

    protected void toast(String text) {
        // An arg1 of -1 marks a text toast whose text travels in obj.
        send(Message.obtain(null, MSG_TOAST, -1, -1, text));
    }

    protected void showToast(final int msgId) {
        // One Toast is reused: the first call creates it, later calls replace its text and show it
        // again, so rapid toasts replace one another instead of queueing.
        if (mToast == null) {
            mToast = Toast.makeText(AppLocal.context, msgId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msgId);
        }
        mToast.show();
    }

    protected void showToast(final String s) {
        if (mToast == null) {
            mToast = Toast.makeText(getBaseContext(), s, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(s);
        }
        mToast.show();
    }

    public abstract int getLayoutResource();

    public DbHelper getDbHelper() {
        return mDbHelper;
    }
    /**
     * Hides the keyboard only if the decor view exists; any exception is printed and swallowed.
     */
    public void hideSoftInput() {
        try {
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect only if called before onCreate reaches the status bar step, for example from
     * preOnCreateContentView; it skips status bar colouring.
     */
    protected void setFullscreen() {
        this.isFullScreen = true;
    }

    public abstract void preOnCreateContentView();
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The listener list and a fresh handler are created before the subclass hook runs; any
        // handler left from before is released first.
        mOnBackPressedListeners = new LinkedList<OnBackPressedListener>();
        mAppLocal = (AppLocal) getApplication();
        if (mHandler != null) {
            mHandler.release();
        }
        mHandler = new UiHandler<ActivityBase>(this);
        mDbHelper = new DbHelper(this);
        mUser = mAppLocal.mLoginedUser;
        // Runs before inflation so a subclass can set full screen or window features first.
        this.preOnCreateContentView();
        mContentView = getLayoutInflater().inflate(getLayoutResource(), null);
        this.setContentView(mContentView);
        if (!isFullScreen) {
            StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.bg_title_bar_));
        }
        // Registered last, after the content view is set.
        ProActivityManager.getInstance().addActivity2List(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // For the Qilive build the base context is wrapped by the Calligraphy library so its font
        // handling applies to inflated views.
        if (AppLocal.isQilive()) {
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    @TargetApi(21)
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public boolean onCreateThumbnail(Bitmap bitmap, Canvas canvas) {
        return super.onCreateThumbnail(bitmap, canvas);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    @TargetApi(21)
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    @TargetApi(21)
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onClick(View view) {}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A single listener receives every result after the default handling;
        // setOnActivityResultListener replaces any earlier one.
        if (mOnActivityResultListener != null) {
            mOnActivityResultListener.onBaseActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then each listener is notified under the list lock;
        // the null check covers calls after onDestroy has cleared the list.
        super.onBackPressed();
        if (mOnBackPressedListeners != null) {
            synchronized (mOnBackPressedListeners) {
                for (OnBackPressedListener l : mOnBackPressedListeners) {
                    l.onBaseActivityBackPressed();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void finish() {
        // Releasing the handler and setting it to null drops pending messages and makes every
        // later send call return false.
        if (mHandler != null) {
            mHandler.release();
        }
        mHandler = null;

        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        getClass().getSimpleName();

        //当前语言是否时中文
        boolean isChinese = AncConfigManager.isChinese(Locale.getDefault());

        // Compares the current locale's Chinese flag with the one recorded at login; for example,
        // logging in under Chinese and resuming under English compares false against true and
        // triggers the reset.
        if (isChinese != AppLocal.isIsLoginedByCh) {
            if (getResources().getBoolean(R.bool.hasUserManager)) {
                //已经登陆过
                if (AppLocal.hasLogined) {
                    showToast(R.string.language_changed);
                    DevAndUserManager.getInstance().clearConfig();
                    // Config is cleared and all tracked screens closed before the login screen
                    // starts; the flag is updated last, so the reset happens once per language
                    // change.
                    ProActivityManager.getInstance().closeAllActivity();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    AppLocal.isIsLoginedByCh = isChinese;
                }
            }
        }

    }

    
    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to the closing
        // window.
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
            mLoadingDlg = null;
        }
        super.onDestroy();
        // After this the helper is null, so getDevices returns null for the rest of the screen's
        // life.
        mDbHelper.close();
        mDbHelper = null;

        mOnBackPressedListeners = null;
        mOnActivityResultListener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a visible dialog restarts its loading display after a rotation or other
        // configuration change.
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            mLoadingDlg.restartLoading();
        }
    }

    /**
     * Returns an uncommitted transaction so the caller can chain more operations and must commit
     * it; if no fragment matches the id, the transaction holds no hide.
     */
    protected FragmentTransaction hideFragmengt(@IdRes int fragmentId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentById(fragmentId);
        if (fragment != null) {
            ft.hide(fragment);
        }
        return ft;
    }

    /**
     * Same as the id variant, but finds the fragment by tag.
     */
    protected FragmentTransaction hideFragmengt(String fragmentTag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            ft.hide(fragment);
        }
        return ft;
    }

    void handleInternalUiMessage(Message msg) {
        if (msg.what == MSG_TOAST) {
            // A resource toast has a null obj and a real id in arg1; anything else, including a
            // text toast whose text is null, takes the string branch.
            if (msg.obj == null && msg.arg1 != -1) {
                showToast(msg.arg1);
            } else {
                showToast((String)msg.obj);
            }
        }
    }

    protected LoadingDialog getLoadingDialog() {
        // Created on first use and reused afterwards; the owner is set again on every call.
        if (mLoadingDlg == null) {
            mLoadingDlg = new LoadingDialog(this, false);
        }
        mLoadingDlg.setOwnerActivity(this);
        return mLoadingDlg;
    }

    public void show() {
        getLoadingDialog().show();
    }

    public void showLoadingAWhile() {
        getLoadingDialog().showAWhile();
    }

    public void showMessage(@StringRes int msgId) {
        getLoadingDialog().showError(msgId);
    }

    public void showInfo(@StringRes int messageId) {
        getLoadingDialog().showInfo(messageId);
    }

    public void showTitle(String title) {
        getLoadingDialog().showTitle(title);
    }

    public void stopLoading() {
        // Nothing to stop if no dialog was ever created.
        if (mLoadingDlg == null) {
            return;
        }
        mLoadingDlg.stop();
    }

    private final static boolean DBG_ACTIVITY_LIFECYCLE = false;

    // 内部Toast消息
    private final static int MSG_TOAST = 4369;

    /**
     * Result codes of the two private field checks; the protected check methods map each code to a
     * message.
     */
    private final static int FIELD_CORRECT = 0; // 合法数据
    private final static int FIELD_TOO_SHORT = -1; // 数据太短
    private final static int FIELD_TOO_LONG = 1; // 数据太长
    private final static int FIELD_SPC_CHAR = -2; // 包含特殊字符

    /**
     * Checks in a fixed order: minimum length (1 for Qilive, 5 otherwise, with null counting as
     * too short), then special characters, then a 30-character maximum. A 31-character string with
     * a special character therefore reports the special character, and "abc" outside Qilive gives
     * FIELD_TOO_SHORT.
     */
    private int checkField(String s) {
        // 判断输入的登陆数据是否合法
        if (getResources().getBoolean(R.bool.is_qilive_app)) {
            if (s == null || s.length() < 1) {
                return FIELD_TOO_SHORT;
            }
        } else {
            if (s == null || s.length() < 5) {
                return FIELD_TOO_SHORT;
            }
        }
        if (StringUtils.containsSpecialChar(s)) {
            return FIELD_SPC_CHAR;
        }
        if (s.length() > 30) {
            return FIELD_TOO_LONG;
        }
        return FIELD_CORRECT;
    }

    /**
     * Same order and 30-character maximum as checkField, but Qilive needs at least 6 characters;
     * "abcde" is too short for Qilive and, with no special characters, correct otherwise.
     */
    private int checkPassWordCorrect(String s) {
        // 判断输入的登陆数据是否合法
        if (getResources().getBoolean(R.bool.is_qilive_app)) {
            if (s == null || s.length() < 6) {
                return FIELD_TOO_SHORT;
            }
        } else {
            if (s == null || s.length() < 5) {
                return FIELD_TOO_SHORT;
            }
        }
        if (StringUtils.containsSpecialChar(s)) {
            return FIELD_SPC_CHAR;
        }
        if (s.length() > 30) {
            return FIELD_TOO_LONG;
        }
        return FIELD_CORRECT;
    }

    /**
     * Too short counts as valid here, so an empty or null name passes; only special characters or
     * a length over 30 show a message and return false.
     */
    protected boolean checkDeviceName(String s) {
        int ret = checkField(s);
        switch (ret) {
            case FIELD_CORRECT:
            case FIELD_TOO_SHORT:
                return true;
            case FIELD_SPC_CHAR:
                showMessage(R.string.um_name_has_invalid_char);
                return false;
            case FIELD_TOO_LONG:
                showMessage(R.string.um_name_too_long);
                return false;
        }
        return false;
    }

    protected boolean checkUserName(String s) {
        int ret = checkField(s);
        switch (ret) {
            case FIELD_SPC_CHAR:
                showMessage(R.string.um_name_has_invalid_char);
                return false;
            case FIELD_TOO_SHORT:
                // The Qilive build uses its own short-name message.
                if(getResources().getBoolean(R.bool.is_qilive_app)) {
                    showMessage(R.string.um_username_email_too_short);
                }else{
                    showMessage(R.string.um_username_too_short);
                }
                return false;
            case FIELD_CORRECT:
                return true;
            case FIELD_TOO_LONG:
                showMessage(R.string.um_username_too_long);
                return false;
            default:
                return false;
        }
    }
    
    /**
     * Validity is decided by StringUtils.checkEmail; a failure also shows a message.
     */
    protected boolean checkEmail(String s){
        boolean valid = StringUtils.checkEmail(s);
        if (!valid) {
            showMessage(R.string.um_email_invalid);
            return false;
        }else {
            return true;
        }
    }
    protected boolean checkPasswordMatched(String s1, String s2) {
        // Null on either side counts as a mismatch.
        if (s1 == null || s2 == null || !s1.equals(s2)) {
            showMessage(R.string.um_passwd_not_matched);
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Returns true, with a message, when both are non-null and equal, so true here means the new
     * value is rejected.
     */
    protected boolean checkOldEqualsNew(String old,String news){
        if (old != null && news != null && old.equals(news)) {
            showMessage(R.string.new_old_can_not_match);
            return true;
        }else {
            return false;
        }
    }
    
    
    protected boolean checkChkCode(String code){
        // Only the length is checked, which must be exactly 6 characters; the content is not
        // inspected.
        if (code == null || code.length() != 6) {
            showMessage(R.string.um_checkcode_incorrect);
            return false;
        }else {
            return true;
        }
    }

    protected boolean checkPassword(String s) {
        // 判断输入的登陆数据是否合法, 若不合法则提示用户
        int ret = checkPassWordCorrect(s);
        // Shows one message per failure code and returns true only for FIELD_CORRECT.
        switch (ret) {
            case FIELD_CORRECT:
                return true;
            case FIELD_SPC_CHAR:
                showMessage(R.string.um_passwd_incorrect);
                return false;
            case FIELD_TOO_SHORT:
                showMessage(R.string.um_passwd_too_short);
                return false;
            case FIELD_TOO_LONG:
                showMessage(R.string.um_passwd_too_long);
                return false;
        }
        return false;
    }
    protected String formatString(int strId, Object... args) {
        return ContextUtils.formatString(getBaseContext(), strId, args);
    }

    public abstract void onHandleUiMessage(ActivityBase activity, Message msg);

    /**
     * Returns null when the helper is gone (after onDestroy) or no user is logged in. The user's
     * uids are read first so a reload request can go to AppLocal before the devices are read from
     * the database and refreshed into AppLocal.
     */
    public CopyOnWriteArrayList<Device> getDevices(boolean isRequest) {
        if( mDbHelper==null ){
            return null;
        }
        if (getUser_2() == null) {
            return null;
        }
        List<String> uids = mDbHelper.getUidsList(getUser_2());//获取uid
        if (isRequest) {
            mAppLocal.reloadDevices(uids);//刷新
        }
        uids.clear();
        CopyOnWriteArrayList<Device> deviceList = mDbHelper.getDevices(getUser_2()); //获取设备
        AppLocal.refreshDevices(deviceList, mDbHelper,true);
        return deviceList;
    }

    public String getUser_2() {
        return mUser;
    }
    public interface OnActivityResultListener {
        public abstract void onBaseActivityResult(int requestCode, int resultCode, Intent intent);
    }
    
    
    
    /**
     * Null before onCreate and after finish; the send methods check for this.
     */
    protected UiHandler<?> mHandler;
    private Toast mToast;
    private DbHelper mDbHelper;
    protected AppLocal mAppLocal;
    protected int mScreenHeight;
    protected LoadingDialog mLoadingDlg;
    protected String mUser;
    protected View mContentView;
    protected OnActivityResultListener mOnActivityResultListener;
    /**
     * Set by setFullscreen and read once in onCreate.
     */
    private boolean isFullScreen;
    /**
     * Created in onCreate and set to null in onDestroy; it is also the lock for adding, removing
     * and notifying listeners.
     */
    private LinkedList<OnBackPressedListener> mOnBackPressedListeners = null;

}
