// Stand-in for the JPush Android SDK (cn.jpush, cn.jiguang), which Maven Central does not serve;
// there is no push server here.
package cn.jpush.android.api;

public class NotificationMessage {
    // The notification's extras, as JSON text.
    public String notificationExtras;
}
