package android.zaldefen.view;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * Screen sizes and layout helpers for the views.
 */
public class ViewsUtils {
    /** The whole display size in pixels, system bars included. */
    public static Point getRealSize(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getDensityDpi(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A spec that gives the view exactly {@code size}; the parent's spec is replaced. */
    public static int makeMeasureSpec(int measureSpec, int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    public static void removeRule(RelativeLayout.LayoutParams lp, int verb) {
        lp.addRule(verb, 0);
    }
}
