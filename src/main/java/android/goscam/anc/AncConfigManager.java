package android.goscam.anc;

import com.zaldefen.ulifeplus.ulifeplusmanage.DevAndUserManager;

import java.util.Locale;

/**
 * The values AncApi's requests read: the iRouter AAA server, the user being signed in, and the
 * device being bound, unbound or updated. Setters return this so calls can be chained.
 */
public class AncConfigManager {
    private static final String AAA_DOMAIN_CHINA = "010101";
    private static final String AAA_DOMAIN_ABROAD = "900101";
    private static final String DEVICE_SUF = "0000";

    private static final AncConfigManager sInstance = new AncConfigManager();

    private String mUserName;
    private String mEmail;
    private String mNewPasswd;
    private String mOldPasswd;
    private String mPassword;
    private String mUserId;
    private String mChkCode;
    private String mForgetUser;
    private String mForgetUserId;
    private String mForgetChkCode;
    private String mForgetPasswd;
    private long mLoginId = -1;
    private String mBindingDevUid;
    private String mBindingDevName;
    private String mBindingDevMAC;
    private String mBindingAuthUsr;
    private String mBindingAuthPwd;
    private boolean mBindingDevOwner;
    private String mUnbindingDevUid;
    private boolean mUnbindingDevOwner;
    private String mUpdateDevUid;
    private String mUpdateDevName;

    private AncConfigManager() {
    }

    public static AncConfigManager getInstance() {
        return sInstance;
    }

    public static boolean isChinese(Locale locale) {
        return locale != null && "zh".equals(locale.getLanguage());
    }

    /** The account server of the user's region (DevAndUserManager holds the address). */
    public String getAAAHost() {
        return DevAndUserManager.getInstance().getIpaddrsss();
    }

    public int getAAAPort() {
        return DevAndUserManager.getInstance().getPort();
    }

    public String getAAADomain() {
        return isChinese(Locale.getDefault()) ? AAA_DOMAIN_CHINA : AAA_DOMAIN_ABROAD;
    }

    public String getmDeviceSuf() {
        return DEVICE_SUF;
    }

    public String getUpdateDevJson() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("devId", getAAADomain() + DEVICE_SUF + mUpdateDevUid);
            json.put("devName", mUpdateDevName);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getUserName() { return mUserName; }
    public AncConfigManager setUserName(String v) { mUserName = v; return this; }
    public String getEmail() { return mEmail; }
    public AncConfigManager setEmail(String v) { mEmail = v; return this; }
    public String getNewPasswd() { return mNewPasswd; }
    public AncConfigManager setNewPasswd(String v) { mNewPasswd = v; return this; }
    public String getOldPasswd() { return mOldPasswd; }
    public AncConfigManager setOldPasswd(String v) { mOldPasswd = v; return this; }
    public String getPassword() { return mPassword; }
    public AncConfigManager setPassword(String v) { mPassword = v; return this; }
    public String getUserId() { return mUserId; }
    public AncConfigManager setUserId(String v) { mUserId = v; return this; }
    public String getChkCode() { return mChkCode; }
    public AncConfigManager setChkCode(String v) { mChkCode = v; return this; }
    public String getForgetUser() { return mForgetUser; }
    public AncConfigManager setForgetUser(String v) { mForgetUser = v; return this; }
    public String getForgetUserId() { return mForgetUserId; }
    public AncConfigManager setForgetUserId(String v) { mForgetUserId = v; return this; }
    public String getForgetChkCode() { return mForgetChkCode; }
    public AncConfigManager setForgetChkCode(String v) { mForgetChkCode = v; return this; }
    public String getForgetPasswd() { return mForgetPasswd; }
    public AncConfigManager setForgetPasswd(String v) { mForgetPasswd = v; return this; }
    public long getLoginId() { return mLoginId; }
    public AncConfigManager setLoginId(long v) { mLoginId = v; return this; }
    public String getBindingDevUid() { return mBindingDevUid; }
    public AncConfigManager setBindingDevUid(String v) { mBindingDevUid = v; return this; }
    public String getBindingDevName() { return mBindingDevName; }
    public AncConfigManager setBindingDevName(String v) { mBindingDevName = v; return this; }
    public String getBindingDevMAC() { return mBindingDevMAC; }
    public AncConfigManager setBindingDevMAC(String v) { mBindingDevMAC = v; return this; }
    public String getBindingAuthUsr() { return mBindingAuthUsr; }
    public AncConfigManager setBindingAuthUsr(String v) { mBindingAuthUsr = v; return this; }
    public String getBindingAuthPwd() { return mBindingAuthPwd; }
    public AncConfigManager setBindingAuthPwd(String v) { mBindingAuthPwd = v; return this; }
    public boolean isBindingDevOwner() { return mBindingDevOwner; }
    public AncConfigManager setBindingDevOwner(boolean v) { mBindingDevOwner = v; return this; }
    public String getUnbindingDevUid() { return mUnbindingDevUid; }
    public AncConfigManager setUnbindingDevUid(String v) { mUnbindingDevUid = v; return this; }
    public boolean isUnbindingDevOwner() { return mUnbindingDevOwner; }
    public AncConfigManager setUnbindingDevOwner(boolean v) { mUnbindingDevOwner = v; return this; }
    public AncConfigManager setUpdateDevUid(String v) { mUpdateDevUid = v; return this; }
    public AncConfigManager setUpdateDevName(String v) { mUpdateDevName = v; return this; }
}
