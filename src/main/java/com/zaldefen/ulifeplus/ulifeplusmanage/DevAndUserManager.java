/*
 * Keeps process-wide session state for the account and device client in a lazily created
 * singleton: the logged-in user info, the device list, the device-manager address, and a static
 * locale that picks between the two built-in server sets. The locale is captured from the default
 * on the first getInstance and can be replaced with setLocale; every region-dependent getter keys
 * off it through isChinese. Callers store the device-manager ip and port, and the socket client
 * reads them back for each device request. clearConfig drops all of this, so the next getInstance
 * builds a fresh instance.
 */
package com.zaldefen.ulifeplus.ulifeplusmanage;

import com.zaldefen.ulifeplus.ulifeplusmanage.model.UlifeplusDevice;
import com.zaldefen.ulifeplus.ulifeplusmanage.model.UlifeplusUserInfo;

import java.util.List;
import java.util.Locale;

/**
 * 设备和用户管理
 */

public class DevAndUserManager {
    public static final int ULIFE20_SUCCESS = 0;
    public static final int ULIFE20_RETRY = 1; /* 与重试有关的提示信息 */
    public static final int ULIFE20_USER_NOT_EXIST = 2; /* 用户不存在 */
    public static final int ULIFE20_USERNAME_IS_USED = 3; /* 用户名已经被使用 */
    public static final int ULIFE20_USERNAME_AT_FIRST_LOGIN_STATE = 4; /* 用户名在首次注册状态时 */
    public static final int ULIFE20_USER_EMAIL_ADDR_INVALID = 5; /* 用户注册的邮箱地址无效 */
    public static final int ULIFE20_USER_EMAIL_SEND_FAIL = 6; /* 用户注册, 验证邮箱发送失败 */
    public static final int ULIFE20_PSWD_ERR = 7; /* 用户密码错误 */
    public static final int ULIFE20_CHECKCODE_ERR = 8;      /*验证码错误*/
    public static final int ULIFE20_CHECKCODE_TIMEOUT = 9;  /*验证码超时*/
    public static final int ULIFE20_CHECKCODE_MAIL_SEND_FAIL = 10; /*验证码邮件发送失败*/
    public static final int ULIFE20_DEVICE_BINDED_BY_SELF = 11;  /*设备已经被自己添加过*/
    public static final int ULIFE20_DEVICE_OWNER_OTHER = 12;  /*设备的主人不是自己*/
    public static final int ULIFE20_DEVICE_NO_OWNER = 13;  /*设备没有主人*/
    public static final int ULIFE20_DEVICE_NOT_FOND = 14;  /*不存在这设备*/
    public static final int ULIFE20_DEVICE_NOT_BINDED_BY_SELF = 15;/*设备没有被当前用户绑定*/
    public static final int ULIFE20_DB_ERR = 16; /*数据库操作失败*/
    public static final int ULIFE20_DOMAIN_ERR = 17; /*不存在的域*/
    public static final int ULIFE20_JSON_FIELD_ERR = 18; /*json字段不足*/
    /**
     * Both regions use the same port, so getPort yields 20003 unless the ulifeplus.server.port
     * property overrides it.
     */
    private static final int PORT_CHINA = 20003;

    private static final String AAA_DOMAIN_CHINA = "010101";
    /**
     * getDevSuf joins the region code and this filler into the prefix put in front of device ids,
     * e.g. "010101" + "0000" gives "0101010000".
     */
    private static final String DEV_SUF = "0000";

    private static final int PORT_ABROAD = 20003;
    private static final String AAA_DOMAIN_ABROAD = "900101";


    private static final String URL_CHINA = "http://203.0.113.1";
    private static final String URL_ABROAD = "http://203.0.113.2";   /*国外*/

    private static final String IP_CHINA = "203.0.113.1";
    private static final String IP_ABROAD = "203.0.113.2";

    /**
     * Volatile so the double-checked locking in getInstance cannot hand out a partly constructed
     * instance.
     */
    private static volatile DevAndUserManager sDevAndUserManager = null;

    private UlifeplusUserInfo mUserInfo;

    private List<UlifeplusDevice> mUlifeplusDevices;

    private String mDevManagerUrl;

    private String mDevManagerIp;
    private int mDevManagerPort;

    /**
     * Static, so it is not tied to one instance; it is null after clearConfig until getInstance
     * recreates the manager or setLocale is called.
     */
    private static Locale mLocale;


    private DevAndUserManager() {
    }

    public static DevAndUserManager getInstance() {
        if (sDevAndUserManager == null) {
            synchronized (DevAndUserManager.class) {

                if (sDevAndUserManager == null) {
                    // The default locale is read only when the instance is created, so a later
                    // change to it takes effect only through setLocale or after clearConfig.
                    mLocale = Locale.getDefault();
                    sDevAndUserManager = new DevAndUserManager();
                }
            }
        }
        return sDevAndUserManager;
    }

    /**
     * A null locale or language counts as non-Chinese, so the ip, port and url getters fall back
     * to the abroad values.
     */
    public static boolean isChinese(Locale l) {
        if (l == null || l.getLanguage() == null) {
            return false;
        }
        return l.getLanguage().equals("zh");
    }

    public String getReqUrl() {
        // Appends ":20003" as a literal and ignores the ulifeplus.server.* properties that
        // getIpaddrsss and getPort honour.
        return (isChinese(mLocale) ? URL_CHINA + ":20003" : URL_ABROAD + ":20003");
    }

    public void clearConfig() {
        mLocale = null;
        mUserInfo = null;
        // Emptying the list before dropping the reference means a caller still holding it from
        // getUlifeplusDevices sees it empty.
        if (mUlifeplusDevices != null) {
            mUlifeplusDevices.clear();
        }
        mUlifeplusDevices = null;
        // The next getInstance creates a new manager; a reference obtained earlier still works but
        // now sees a null locale and no user or devices.
        sDevAndUserManager = null;
    }

    public void setLocale(Locale newCong) {
        mLocale = newCong;
    }

    public UlifeplusUserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UlifeplusUserInfo ulifeplusUserInfo) {
        mUserInfo = ulifeplusUserInfo;
    }

    public List<UlifeplusDevice> getUlifeplusDevices() {
        return mUlifeplusDevices;
    }

    public void setUlifeplusDevices(List<UlifeplusDevice> list) {
        mUlifeplusDevices = list;
    }

    public String getDevSuf() {
        // Returns null rather than a region default when no locale is set; the socket client then
        // sends device ids without a prefix.
        if (mLocale == null) {
            return null;
        }
        return isChinese(mLocale) ? (AAA_DOMAIN_CHINA + DEV_SUF) : (AAA_DOMAIN_ABROAD + DEV_SUF);
    }

    public String getDevManagerUrl() {
        return mDevManagerUrl;
    }

    public void setDevManagerUrl(String address) {
        mDevManagerUrl = "http://" + address;
    }

    /** The setting ulifeplus.server.ip, if given, points the account server elsewhere. */
    public String getIpaddrsss() {
        // With no property set the region decides: a Chinese locale gives IP_CHINA, any other or a
        // null locale gives IP_ABROAD.
        return System.getProperty("ulifeplus.server.ip", isChinese(mLocale) ? IP_CHINA : IP_ABROAD);
    }

    public int getPort() {
        // Integer.getInteger falls back to the region port when the property is missing or is not
        // a valid integer.
        return Integer.getInteger("ulifeplus.server.port", isChinese(mLocale) ? PORT_CHINA : PORT_ABROAD);
    }

    public String getDevManagerIp() {
        return mDevManagerIp;
    }

    public void setDevManagerIp(String devManagerIp) {
        mDevManagerIp = devManagerIp;

    }

    public int getDevManagerPort() {
        return mDevManagerPort;
    }

    public void setDevManagerPort(int devManagerPort) {
        mDevManagerPort = devManagerPort;
    }
}
