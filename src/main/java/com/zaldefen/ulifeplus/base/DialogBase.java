/*
 * Provides a base full-screen dialog fragment that works against a host ActivityBase, holding the
 * host activity through a weak reference. In onActivityCreated it registers itself as the
 * activity's back-press listener, and onDestroy removes it again. A back press dismisses the
 * dialog after one second, using a runnable posted on the activity's UiHandler. The toast and send
 * helpers route messages and runnables through that same handler, and they return false when the
 * activity or its handler is gone. Subclasses supply the layout and may opt into a tinted,
 * match-parent window background.
 */
package com.zaldefen.ulifeplus.base;

import android.zaldefen.view.ContextUtils;
import android.zaldefen.view.StatusBarCompat;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.R;

import java.lang.ref.WeakReference;

public abstract class DialogBase<T extends ActivityBase> extends DialogFragment implements ActivityBase.OnBackPressedListener {
    /**
     * Created once per dialog and reused by every dismissDelayed call, so at most one instance of
     * it can be pending on the handler at a time.
     */
    private final DismissRunnable<T> mDismissRunnable;
    protected AppLocal mAppLocal;
    protected WeakReference<T> mWeakRef;

    public DialogBase() {
        mDismissRunnable = new DismissRunnable<>(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mAppLocal may be taken here first, and onActivityCreated only fills it in when it is
        // still null.
        if(getBaseActivity() != null)
            mAppLocal = getBaseActivity().mAppLocal;
        // Android requires window features to be requested before the window's content is set, so
        // this has to run before the inflated view is attached.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(getLayoutResource(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @ColorInt
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.bg_title_bar_);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Subclasses opt in by overriding resetWindowBackground. The window then fills its parent
        // (-1 is MATCH_PARENT in both directions) and gets the color from
        // getWindowBackgroundReset.
        if(resetWindowBackground()) {
            Window window = getDialog().getWindow();
            window.setLayout(-1, -1);
            // Color.parseColor throws IllegalArgumentException on bad input, so an override must
            // return a form it accepts, such as #RRGGBB or #AARRGGBB.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getWindowBackgroundReset())));
        }
        super.onActivityCreated(savedInstanceState);
        // The host must be an ActivityBase, because the unchecked cast fails as soon as a member
        // is used on a host of any other type.
        T activity = (T)getActivity();
        activity.addOnBackPressedListener(this);
        if(mAppLocal == null) {
            mAppLocal = activity.mAppLocal;
        }

        mWeakRef = new WeakReference<>(activity);

        // Applied on every onActivityCreated, so an override of getStatusBarColor takes effect
        // each time the dialog is re-created.
        StatusBarCompat.setStatusBarColor(getDialog(), getStatusBarColor());
    }

    @Size(min = 1)
    protected String getWindowBackgroundReset() {
        return "#cc000000";
    }

    protected boolean resetWindowBackground() {
        return false;
    }

    @Override
    public void onBaseActivityBackPressed() {
        Log.e("adadad", "adadatrue");
        // Dismissal is not immediate: it goes through dismissDelayed with the 1000 ms default.
        dismissDelayed();
    }

    /**
     * Caches the activity on first use. After release clears the cache, the next call resolves it
     * again from getActivity. If the weak reference has already been collected, this returns null
     * even when getActivity would not.
     */
    protected T getBaseActivity() {
        if(mWeakRef == null) {
            if(getActivity() == null)
                return null;

            T activity = (T)getActivity();
            mWeakRef = new WeakReference<>(activity);
            return activity;
        }

        return mWeakRef.get();
    }

    protected AppLocal getApp() {
        T activity = getBaseActivity();
        // Falls back to the Application object, cast to AppLocal, when no cached activity is
        // reachable.
        return activity != null ? activity.mAppLocal : (AppLocal)getActivity().getApplication();
    }

    protected void dismissDelayed() {
        dismissDelayed(1000);
    }

    /**
     * The dismissal only happens if the post succeeds. If the activity or its handler is already
     * gone, sendDelayed returns false and the dialog stays open.
     */
    protected void dismissDelayed(long delayed) {
        if(mDismissRunnable != null) {
            sendDelayed(mDismissRunnable, delayed);
        } else {
            dismiss();
        }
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
        msg.obj = str;
        send(msg);
    }

    /**
     * These send helpers share one rule: they return false when there is no activity or no
     * handler, and otherwise return what the Handler call returns.
     */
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
     * Does nothing when the activity or its handler is gone. Otherwise it removes only the pending
     * posts of this exact runnable.
     */
    protected void remove(Runnable runnable) {
        if(getBaseActivity() == null) {
        } else {
            ActivityBase.UiHandler<?> handler = getHandler();
            if (handler == null)
                return;

            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getBaseActivity() != null) {
            // Unregistering here keeps the activity from calling back into a destroyed dialog on a
            // later back press.
            getBaseActivity().rmOnBackPressedListener(this);
        }
        if(mAppLocal != null) {
            mAppLocal = null;
        }

        release();
    }

    protected void release() {
        if(mWeakRef != null)
            mWeakRef.clear();
        mWeakRef = null;
    }

    @LayoutRes
    protected abstract int getLayoutResource();

    /**
     * Holds the dialog only weakly, so a pending post does not keep the dialog alive. The first
     * successful run clears the reference, which makes every later run of this shared instance a
     * no-op. While the activity is finishing, a run skips the dismissal and keeps the reference.
     */
    private static class DismissRunnable<T extends ActivityBase> implements Runnable {
        private WeakReference<DialogBase<T>> mWeakDlg;

        public DismissRunnable(DialogBase<T> dialog) {
            mWeakDlg = new WeakReference<>(dialog);
        }

        @Override
        public void run() {
            DialogBase<T> dlg;
            if(mWeakDlg != null && (dlg = mWeakDlg.get()) != null) {
                if(!dlg.isFinishing()) {
                    dlg.dismiss();
                    mWeakDlg.clear();
                    mWeakDlg = null;
                }
            }
        }
    }
}
