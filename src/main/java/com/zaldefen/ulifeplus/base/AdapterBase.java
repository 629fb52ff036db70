/*
 * Base for list adapters tied to a screen: it records the screen size at construction and reaches
 * the screen only through a weak reference, so each helper does nothing or returns null once the
 * screen is collected.
 */
package com.zaldefen.ulifeplus.base;

import android.zaldefen.view.ContextUtils;
import android.util.DisplayMetrics;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public abstract class AdapterBase<T extends ActivityBase> extends BaseAdapter {

    protected WeakReference<T> mWeakActivity;
     protected int mScreenWidth;
     protected int mScreenHeight;
    
     public AdapterBase(T activity) {
         mWeakActivity = new WeakReference<T>(activity);
          // Screen size is captured once; a later rotation does not update these fields.
          DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
          mScreenWidth = metrics.widthPixels;
          mScreenHeight = metrics.heightPixels;
     }
    
     protected T getBaseActivity() {
         return mWeakActivity != null && mWeakActivity.get() != null ? mWeakActivity.get() : null;
     }
    
     /**
      * Gives false when the screen has already been collected, not only while it is still running.
      */
     protected boolean isFinishing() {
         return getBaseActivity() != null && getBaseActivity().isFinishing();
     }
    
     protected String formatString(int strId, Object... args) {
          return ContextUtils.formatString(getBaseActivity(), strId, args);
     }
    
     protected void toast(int msgId) {
          if (getBaseActivity() == null) { return; }
          final String msg = getBaseActivity().getString(msgId);
          toast(msg);
     }
    
     protected void toast(final String msg) {
          if (getBaseActivity() == null) { return; }
          // Posted to the UI thread so toasts work from background callers; the runnable reads the
          // reference again, and it may be null by then.
          getBaseActivity().runOnUiThread(new Runnable() {
    
               @Override
               public void run() {
                    Toast.makeText(getBaseActivity(), msg, Toast.LENGTH_SHORT).show();
               }
          });
     }

}
