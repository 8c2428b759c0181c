/*
 * Routes JPush notification callbacks by MyApplication.isForeground. While the app is started, the
 * notification extras go straight to Infrastructure, which passes the arrival or the tap to the
 * script. Otherwise an arrival is dropped, and a tap relaunches the app with the extras on its
 * launch intent, where Bridge.getRemoteNotificationInfo reads them later.
 */
package org.cocos2dx.javascript.bridge;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import org.cocos2dx.javascript.MyApplication;

/** JPush notifications: in the game while it is in the foreground, else through the launch intent. */
public class PushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        if (MyApplication.isForeground) {
            Infrastructure.getInstance().onReceivePushedNotificationInGame(message.notificationExtras);
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        if (MyApplication.isForeground) {
            Infrastructure.getInstance().onClickPushNotificationInGame(message.notificationExtras);
        } else {
            // NEW_TASK is added because the receiver's context is not an activity. The extras go
            // under JPush's EXTRA_EXTRA key, the key the launch path reads back.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(JPushInterface.EXTRA_EXTRA, message.notificationExtras);
            context.startActivity(intent);
        }
    }
}
