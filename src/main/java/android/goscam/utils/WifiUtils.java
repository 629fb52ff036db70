package android.goscam.utils;

/**
 * Helpers for Wi-Fi names.
 */
public class WifiUtils {

    /** WifiInfo.getSSID() wraps a UTF-8 name in double quotes: "\"Home\"" gives "Home". */
    public static String removeDoubleQuotes(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
