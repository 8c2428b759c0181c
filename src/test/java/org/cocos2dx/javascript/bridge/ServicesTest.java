/*
 * Checks that Bridge hands payments, Facebook login, analytics, crash reports and push
 * notifications to the right SDK. Three shadows stand in for the entry points of Firebase
 * Analytics, an internal AppsFlyer class and Bugly's postException, and each appends one line to
 * the shared calls list. Tests clear that list after start(), so calls made during startup do not
 * count. Other SDKs are checked through what they log or through the scripts AppHost reads back.
 */
package org.cocos2dx.javascript.bridge;

import static org.cocos2dx.javascript.AppHost.jsCall;
import static org.cocos2dx.javascript.AppHost.logs;
import static org.cocos2dx.javascript.AppHost.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.bugly.crashreport.CrashReport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppHost;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ServicesTest.FirebaseAnalyticsSpy.class, ServicesTest.AppsFlyerSpy.class, ServicesTest.CrashReportSpy.class})
public class ServicesTest {

    /** What the real SDKs were handed, one entry a call. */
    static final List<String> calls = new ArrayList<>();

    @Implements(FirebaseAnalytics.class)
    public static class FirebaseAnalyticsSpy {
        @Implementation
        public void logEvent(String name, Bundle params) {
            // The line records k1, k2 and the bundle size, so a parameter added or dropped changes
            // the recorded count.
            calls.add("firebase " + name + " " + params.getString("k1") + " " + params.getString("k2") + " " + params.size());
        }
    }

    // The class is matched by name because it is internal to the AppsFlyer SDK.
    @Implements(className = "com.appsflyer.internal.AFa1eSDK")
    public static class AppsFlyerSpy {
        @Implementation
        public void logEvent(Context context, String name, Map<String, Object> values) {
            calls.add("appsflyer " + name + " " + values.get("k1") + " " + values.get("k2") + " " + values.size());
        }
    }

    @Implements(CrashReport.class)
    public static class CrashReportSpy {
        @Implementation
        public static void postException(int category, String type, String reason, String stack, Map<String, String> extra) {
            calls.add("bugly " + category + " " + type + " " + reason + " " + stack);
        }
    }

    @Rule
    public final AppHost app = new AppHost();

    // Throws if no script has been logged yet.
    private static String lastScript() {
        List<String> scripts = scripts();
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void unpaidPurchaseFailsAndPaidOneIsConsumedAndSent() throws Exception {
        app.start();
        // Without grantNextPurchase the purchase does not complete. The script still gets the
        // product lookup log, and the user gets a toast, but no jsCall is made.
        Bridge.googlePay("gem_100");
        assertTrue(scripts().contains("PlatformInterface.onPlatformLog(\"skuDetailsList.size = 1\");"));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertFalse(scripts().stream().anyMatch(s -> s.startsWith("PlatformInterface.jsCall(")));

        BillingClient.grantNextPurchase();
        Bridge.googlePay("gem_100");
        String paid = lastScript();
        // A success carries the product id and an order id beginning with GPA. The purchase JSON
        // inside uses apostrophes for quotes.
        assertTrue(paid, paid.startsWith("PlatformInterface.jsCall(" + JsEventType.OnPayCallBack.ordinal() + ",\"success\",\"gem_100\",\"GPA."));
        assertTrue(paid, paid.contains("'productIds':['gem_100']"));
    }

    @Test
    public void facebookSignInCancelledSignedInAndSignedOut() throws Exception {
        AppActivity activity = app.start();
        Bridge.thirdLogin("1");
        // Login type 1 starts no sign-in activity for result, while type 2 goes through Facebook's
        // LoginManager.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Bridge.thirdLogin("2");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // A cancelled sign-in reports only the type, with empty fields.
        assertEquals(jsCall(JsEventType.OnThirdLogin.ordinal(), "2", "", "", ""), lastScript());

        Bridge.thirdLogin("2");
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token").putExtra(LoginManager.EXTRA_USER_ID, "42"));
        // After an OK result the script gets type 2 with "error", yet the access token has been
        // set, and thirdLogout clears it.
        assertEquals(jsCall(JsEventType.OnThirdLogin.ordinal(), "2", "error", "", ""), lastScript());
        assertNotNull(AccessToken.getCurrentAccessToken());
        Bridge.thirdLogout("2");
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void analyticsGoToTheSdkOfTheirType() throws Exception {
        app.start();
        calls.clear();
        // Params are split on ';' and then on '='. The piece without '=' is dropped, which leaves
        // the 2 entries counted by the spies.
        Bridge.sendAnalysisEvent("1", "level_up", "k1=v1;k2=v2;bad");
        Bridge.sendAnalysisEvent("2", "level_up", "k1=v1;k2=v2;bad");
        Bridge.sendAnalysisEvent("3", "level_up", "k1=v1;k2=v2;bad");
        Bridge.sendAnalysisEvent("4", "level_up", "k1=v1;k2=v2;bad");
        // Type 1 reaches Firebase and type 2 reaches AppsFlyer. Types 3 and 4 reach neither spy,
        // and Facebook's event is checked through AppEventsLogger's log.
        assertEquals(List.of("firebase level_up v1 v2 2", "appsflyer level_up v1 v2 2"), calls);
        List<String> facebook = logs("AppEventsLogger");
        String event = facebook.get(facebook.size() - 1);
        assertTrue(event, event.startsWith("logEvent level_up ") && event.contains(" k1=v1") && event.contains(" k2=v2") && !event.contains("bad"));
        assertEquals(3, logs("appsflyer").size());
    }

    @Test
    public void crashReportsGoToBugly() throws Exception {
        AppActivity activity = app.start();
        calls.clear();
        Bridge.setBuglyExtInfo("room", "12");
        // setBuglyExtInfo goes to the real CrashReport.putUserData, since only postException is
        // shadowed.
        assertEquals("12", CrashReport.getUserData(activity, "room"));
        Bridge.postException("TypeError", "x is undefined", "at main.js:1");
        // Script exceptions are posted with category 5, and the name, message and stack pass
        // through unchanged.
        assertEquals(List.of("bugly 5 TypeError x is undefined at main.js:1"), calls);
    }

    @Test
    public void pushIdsAndInGameNotifications() throws Exception {
        AppActivity activity = app.start();
        assertNotEquals("", Bridge.getJPushRegistrationID());
        assertNotEquals("", Bridge.getJPushUUID());

        // The broadcast reaches PushMessageReceiver while the app is in the foreground. The script
        // receives the extras with the double quotes turned into apostrophes.
        activity.sendBroadcast(new Intent(JPushMessageReceiver.ACTION_NOTIFICATION_RECEIVED)
                .setPackage(activity.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":1}"));
        ShadowLooper.idleMainLooper();
        assertEquals(jsCall(JsEventType.OnReceivePushedNotificationInGame.ordinal(), "{'id':1}", "", "", ""), lastScript());
        Intent opened = new Intent(JPushMessageReceiver.ACTION_NOTIFICATION_OPENED)
                .setPackage(activity.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":2}");
        activity.sendBroadcast(opened);
        ShadowLooper.idleMainLooper();
        assertEquals(jsCall(JsEventType.OnClickPushNotificationInGame.ordinal(), "{'id':2}", "", "", ""), lastScript());

        // After the stop and the idle past ProcessLifecycleOwner's delay, isForeground is false.
        // The same tap then relaunches the app with the raw extras instead of calling the script.
        app.controller().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.sendBroadcast(opened);
        ShadowLooper.idleMainLooper();
        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AppHost.launchIntent().getComponent(), launch.getComponent());
        assertEquals("{\"id\":2}", launch.getStringExtra(JPushInterface.EXTRA_EXTRA));
    }

    @Test
    public void firebaseMessagesAndTokensAreLogged() throws Exception {
        app.start();
        // The token fetch finishes off the main thread, so this polls up to 100 times at 100 ms,
        // about 10 seconds, for the failure log this host produces.
        for (int i = 0; i < 100 && !logs("Cocos_Android").contains("Fetching FCM registration token failed"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(logs("Cocos_Android").contains("Fetching FCM registration token failed"));

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle message = new Bundle();
        message.putString("from", "sender1");
        message.putString("score", "7");
        // gcm.n.e set to 1 marks the bundle as carrying a notification, so getNotification()
        // returns the title and body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Title");
        message.putString("gcm.n.body", "Body");
        service.onMessageReceived(new RemoteMessage(message));
        service.onNewToken("token1");
        // The data payload holds only score, because from and the gcm keys are not part of the
        // message data.
        assertTrue(logs("Cocos_Android").containsAll(List.of("From: sender1", "Message data payload: {score=7}",
                "Receive Notification   title=Title,   messageBody=Body", "Refreshed token: token1")));
    }
}
