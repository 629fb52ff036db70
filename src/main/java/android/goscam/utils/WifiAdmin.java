package android.goscam.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi: the network it is on and the networks it knows.
 */
public class WifiAdmin {
    private final WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The current connection, or null when Wi-Fi is off or on no network. */
    public WifiInfo getWifiInfo() {
        if (mWifiManager == null || !mWifiManager.isWifiEnabled()) {
            return null;
        }
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1) {
            return null;
        }
        return info;
    }

    /** The current network's name without quotes, or null. */
    public String getCurrentSSID() {
        WifiInfo info = getWifiInfo();
        return info == null ? null : WifiUtils.removeDoubleQuotes(info.getSSID());
    }

    public String getBSSID() {
        WifiInfo info = getWifiInfo();
        return info == null ? null : info.getBSSID();
    }

    public int getIPAddress() {
        WifiInfo info = getWifiInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    public String getMacAddress() {
        WifiInfo info = getWifiInfo();
        return info == null ? null : info.getMacAddress();
    }

    /** The networks the phone has saved; never null. */
    public List<WifiConfiguration> getConfiguration() {
        List<WifiConfiguration> list = mWifiManager == null ? null : mWifiManager.getConfiguredNetworks();
        return list == null ? new ArrayList<WifiConfiguration>() : list;
    }

    public void connectConfiguration(int networkId) {
        if (mWifiManager != null) {
            mWifiManager.enableNetwork(networkId, true);
        }
    }
}
