package com.zaldefen.ulifeplus.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks. Missing permissions are requested; the answer reaches the
 * activity's onRequestPermissionsResult with the request code.
 */
public class PermissionUtil {
    /** Request code of verifyAppPermissions (StartActivityBase handles it). */
    public static final int REQUEST_APP_PERMISSIONS = 5;
    public static final int REQUEST_LOCATION_PERMISSIONS = 6;

    /** QR scan (camera), talk (microphone), snapshots and recordings (storage). */
    private static final String[] APP_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /** Reading the Wi-Fi name during setup. */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /** True if all app permissions are granted; else asks for the missing ones. */
    public static boolean verifyAppPermissions(Activity activity) {
        return verify(activity, APP_PERMISSIONS, REQUEST_APP_PERMISSIONS);
    }

    public static boolean verifyLocationPermissions(Activity activity) {
        return verify(activity, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSIONS);
    }

    private static boolean verify(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            return true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
