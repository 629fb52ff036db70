/*
 * Shows, hides or toggles the soft keyboard through the system InputMethodManager. Hiding needs a
 * window token, taken either from a given view or from the focused view of a context that must be
 * an Activity. Most methods skip the call when the manager is null.
 */
package com.zaldefen.ulifeplus.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Returns the view it was given, so calls can be chained.
     */
    public static View hideSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return view;
    }

    public static void hideSoftInputNotAlways(View view) {
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard up for the view, then hides it straight away from the view's window;
        // imm is not null-checked here.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Context context) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Casts the context to Activity, so an application or service context throws
        // ClassCastException; with no focused view it returns without hiding.
        View v = ((Activity) context).getCurrentFocus();
        if (v == null) {
            return;
        }
        IBinder binder = v.getWindowToken();
        if (inputManager != null && binder != null) {
            inputManager.hideSoftInputFromWindow(binder, 0);
        }
    }

    /**
     * 显示或者隐藏键盘
     */
    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // Hides the keyboard if it is shown and shows it if it is hidden.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showSoftInput(Context context, View v) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // When no view is active in the input method, a toggle is done first, and only then is
            // the keyboard requested for v.
            if (!inputManager.isActive()) {
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            inputManager.showSoftInput(v, 0);
        }
    }
}
