package android.goscam.anc;

/**
 * Stand-in for the maker's "iRouter" native library (iRouter AAA account client), which can't be
 * had. AncApi is its only caller and nothing in the app starts AncApi's requests; the app signs in
 * through UlifeplusApi instead. So no AAA server stands behind this: every request fails at once
 * (-1) and no reply reaches AncApi.JniAncAAAAPICallBackFunc.
 */
public class ANCNative {
    private static final long FAILED = -1;

    public static long iRouterInit(int minBuf, int maxBuf) {
        return 0;
    }

    public static long iRouterCreateAccountPrepare(String host, int port, String domain, String user, String email, long idx) {
        return FAILED;
    }

    public static long iRouterSmsCode(String host, int port, String userId, String code, long idx) {
        return FAILED;
    }

    public static long iRouterNewPwd(String host, int port, String userId, String pwd, long idx) {
        return FAILED;
    }

    public static long iRouterResetPwdPrepare(String host, int port, String user, String email, long idx) {
        return FAILED;
    }

    public static long iRouterAAALoginByName(String host, int port, String user, String pwd, int type, int appId, long idx) {
        return FAILED;
    }

    public static long iRouterBind(long loginId, String devUid, String name, String mac, String authUsr, String authPwd, boolean owner, long idx) {
        return FAILED;
    }

    public static long iRouterUnBind(long loginId, String devUid, boolean owner, long idx) {
        return FAILED;
    }

    public static long iRouterAAALogout(long loginId, long idx) {
        return FAILED;
    }

    public static long iRouterGetiRouter(long loginId) {
        return FAILED;
    }

    public static long iRouterChangeUserPwd(long loginId, String userId, String oldPwd, String newPwd, long idx) {
        return FAILED;
    }

    public static long iRouterUpdateiRouter(long loginId, String json, long idx) {
        return FAILED;
    }
}
