/*
 * Stand-in for the maker's native QR codec library ("zaldefen-qrc"), written in plain Java.
 * It builds and parses the QR texts that the cameras and the app exchange:
 *   bare UID            "<uid>"                                (letters and digits only)
 *   factory code        "F#<uid>#<capability in hex>"
 *   sharing code        "S#<uid>#<user>#<password>"
 *   smart-config code   "W#<uid>#<ssid>#<password>"           (shown to the camera by the phone)
 * Fields after the type letter are URL-encoded (UTF-8), so they may hold any character.
 * checkValidApp accepts the call and grants nothing.
 */
package android.goscam.qrcode;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class QRCodec {
    private static final int CAP_ETHERNET = 0x01;
    private static final int CAP_SMART_WIFI = 0x02;
    private static final int CAP_SCAN_QR_WIFI = 0x04;
    private static final int CAP_ELIFE = 0x08;
    /** Bits 4..7 hold the smart Wi-Fi module. */
    private static final int MODULE_SHIFT = 4;

    private static final char FACTORY = 'F';
    private static final char SHARING = 'S';
    private static final char SMART_CFG = 'W';

    public String szDevID;
    public int capability;
    /** Type letter of the code, 0 for a bare UID. */
    private char type;
    /** The Wi-Fi of a smart-config code. */
    public String ssid;
    public String pwd;

    public static void checkValidApp(Context context) {
    }

    public static QRCodec newRecognizedQRC(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        QRCodec qrc = new QRCodec();
        if (text.matches("[A-Za-z0-9]+")) {
            qrc.szDevID = text;
            return qrc;
        }
        String[] parts = text.split("#", -1);
        if (parts[0].length() != 1) {
            return null;
        }
        try {
            qrc.type = parts[0].charAt(0);
            switch (qrc.type) {
                case FACTORY:
                    if (parts.length != 3) {
                        return null;
                    }
                    qrc.capability = Integer.parseInt(parts[2], 16);
                    break;
                case SHARING:
                    if (parts.length != 4) {
                        return null;
                    }
                    break;
                case SMART_CFG:
                    if (parts.length != 4) {
                        return null;
                    }
                    qrc.ssid = decode(parts[2]);
                    qrc.pwd = decode(parts[3]);
                    break;
                default:
                    return null;
            }
            qrc.szDevID = decode(parts[1]);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return qrc.szDevID.isEmpty() ? null : qrc;
    }

    public static String getSharingQRTextV1(String uid, String user, String pwd) {
        if (uid == null || uid.isEmpty()) {
            return "";
        }
        return SHARING + "#" + encode(uid) + "#" + encode(user) + "#" + encode(pwd);
    }

    public static String getSmartCfgQRTextV1(String uid, String ssid, String pwd) {
        return SMART_CFG + "#" + encode(uid) + "#" + encode(ssid) + "#" + encode(pwd);
    }

    public boolean hasEthernetSlot() {
        return (capability & CAP_ETHERNET) != 0;
    }

    public boolean hasSmartWifi() {
        return (capability & CAP_SMART_WIFI) != 0;
    }

    public boolean hasScanQrConWifi() {
        return (capability & CAP_SCAN_QR_WIFI) != 0;
    }

    public boolean isElife() {
        return (capability & CAP_ELIFE) != 0;
    }

    public int getSmartWifiModule() {
        return (capability >> MODULE_SHIFT) & 0x0f;
    }

    public boolean isFactoryProduction() {
        return type == FACTORY;
    }

    public boolean isIPCSharing() {
        return type == SHARING;
    }

    public boolean isSmartConfig() {
        return type == SMART_CFG;
    }

    /** A bare UID installed over Wi-Fi: it is taken as a camera with smart Wi-Fi. */
    public void rawIDToWiFiConfig() {
        capability |= CAP_SMART_WIFI;
    }

    /** A bare UID installed over the cable: it is taken as a camera with an Ethernet slot. */
    public void rawIDToLanConfig() {
        capability |= CAP_ETHERNET;
    }

    /** A factory code installed by a QR for the camera. */
    public void rawIDToQRConfig() {
        capability |= CAP_SCAN_QR_WIFI;
    }

    @Override
    public String toString() {
        return "QRCodec{" + (type == 0 ? "uid" : String.valueOf(type)) + ", " + szDevID
                + ", cap=0x" + Integer.toHexString(capability) + "}";
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
