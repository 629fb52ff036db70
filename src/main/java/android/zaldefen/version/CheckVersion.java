/*
 * Wraps a native device-version check: loadLibrary loads the "checkversion" native library, and
 * the six-argument checkDevVersion overload passes the class's fixed server address and a timeout
 * of 30 to the native method.
 */
package android.zaldefen.version;

public class CheckVersion {
    private static final String CHECK_DEV_VER_IP_ADDR = "";
    private static boolean isLoaded = false;

    public static void loadLibrary() {
        if (isLoaded) {
            return;
        }
        // Load failures are printed and swallowed, not rethrown, so callers cannot tell from this
        // method whether the native library is available.
        try {
            System.loadLibrary("checkversion");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native int checkDevVersion(String serverAddr, String uid, String userName, String password, String softVersion, String hardVersion, String hashCode, int timeout);

    public static int checkDevVersion(String uid, String id_userName, String id_passWord, String softVersion, String hardVersion, String hashCode) {
        return checkDevVersion(CHECK_DEV_VER_IP_ADDR, uid, id_userName, id_passWord, softVersion, hardVersion, hashCode, 30);
    }
}
