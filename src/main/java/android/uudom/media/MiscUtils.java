package android.uudom.media;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class MiscUtils {
    /** The time between two display refreshes, in nanoseconds. */
    public static long getDisplayRefreshNsec(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        float rate = display.getRefreshRate();
        return (long) (1000000000L / (rate > 0 ? rate : 60f));
    }
}
