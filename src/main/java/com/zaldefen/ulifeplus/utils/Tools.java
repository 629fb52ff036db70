/*
 * Static helpers for SQL quote escaping, a Chinese-locale check, a connectivity check and a Wi-Fi
 * multicast lock. The multicast helpers share the static multicastLock, and acquire first releases
 * any lock held before creating a new one.
 */
package com.zaldefen.ulifeplus.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zaldefen.ulifeplus.AppLocal;

import java.util.Locale;

public class Tools {
    /**
     * Holds the lock created by the last acquireMulticastLock; null when none is held.
     */
    static WifiManager.MulticastLock multicastLock;
    public static String sqliteEscape(String keyWord) {
        // Doubles single quotes for a SQL string literal, e.g. it's becomes it''s; keyWord must
        // not be null.
        keyWord = keyWord.replace("'", "''");
        return keyWord;
    }

    public static boolean isChinese() {
        Locale locale = AppLocal.context.getResources().getConfiguration().locale;
        if (locale == null) {
            return false;
        }
        // Locale.equals needs language and country to match exactly, so only zh, zh_CN and zh_TW
        // pass; zh_HK returns false.
        if (locale.equals(Locale.CHINA) ||
                locale.equals(Locale.SIMPLIFIED_CHINESE) ||
                locale.equals(Locale.CHINESE) ||
                locale.equals(Locale.TRADITIONAL_CHINESE)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppLocal.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivityManager) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Requires an active network that is both connected and in the CONNECTED state; no
            // active network gives false.
            if (null != activeNetworkInfo && activeNetworkInfo.isConnected() && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }


    public static void acquireMulticastLock(Context context) {
        releaseMulticastLock();
        Log.d("Multicast","Multicast acquire");
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // If getting the service, creating or acquiring throws, the error is only logged and
            // nothing reaches the caller.
            multicastLock = wifiManager.createMulticastLock("multicastLock");
            multicastLock.acquire();
        } catch (Exception e) {
            Log.d("Multicast","Multicast acquire ex:"+e.getMessage());
            e.printStackTrace();
        }
        Log.d("Multicast","Multicast acquire end");

    }

    public static void releaseMulticastLock() {
        Log.d("Multicast","Multicast release");
        if (multicastLock != null) {
            try {
                multicastLock.release();
            } catch (Exception e){
                e.printStackTrace();
                Log.d("Multicast","Multicast release ex:"+e.getMessage());
            } finally {
                // Cleared in finally so even a failed release leaves no lock recorded and later
                // calls do nothing.
                multicastLock = null;
                Log.d("Multicast","Multicast release end");
            }
        }
    }
}
