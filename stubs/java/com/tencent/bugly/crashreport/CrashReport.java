/*
 * Stand-in for the Bugly crash-report SDK (outside code whose SDK would call its servers): the app
 * starts it once; nothing is collected or sent.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
