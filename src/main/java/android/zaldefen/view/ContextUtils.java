/*
 * Loads a string resource and fills its placeholders from args with String.format.
 */
package android.zaldefen.view;

import android.content.Context;

public class ContextUtils {
    public static String formatString(Context context, int resId, Object... args) {
        return String.format(context.getString(resId), args);
    }
}
