// Stand-in for the Bugly crash reporter (com.tencent.bugly.crashreport.CrashReport). The real SDK
// sends crashes to its outside server, which cannot be reached here; the stand-in only records the
// set-up call.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    /** The app id of the last initCrashReport call, null before it (not in the real SDK). */
    public static volatile String initAppId;
    /** The debug flag of the last initCrashReport call (not in the real SDK). */
    public static volatile boolean initDebug;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        initAppId = appId;
        initDebug = isDebug;
    }
}
