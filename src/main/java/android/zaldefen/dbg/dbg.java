package android.zaldefen.dbg;

import android.util.Log;

/**
 * Debug log: each call logs its arguments, joined, under the tag of the calling class.
 */
public final class dbg {
    private dbg() {
    }

    public static void d(Object... msg) {
        Log.d(tag(), join(msg));
    }

    public static void i(Object... msg) {
        Log.i(tag(), join(msg));
    }

    public static void w(Object... msg) {
        Log.w(tag(), join(msg));
    }

    public static void e(Object... msg) {
        Log.e(tag(), join(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(tag(), msg, tr);
    }

    public static void e(Throwable tr) {
        Log.e(tag(), String.valueOf(tr), tr);
    }

    /** Logs the method that called the caller. */
    public static void calledBy() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        if (st.length > 2) {
            Log.d(tag(), st[1].getMethodName() + " called by " + st[2]);
        }
    }

    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            sb.append(o);
        }
        return sb.toString();
    }

    private static String tag() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        String c = st.length > 2 ? st[2].getClassName() : "dbg";
        return c.substring(c.lastIndexOf('.') + 1);
    }
}
