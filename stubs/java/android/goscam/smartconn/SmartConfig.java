/*
 * Stand-in for the settings object of the maker's native smart-config library ("iotsmart"):
 * the Wi-Fi a new camera is to join. build() packs them into the text that SmartConnection sends,
 * the same smart-config text that QRCodec makes for a camera that reads a QR.
 */
package android.goscam.smartconn;

import android.goscam.qrcode.QRCodec;

import java.nio.charset.StandardCharsets;

public class SmartConfig {
    public String usr;
    public String matchUid;
    public String ssid;
    public String pwd;
    public String bssid;
    public String phoneMac;
    public int localIp;

    byte[] data;

    public void build() {
        data = QRCodec.getSmartCfgQRTextV1(matchUid, ssid, pwd).getBytes(StandardCharsets.UTF_8);
    }
}
