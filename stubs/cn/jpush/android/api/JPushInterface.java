// Stand-in for the JPush Android SDK (cn.jpush, cn.jiguang), which Maven Central does not serve;
// there is no push server here.
// init registers this device: it keeps a registration id, as the push server would hand one out.
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class JPushInterface {

    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    private static String registrationId = "";

    /**
     * This is ignored here, while the SDK turns its own debug logging on.
     */
    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context context) {
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        }
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    public static String getUdid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
    }
}
