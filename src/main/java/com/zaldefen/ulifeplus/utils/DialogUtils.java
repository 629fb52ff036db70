/*
 * Builds and shows an AlertDialog with an optional title, message and up to three buttons. The
 * resource-ID overloads turn each ID above 0 into its string and any other into an empty string,
 * then pass to the string overloads. The string overload without a theme adds
 * Theme_Holo_Light_Dialog, so every call ends in the eleven-argument method, which skips each
 * empty part and shows the dialog at once.
 */
package com.zaldefen.ulifeplus.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;

/**
 * Dialog工具
 */
public class DialogUtils {

    /**
     * Defaults to Theme_Holo_Light_Dialog, which also brings the transparent window background set
     * below.
     */
    public static void createDialog(Context context, String title, String message, boolean cancleable,
            String negativeText, OnClickListener negativeListener, String neutralText, OnClickListener neutralListener,
            String positiveText, OnClickListener positiveListener) {
        createDialog(context, title, message, cancleable, negativeText, negativeListener, neutralText, neutralListener,
                positiveText, positiveListener, android.R.style.Theme_Holo_Light_Dialog);
    }

    public static void createDialog(Context context, String title, String message, boolean cancleable,
            String negativeText, OnClickListener negativeListener, String neutralText, OnClickListener neutralListener,
            String positiveText, OnClickListener positiveListener, int theme) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
        // TextUtils.isEmpty treats null and "" alike, so either leaves the title off; the message
        // and each button follow the same rule.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            // A non-empty text with a null listener still adds the button; tapping it just closes
            // the dialog.
            builder.setNegativeButton(negativeText, negativeListener);
        }
        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, neutralListener);
        }

        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        AlertDialog dialog = builder.create();
        // Back presses never cancel the dialog; cancleable only governs touches outside it, so
        // with no buttons and cancleable false the user has no way to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(cancleable);
        // Only this default theme gets a transparent window background; any other theme keeps its
        // own.
        if (theme == android.R.style.Theme_Holo_Light_Dialog) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
    }

    public static void createDialog(Context context, int title, int message, boolean cancleable, int negativeText,
            OnClickListener negativeListener, int neutralText, OnClickListener neutralListener, int positiveText,
            OnClickListener positiveListener) {
        // An ID of 0 or below becomes "", which drops that part; for example neutralText 0 gives
        // no neutral button.
        createDialog(context, title > 0 ? context.getString(title) : "", message > 0 ? context.getString(message) : "",
                cancleable, negativeText > 0 ? context.getString(negativeText) : "", negativeListener,
                neutralText > 0 ? context.getString(neutralText) : "", neutralListener,
                positiveText > 0 ? context.getString(positiveText) : "", positiveListener);
    }

    public static void createDialog(Context context, int title, int message, boolean cancleable, int negativeText,
            OnClickListener negativeListener, int neutralText, OnClickListener neutralListener, int positiveText,
            OnClickListener positiveListener, int theme) {
        // Same conversion as above, but the caller's theme is kept, so the transparent background
        // applies only when it equals Theme_Holo_Light_Dialog.
        createDialog(context, title > 0 ? context.getString(title) : "", message > 0 ? context.getString(message) : "",
                cancleable, negativeText > 0 ? context.getString(negativeText) : "", negativeListener,
                neutralText > 0 ? context.getString(neutralText) : "", neutralListener,
                positiveText > 0 ? context.getString(positiveText) : "", positiveListener, theme);
    }
}
