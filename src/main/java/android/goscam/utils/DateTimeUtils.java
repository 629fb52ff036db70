package android.goscam.utils;

/**
 * Time helpers.
 */
public class DateTimeUtils {

    /** Milliseconds since 1970-01-01 00:00 GMT. */
    public static long gmtMills() {
        return System.currentTimeMillis();
    }
}
