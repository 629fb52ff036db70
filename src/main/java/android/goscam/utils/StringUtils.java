package android.goscam.utils;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * String checks shared by the account screens, the setup dialogs and the camera classes.
 */
public class StringUtils {
    /** Length of a TUTK P2P UID. */
    private static final int TUTK_UID_LENGTH = 20;
    /** Anything that is not a letter, a digit, '_', '-', '.' or '@'. */
    private static final Pattern SPECIAL_CHAR = Pattern.compile("[^A-Za-z0-9_\\-.@]");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9_.+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)+$");

    /** True if any argument is null or empty. */
    public static boolean hasEmptyArgs(String... args) {
        if (args == null)
            return true;
        for (String s : args) {
            if (TextUtils.isEmpty(s))
                return true;
        }
        return false;
    }

    /** True if any field holds fewer than {@code len} characters. */
    public static boolean checkIfEditTextUnderLength(int len, EditText... editTexts) {
        for (EditText editText : editTexts) {
            if (editText == null || editText.getText().length() < len)
                return true;
        }
        return false;
    }

    public static boolean lengthBetween(String s, int min, int max) {
        return s != null && s.length() >= min && s.length() <= max;
    }

    public static boolean containsSpecialChar(String s) {
        return s != null && SPECIAL_CHAR.matcher(s).find();
    }

    public static String filterSpecChars(String s) {
        return s == null ? null : SPECIAL_CHAR.matcher(s).replaceAll("");
    }

    public static boolean checkEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /**
     * The TUTK UID in a device id: its last 20 characters (server ids carry a prefix before it).
     * Null when the id is shorter than a UID.
     */
    public static String genTutkUid(String uid) {
        if (uid == null)
            return null;
        String s = uid.trim();
        if (s.length() < TUTK_UID_LENGTH)
            return null;
        return s.substring(s.length() - TUTK_UID_LENGTH);
    }

    /** A NUL-terminated C string in a byte array. */
    public static String parseCString(byte[] data) {
        if (data == null)
            return null;
        int len = 0;
        while (len < data.length && data[len] != 0)
            len++;
        return new String(data, 0, len);
    }
}
