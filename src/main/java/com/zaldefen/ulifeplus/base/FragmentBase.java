/*
 * Provides a base fragment for screens hosted by an ActivityBase. It caches the application
 * object, the activity's DbHelper and a weak reference to the activity. Messages and runnables are
 * routed through the activity's shared UiHandler, and toasts go out as message 4369 on that
 * handler. It can also fill an ImageView with a start-screen image chosen by build flags, language
 * and orientation. Background loading is tried in both onViewCreated and onActivityCreated, and is
 * guarded by mBackgroundImageLoaded so that only the first success counts. A configuration change
 * reloads it unconditionally.
 */
package com.zaldefen.ulifeplus.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.goscam.common.Constants;
import android.zaldefen.view.ContextUtils;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.db.DbHelper;
import com.zaldefen.ulifeplus.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.Locale;

public abstract class FragmentBase<T extends ActivityBase> extends Fragment implements Constants, View.OnClickListener {
    private static final boolean DBG_FRAGMENT_LIFECYCLE = false;
    protected AppLocal mAppLocal;
    protected DbHelper mDbHelper;
    /**
     * Resolved lazily by getBaseActivity, set directly in onActivityCreated, and cleared by
     * release.
     */
    protected WeakReference<T> mWeakRef;
    /**
     * Set only at the end of a successful loadFragmentBg. An early return leaves it false, so the
     * next lifecycle callback tries the load again.
     */
    private boolean mBackgroundImageLoaded = false;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing a null root means the layout's own root gets no LayoutParams from a parent, so
        // its layout_ attributes are not applied at this point.
        return inflater.inflate(getLayoutResource(), null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(!mBackgroundImageLoaded) {
            if (needLoadBackground())
                loadFragmentBg();
        }

        if(mAppLocal == null) {
            // Takes the Application object cast to AppLocal. onActivityCreated then replaces it
            // with the activity's mAppLocal.
            mAppLocal = (AppLocal)getBaseActivity().getApplication();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        T activity = (T) getActivity();

        // Replaces any reference cached earlier by getBaseActivity.
        mWeakRef = new WeakReference<>(activity);

        mAppLocal = activity.mAppLocal;

        mDbHelper = activity.getDbHelper();

        // Whichever of onViewCreated or here loads the background first sets the flag, so the
        // other call skips the load.
        if(!mBackgroundImageLoaded) {
            if (needLoadBackground())
                loadFragmentBg();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }

    @Override
    @Deprecated
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs whether or not needLoadBackground is true, so that after a rotation the image
        // matches the new orientation. loadFragmentBg returns early when there is no view or no
        // image view.
        loadFragmentBg();
    }

    /**
     * Caches the activity on first use. After release, the next call resolves it again from
     * getActivity. Returns null when the weak reference has been collected.
     */
    public T getBaseActivity() {
        if(mWeakRef == null) {
            if (getActivity() == null)
                return null;

            T activity = (T) getActivity();
            mWeakRef = new WeakReference<>(activity);
            return activity;
        }

        return mWeakRef.get();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The default returns true.
     */
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    protected boolean isFinishing() {
        return getBaseActivity() != null && getBaseActivity().isFinishing();
    }

    protected ActivityBase.UiHandler<?> getHandler() {
        if(getBaseActivity() == null) {
            return null;
        } else {
            ActivityBase baseActivity = getBaseActivity();
            return baseActivity.mHandler;
        }
    }

    protected boolean needLoadBackground() {
        return false;
    }

    @IdRes
    protected int getFragmentBgImgId() {
        return R.id.img_fragment_bg;
    }

    @DrawableRes
    protected int getFragmentBgResPortrait() {
        // Zaldefen builds choose by Tools.isChinese(). Qilive builds use one image for every
        // language. Other builds fall through to the locale check.
        if(AppLocal.isZaldefen())
            if(Tools.isChinese())
                return R.drawable.zaldefen_start_ch;
            else
                return R.drawable.zaldefen_start_en;
        else if (getResources().getBoolean(R.bool.is_qilive_app)){
            return R.drawable.qilive_start;
        } else {
            // Both Locale.CHINESE and Locale.CHINA report the language code "zh", so regional
            // variants such as zh-TW also take the first branch.
            String language = getResources().getConfiguration().locale.getLanguage();
            if (language.equals(Locale.CHINESE.getLanguage()) || language.equals(Locale.CHINA.getLanguage())) {
                if (AppLocal.isZaldefen())
                    return R.drawable.zaldefen_start_ch;
                else
                    return R.drawable.ideanext_start;
            } else if (AppLocal.isZaldefen())
                return R.drawable.zaldefen_start_en;
            else
                return R.drawable.ideanext_start;
        }
    }

    @DrawableRes
    protected int getFragmentBgResLandscape(){
        // Qilive is checked before Zaldefen here, the reverse of portrait order. A build matching
        // both gets the Qilive image only in landscape.
        if(getResources().getBoolean(R.bool.is_qilive_app)) {
            return R.drawable.qilive_start;
        }else if(AppLocal.isZaldefen())
            if(Tools.isChinese())
                return R.drawable.zaldefen_start_ch;
            else
                return R.drawable.zaldefen_start_en;
        else
            return R.drawable.ideanext_start;
    }

    /**
     * The layout must hold an ImageView with getFragmentBgImgId(). Non-Zaldefen or Qilive builds
     * also need R.id.rlay_bg, or this throws.
     */
    protected void loadFragmentBg() {
        if(getView() == null) {
            return;
        }
        // Fragments whose layout has no view with getFragmentBgImgId() return here, so the load
        // has no effect on them.
        View imgBg = getView().findViewById(getFragmentBgImgId());
        if (imgBg == null)
            return;

        int resId;
        // Any orientation other than landscape, including undefined, is treated as portrait.
        int orientation = this.getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) { // 当前为横屏,
            resId = getFragmentBgResLandscape();
        } else { // 当前为竖屏
            resId = getFragmentBgResPortrait();
        }
        if (!AppLocal.isZaldefen()) {
            // The background frame is set before the image. For example, a Qilive build that is
            // not a Zaldefen build sets ideanext_start_bg first, and the check below then
            // overwrites it.
            getView().findViewById(R.id.rlay_bg).setBackgroundResource(R.drawable.ideanext_start_bg);
        }
        // Runs after the non-Zaldefen case, so the Qilive background wins when both apply.
        if(this.getResources().getBoolean(R.bool.is_qilive_app)){
            getView().findViewById(R.id.rlay_bg).setBackgroundResource(R.drawable.qilive_start_bg);
        }

        ((ImageView)imgBg).setImageResource(resId);
        mBackgroundImageLoaded = true;
    }

    protected String formatString(int resId, Object... objs) {
        return ContextUtils.formatString(getContext(), resId, objs);
    }

    // 4369: toast message handled by the activity's UI handler
    protected void toast(int resId) {
        Message msg = Message.obtain();
        msg.what = 4369;
        msg.arg1 = resId;
        send(msg);
    }

    protected void toast(String str) {
        Message msg = Message.obtain();
        msg.what = 4369;
        // Unlike the int overload, arg1 is set to -1 here and the text travels in msg.obj.
        msg.arg1 = -1;
        msg.obj = str;
        send(msg);
    }

    protected boolean send(int msgId) {
        return sendDelayed(msgId, 0);
    }

    protected boolean sendDelayed(int msgId, long delayed) {
        if(getHandler() == null)
            return false;

        ActivityBase.UiHandler<?> handler = getHandler();
        return handler != null && handler.sendEmptyMessageDelayed(msgId, delayed);
    }

    protected boolean send(Message msg) {
        return sendDelayed(msg, 0);
    }

    protected boolean sendDelayed(Message msg, long delayed) {
        if(getBaseActivity() == null)
            return false;

        ActivityBase.UiHandler<?> handler = getHandler();

        return handler != null && handler.sendMessageDelayed(msg, delayed);
    }

    protected boolean send(Runnable runnable) {
        return sendDelayed(runnable, 0);
    }

    protected boolean sendDelayed(Runnable runnable, long delayed) {
        if(getBaseActivity() == null)
            return false;

        ActivityBase.UiHandler<?> handler = getHandler();

        return handler != null && handler.postDelayed(runnable, delayed);
    }

    /**
     * The handler is shared with the activity, so this drops every pending message with this what
     * value, including messages posted by other components.
     */
    protected void removeMessages(int msgId) {
        if(getBaseActivity() == null) {
        } else {
            ActivityBase.UiHandler<?> handler = getHandler();
            if (handler == null)
                return;

            handler.removeMessages(msgId);
        }
    }

    /**
     * Does nothing without an activity or handler. Otherwise it removes only the pending posts of
     * this exact runnable.
     */
    protected void removeCallbacks(Runnable runnable) {
        if(getBaseActivity() == null) {
        } else {
            ActivityBase.UiHandler<?> handler = getHandler();
            if (handler == null)
                return;

            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Empty hook that receives the host activity and a message. Subclasses override it to react.
     */
    public void onHandleFramgentUiMessage(T activity, Message msg)  {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        release();
    }

    /**
     * Called from onDestroy. Afterwards getBaseActivity falls back to getActivity, and mDbHelper
     * stays null until onActivityCreated runs again.
     */
    protected void release() {
        mAppLocal = null;

        mDbHelper = null;

        if(mWeakRef != null)
            mWeakRef.clear();
        mWeakRef = null;
    }

    @LayoutRes
    protected abstract int getLayoutResource();

    /**
     * The default is -1.
     */
    protected int getFragmentTag() {
        return - 1;
    }
}
