/*
 * Static pass-throughs to Bugly's CrashReport, for starting the reporter, posting a script
 * exception and attaching key-value user data.
 */
package org.cocos2dx.javascript.bridge;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/** Hands crash reports and their extra information on to Bugly. */
public class BuglyAgent {

    public static void initSDK(Context context, String appId) {
        // Bugly is handed the application context, not the context passed in.
        CrashReport.initCrashReport(context.getApplicationContext(), appId, false);
    }

    public static void postException(int category, String type, String reason, String stack) {
        // No extra data map is sent. ServicesTest sees category 5 arriving here for script errors.
        CrashReport.postException(category, type, reason, stack, null);
    }

    public static void setBuglyExtInfo(Context context, String key, String value) {
        CrashReport.putUserData(context, key, value);
    }
}
