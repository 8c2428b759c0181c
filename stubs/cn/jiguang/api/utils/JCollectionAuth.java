// Stand-in for the JPush Android SDK (cn.jpush, cn.jiguang), which Maven Central does not serve;
// there is no push server here.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    // Whether the user allowed the SDK to collect data; the stand-in collects nothing.
    public static void setAuth(Context context, boolean auth) {
    }
}
