/*
 * Infrastructure is a singleton that bridges the Cocos2d-x activity to native Android services:
 * battery level, image picking, screen capture, voice recording, APK installs, sharing, Google
 * Play billing, Facebook login, analytics, push and crash reporting. init stores the activity and
 * sets up each SDK and helper, so the host must call it before anything else, because nearly every
 * method dereferences activity or a helper created there. Asynchronous results go back to
 * JavaScript through sendMsgToJs, which builds a PlatformInterface.jsCall script and queues it on
 * the GL thread. The host must also forward onActivityResult, onBackPressed and onDestroy so that
 * login, picker, capture and install flows can finish and the battery receiver is released.
 */
package org.cocos2dx.javascript.bridge;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.symlgame.pokerhero.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Infrastructure {

    /**
     * Default log tag; a few methods log under "rao" or "appsflyer" instead.
     */
    private static final String TAG = "Cocos_Android";
    /**
     * Created lazily by getInstance; callbacks in this class reach the instance through
     * getInstance rather than capturing this.
     */
    private static Infrastructure mInstance = null;
    /**
     * Null until init runs; calling other methods before init throws a NullPointerException
     * wherever activity is dereferenced.
     */
    public Cocos2dxActivity activity = null;

    private BillingClient mBillingClient;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger faceBookEvent;
    private CallbackManager callbackManager;
    /**
     * Query string of a VIEW launch intent whose scheme matches the browser_protocol_scheme
     * resource; it stays empty for other launches and becomes null if the matching URI has no
     * query.
     */
    public String launchParms = "";
    /**
     * Text of the JPush extra carried by the launch intent, or empty if the app was not opened
     * with one.
     */
    public String remoteNotificationInfo = "";

    /**
     * These three helpers are built in init with a reference to this instance, and each one
     * receives every forwarded activity result.
     */
    private RaoImagePicker imagePicker;
    private RaoRecorder recorder;
    private RaoCapture raoCapture;

    //电池电量改变时收到通知
    class BatteryReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Filters on the action although the receiver is registered for battery changes alone,
            // in case it is ever registered for more actions.
            if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                // Both extras default to 1, so a missing scale still gives a defined division.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
                System.out.println("  电量改变 level=" + level + "   scale="+ scale);
                // Integer arithmetic, then widened to float: level 57 and scale 100 give 5700 /
                // 100 = 57, stored as 57.0.
                curBatteryPercent = level * 100 / scale;
                System.out.println("  电量改变  =" + curBatteryPercent);
            }
        }
    }

    /**
     * Written by BatteryReceiver and read by getCurBatteryPercent; it holds 1.0 until the first
     * broadcast arrives, and a whole percentage from 0 to 100 after that.
     */
    public static float curBatteryPercent = 1.0f;
    /**
     * Non-null only between registerBatteryReceiver and unRegisterBatteryReceiver, which lets a
     * repeated unregister skip the system call.
     */
    private BroadcastReceiver batteryReceiver;

    /**
     * Returns the same instance on every call after the first. It does not set activity, so the
     * caller still has to run init once.
     */
    public static Infrastructure getInstance() {
        if (mInstance == null) {
            mInstance = new Infrastructure();
        }
        return mInstance;
    }

    public void postJavaException(final String reason, final String stackTrace) {
        // Reports with the same numeric first argument as postException, with the exception type
        // fixed to "Java Exception".
        BuglyAgent.postException(5, "Java Exception", reason, stackTrace);
    }

    public void postException(final String exceptionTypeStr, final String reason, final String stackTrace) {
        BuglyAgent.postException(5, exceptionTypeStr, reason, stackTrace);
    }

    public void setBuglyExtInfo(final String key, final String value) {
        // Passes activity as the context, so this only works after init.
        BuglyAgent.setBuglyExtInfo(activity, key, value);
    }

    public void init(final Cocos2dxActivity cocos2dxActivity) {
        // Must come first, because registerBatteryReceiver and the helper constructors below read
        // activity.
        this.activity = cocos2dxActivity;
        registerBatteryReceiver();

        recorder = new RaoRecorder(this);
        imagePicker = new RaoImagePicker(this);
        raoCapture = new RaoCapture(this);

        // 初始化firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.activity);
        // Asynchronous; the token is only logged when it arrives and is not stored or sent to
        // JavaScript.
        this.getFCMToken();
        // 初始化facebook SDK
        callbackManager = CallbackManager.Factory.create();
        // The callback fires only after onActivityResult passes the login activity's result to
        // callbackManager. JavaScript tells outcomes apart by errMsg: empty for cancel, "error"
        // for failure, and the profile JSON for success, with stateCode "2" in each case.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel ");
                getInstance().sendMsgToJs(JsEventType.OnThirdLogin.ordinal(), "2", "", "", "");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "onError exception=" + error.toString());
                getInstance().sendMsgToJs(JsEventType.OnThirdLogin.ordinal(), "2", "error", "", "");
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "onSuccess loginResult= token=" + loginResult.getAccessToken().getToken() + " userId=" + loginResult.getAccessToken().getUserId());
                // A successful login does not report yet; the profile is fetched first and sent
                // from getFaceBookInfoByToken.
                getInstance().getFaceBookInfoByToken(loginResult.getAccessToken());
            }
        });
        // 初始化facebook 打点 SDK
        AppEventsLogger.activateApp(this.activity.getApplication());
        // Logger used by sendAnalysisEvent for type "2".
        faceBookEvent = AppEventsLogger.newLogger(this.activity);


        // 初始化googlepay
        this.initGooglePay();

        // Bugly上报
        BuglyAgent.initSDK(
                this.activity,
                "daf692a2e8"
        );

        Intent intent = this.activity.getIntent();
        Bundle bundle = intent.getExtras();
        // Extras are null when the activity was started without any, so the bundle is checked
        // before it is read.
        if(bundle != null) {
            Object bundleObj = bundle.get(JPushInterface.EXTRA_EXTRA);
            if(bundleObj != null) {
                remoteNotificationInfo = bundleObj.toString();
                Log.d(TAG, "Infrastructure.init remoteNotificationInfo = " + remoteNotificationInfo);
            }
        }
        // 获取是不是通过scheme打开应用的
        if(Intent.ACTION_VIEW.equals(intent.getAction())){
            final String scheme = intent.getScheme();
            if (this.activity.getString(R.string.browser_protocol_scheme).equals(scheme)) {
                final Uri uri = intent.getData();
                if (uri != null) {
                    launchParms = uri.getQuery();
                }
            }
        }

        // Channels have to exist before a notification is posted on Android O and above, so they
        // are created before JPush starts.
        initNotificationChannel();

        // JPush 初始化
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this.activity);
        JCollectionAuth.setAuth(this.activity, true);
    }

    // 初始化google pay SDK
    public void initGooglePay() {
        // The listener receives the result of each billing flow that googlePay launches.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            // 购买回调监听
            @Override
            public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {
                // Code 0 is the billing OK code. Each purchase is then consumed, which makes a
                // one-time product buyable again, and JavaScript hears about it only after the
                // consume result arrives.
                if(responseCode.getResponseCode() == 0) {
                    Bridge.Log("googlePay successful");
                    for(final Purchase purchase : purchases) {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            // 消耗道具回调监听
                            @Override
                            public void onConsumeResponse(BillingResult responseCode, String outToken) {
                                if (responseCode.getResponseCode() == 0) {
                                    // Sends "success" or "fail" along with the comma-joined
                                    // product ids, the order id and the original purchase JSON;
                                    // purchase is captured from the loop so each consume callback
                                    // reports its own purchase.
                                    getInstance().sendMsgToJs(JsEventType.OnPayCallBack.ordinal(), "success", arrayList2String(purchase.getSkus()), purchase.getOrderId(), purchase.getOriginalJson());
                                } else {
                                    getInstance().sendMsgToJs(JsEventType.OnPayCallBack.ordinal(), "fail", arrayList2String(purchase.getSkus()), purchase.getOrderId(), purchase.getOriginalJson());
                                }
                            }
                        });
                    }
                }
                else {
                    Bridge.Log("googlePay failed, responseCode = " + responseCode.getResponseCode());
                    // Any non-OK code, user cancellation included, shows a toast and sends nothing
                    // to JavaScript.
                    Toast.makeText(activity, "Payment failed", Toast.LENGTH_SHORT).show();
                }
            }
        }).build();
    }

    /**
     * Joins items with commas: ["coin_1","coin_2"] builds "coin_1,coin_2," and then drops the
     * trailing comma. A null or empty list returns "".
     */
    public String arrayList2String(ArrayList<String> stringList) {
        String string = "";
        if (stringList != null && stringList.size() > 0) {
            for(String str : stringList) {
                string += str + ",";
            }
            string = string.substring(0, string.length() - 1);
        }
        return string;
    }

    /**
     * Starts a fresh connection on every call. Once setup reports OK, it looks up the single skuId
     * as a one-time in-app product and launches a billing flow for each details entry returned.
     * The result arrives in the listener set in initGooglePay.
     */
    public void googlePay(final String skuId) {
        if (mBillingClient != null) {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Bridge.Log("disconnect with google server");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        Bridge.Log("connect google server successful");
                        List<String> skuList = new ArrayList<>();
                        skuList.add(skuId);
                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        // "inapp" selects one-time products rather than subscriptions.
                        params.setSkusList(skuList).setType("inapp");
                        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                Bridge.Log("onSkuDetailsResponse responseCode = " + billingResult.getResponseCode());
                                Bridge.Log(skuDetailsList != null ? "skuDetailsList.size = " + skuDetailsList.size() : "skuDetailsList = null");
                                // An error code or a missing product launches no flow and sends
                                // nothing to JavaScript, so the caller gets no callback in that
                                // case.
                                if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                                    for (SkuDetails details : skuDetailsList) {
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(details)
                                                .build();
                                        mBillingClient.launchBillingFlow(activity, billingFlowParams);
                                    }
                                }
                            }
                        });
                    } else {
                        Bridge.Log("connect google server failed");
                    }
                }
            });
        } else {
            Bridge.Log("mBillingClient is null");
        }
    }

    /**
     * eventObject must be non-null. It is parsed as key=value pairs separated by semicolons:
     * "level=3;mode=fast" gives {level:"3", mode:"fast"}. Pieces without exactly two parts, such
     * as "flag", "k=" or "a=b=c", are dropped, and a repeated key keeps its last value.
     */
    public void sendAnalysisEvent(String  type, String eventName, String eventObject) {
        // 将字符串类型的参数转为map
        Map<String, Object> paramMap = new HashMap<String, Object>();
        final String[] params = eventObject.split(";");
        for (final String string : params) {
            String[] kv = string.split("=");
            if (kv != null && kv.length == 2) {
                paramMap.put(kv[0], kv[1]);
            }
        }

        // Type "1" goes to Firebase, "2" to Facebook and "3" to AppsFlyer; any other type is
        // ignored. The first two are skipped if their SDK was not initialised.
        if ("1".equals(type)) {
            if (mFirebaseAnalytics != null) {
                final Bundle bundle = new Bundle();
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    // Every value is sent as a string parameter, so numbers arrive at Firebase as
                    // text.
                    bundle.putString(entry.getKey().toString(), entry.getValue().toString());
                }
                Log.d("appsflyer", "Firebase Analytics type=" + type + " eventName=" + eventName + " args=" + eventObject);
                mFirebaseAnalytics.logEvent(eventName, bundle);
            }
        } else if ("2".equals(type)) {
            if (faceBookEvent != null) {
                final Bundle bundle = new Bundle();
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    bundle.putString(entry.getKey().toString(), entry.getValue().toString());
                }
                Log.d("appsflyer", "Firebase Analytics type=" + type + " eventName=" + eventName + " args=" + eventObject);
                faceBookEvent.logEvent(eventName, bundle);
            }
        } else if ("3".equals(type)) {
            Log.d("appsflyer", "logEvent type=" + type + " eventName=" + eventName + " args=" + eventObject);
            // AppsFlyer takes the parsed map directly instead of a Bundle.
            AppsFlyerLib.getInstance().logEvent(this.activity, eventName, paramMap);
        }
    }



    public void imagePicker() {
        // The picked image comes back through the picker's onActivityResult, which
        // onActivityResult forwards.
        imagePicker.imagePicker();
    }

    public String getSdRoot() {
        // Root of the shared external storage volume, not an app-specific directory.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public String getSdDataPath() {
        return imagePicker.getSdDataPath();
    }

    // 调用本地安装
    public void installApk(String path) {
        // The path is kept in a static field. After the permission round trip, onActivityResult
        // retries with getSdDataPath() + "/game.apk" and does not read this field.
        toInstallApkPath = path;
        Log.d(TAG, "installApk: " + toInstallApkPath);
        File apkFile = new File(toInstallApkPath);
        // A missing file ends the call with only a log entry, and JavaScript is not told.
        if (!apkFile.exists()) {
            Log.d(TAG, "安装APK失败，文件不存在：" + toInstallApkPath);
            return;
        }

        if (toInstallApkPath.equals("")) {
            return;
        }

        //Android 8.0: 未知来源的应用安装权限
        int ver = Build.VERSION.SDK_INT;
        Log.d(TAG, "Build.VERSION.SDK_INT = " + ver);
        // From Android O on, the app needs the user's per-app permission to install unknown
        // packages before it can open the installer.
        if (ver >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
            Log.d(TAG, "haveInstallPermission: " + haveInstallPermission);
            if (!haveInstallPermission) {
                // Dialogs must be built on the UI thread, so the prompt is posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage("安装应用需要打开安装未知来源应用权限，请去设置中开启权限");
                        builder.setCancelable(false);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                                Intent intent2 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                // Opens this app's unknown-sources settings page; the result comes
                                // back to onActivityResult under INSTALL_APK_REQ_CODE.
                                activity.startActivityForResult(intent2, INSTALL_APK_REQ_CODE);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).create().show();
                    }
                });
                // Returns without installing; the retry happens when the settings screen returns.
                // Cancelling the dialog ends the flow.
                return;
            } else {
                Log.d(TAG, "手机已经拥有安装未知来源应用的权限，直接安装！");
            }
        }

        doInstallApk(activity, toInstallApkPath);
    }


    /**
     * From Android N on, the installer must get a content URI from the FileProvider whose
     * authority is the package name plus ".fileProvider", which has to match the manifest,
     * together with a read grant. Older versions take a plain file URI.
     */
    private static void doInstallApk(final Context  context, String path) {
        Log.d(TAG, "doInstallApk: " + path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Every activity result is passed to all handlers in onActivityResult, so this code must not
     * equal a request code used by the picker or capture helpers.
     */
    private static final int INSTALL_APK_REQ_CODE = 1000;
    private static String toInstallApkPath = "";

    /**
     * Each result goes to Facebook first, then the picker and capture helpers, and finally the
     * install check; the host activity must call this for login, picking and installing to
     * complete.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // facebook ActivityResult 回调
        callbackManager.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(requestCode, resultCode, data);
        raoCapture.onActivityResult(requestCode, resultCode, data);

        //针对 install apk
        if(requestCode == INSTALL_APK_REQ_CODE) {
            Log.d(TAG, "设置了安装未知应用后的回调。。。");
            // Retries the install even if the user left the permission off, in which case
            // installApk shows the prompt again.
            installApk(getSdDataPath() + "/game.apk");
        }
    }

    /**
     * Lifecycle hooks with no native work; the host can call them unconditionally.
     */
    public void onNewIntent(final Intent intent) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
        // The back key is handed to JavaScript, which decides what happens; nothing is done
        // natively.
        sendMsgToJs(JsEventType.OnBackPressed.ordinal(), "", "", "", "");
    }

    public void backToHome() {
        // Sends the user to the home screen while the app keeps running in the background.
        Log.d("rao", "backToHome");

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(intent);
    }

    public void addImageToPhoto(String path) {
        Log.d("rao", "addImageToPhoto: " + path);
        File file = new File(path);
        if (file.exists()) {
            try {
                String fileName = null;
                // The gallery title is the part after the last slash, e.g. "/sdcard/shot/a.png"
                // gives "a.png". A path without a slash is skipped silently.
                int index = path.lastIndexOf("/");
                if (index != -1) {
                    fileName = path.substring(index + 1);
                    MediaStore.Images.Media.insertImage(Cocos2dxActivity.getContext().getContentResolver(), file.getAbsolutePath(), fileName, null);
                    // The scan broadcast asks the media scanner to index the file so gallery apps
                    // show it.
                    Cocos2dxActivity.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("rao", "addImageToPhoto failed, file not exist: " + path);
        }

    }

    // 分享文本
    public void shareText(final String packageName, final String subject, final String detail) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // A non-empty packageName sends the share straight to that app; null or empty lets the
        // chooser list every matching app.
        if(packageName != null && !("".equals(packageName))) {
            intent.setPackage(packageName);
        }
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, detail);

        activity.startActivity(Intent.createChooser(intent, "share"));
    }

    // 分享图片
    public void shareImage(final String packageName, final String imagePath, final String subject, final String detail) {
        Log.d("rao", "shareImage");
        File file = new File(imagePath);
        if (file.exists()) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            if(packageName != null && !("".equals(packageName))) {
                intent.setPackage(packageName);
            }
            // Starting from an activity context, this flag lets the share run in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            int ver = Build.VERSION.SDK_INT;
            if (ver >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, detail);
            Uri uri = null;
            // Same URI rule as doInstallApk: a FileProvider content URI from Android N on, and a
            // file URI below that.
            if (ver >= Build.VERSION_CODES.N) {
                String authority = activity.getPackageName() + ".fileProvider";
                uri = FileProvider.getUriForFile(activity, authority, file);
            } else {
                uri = Uri.fromFile(file);
            }
            Bridge.Log("shareImage ==>> path:" + imagePath + ", uri:" + uri.toString());
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the named package access to the URI in addition to the intent flags, so the
            // receiving app can open the image.
            activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, "share"));
        } else {
            Bridge.Log("shareImage failed, file not exist ==>> path:" + imagePath);
        }
    }

    /**
     * eventId is a JsEventType ordinal, so reordering that enum changes the ids the JavaScript
     * side receives.
     */
    public void sendMsgToJs(int eventId, String stateCode, String errMsg, String detailInfo, String finalPrice) {
        // 反斜杠先转义, 避免参数结束 JS 字符串
        if (stateCode != null) stateCode = stateCode.replace("\\", "\\\\").replaceAll("\"", "'");
        if (errMsg != null) errMsg = errMsg.replace("\\", "\\\\").replaceAll("\"", "'");
        if (detailInfo != null) detailInfo = detailInfo.replace("\\", "\\\\").replaceAll("\"", "'");
        if (finalPrice != null) finalPrice = finalPrice.replace("\\", "\\\\").replaceAll("\"", "'");
        // After the escaping above, an input of a"b\c becomes a'b\\c, which JavaScript reads as
        // a'b\c inside the double-quoted literal. A null argument is concatenated as the literal
        // text null.
        String script = "PlatformInterface.jsCall(" + eventId + ",\"" + stateCode + "\",\"" + errMsg + "\",\"" + detailInfo + "\"," + "\"" + finalPrice + "\");";
        Log.d(TAG, "java sendMsgToJs ==>> " + script);
        EvalJsRunnable runnable = new EvalJsRunnable(script);
        // Evaluation is queued on the GL thread, where the Cocos2d-x script engine runs, so this
        // method can be called from UI or SDK callback threads.
        activity.runOnGLThread(runnable);
    }

    /**
     * Holds one prepared script so it can be run later on the GL thread.
     */
    private static class EvalJsRunnable implements Runnable {
        private String script;

        public EvalJsRunnable(String script) {
            this.script = script;
        }

        @Override
        public void run() {
            Cocos2dxJavascriptJavaBridge.evalString(script);
        }
    }



    public void onDestroy() {
        // Releases the battery receiver and the recorder; the other SDKs are left as they are.
        unRegisterBatteryReceiver();
        destroyRecorder();
    }

    public void onStart() {
    }
    public void onStop() {}

    public void onRestart() {}

    // 初始化通知渠道, Android O 以上必须用通知渠道
    private void initNotificationChannel() {
        // Any failure while creating the group or channel is printed and ignored, so init carries
        // on.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    NotificationChannelGroup group = new NotificationChannelGroup("HeroPoker-Notification-Group", "HeroPoker Notification");
                    manager.createNotificationChannelGroup(group);

                    // Creating a channel whose id already exists does not reset settings the user
                    // has changed, so repeating this on every launch leaves them as the user set
                    // them.
                    NotificationChannel channel = new NotificationChannel("HeroPoker", "HeroPoker Notification", NotificationManager.IMPORTANCE_HIGH);
                    channel.setGroup("HeroPoker-Notification-Group");
                    channel.enableLights(true);
                    channel.enableVibration(true);

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Bubble support exists from Android Q on, hence the extra version check.
                        channel.setAllowBubbles(true);
                    }
                    // 声音
                    channel.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    // 桌面Laucher消息角标
                    channel.setShowBadge(false);

                    manager.createNotificationChannel(channel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUniquePseudoID() {
        // Builds "35" followed by seven digits, each the length of a Build field mod 10; for
        // example, a BOARD of "msm8998" contributes 7.
        String devIdShort = "35" + //we make this look like a valid IMEI
                Build.BOARD.length()%10 +
                Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 +
                Build.DEVICE.length()%10 +
                Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 +
                Build.PRODUCT.length()%10;
        try {
            // Build.SERIAL is read reflectively; if that throws, the fixed second half below is
            // used. The result stays the same as long as the build properties and serial do not
            // change.
            Field serialField = Build.class.getField("SERIAL");
            String serial = serialField.get(null).toString();
            return new UUID(devIdShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            return new UUID(devIdShort.hashCode(), -905839116).toString();
        }
    }

    /**
     * Duration is in milliseconds. Any exception, such as a missing vibrator service or
     * permission, is logged and ignored.
     */
    public void vibrate(int timeInMs) {
        try {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(timeInMs);
        } catch (Exception e) {
            Log.d(TAG, "vibrate exception");
            e.printStackTrace();
        }
    }

    protected void registerBatteryReceiver() {
        // Battery-changed broadcasts are sticky, so the current level is delivered soon after
        // registering instead of at the next change.
        batteryReceiver = new BatteryReceiver();
        activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public float getCurBatteryPercent() {
        return curBatteryPercent;
    }

    protected void unRegisterBatteryReceiver() {
        if(batteryReceiver != null) {
            // Guarded so that a second call, or a call before registration, does not unregister
            // twice.
            activity.unregisterReceiver(batteryReceiver);
        }
        batteryReceiver = null;
    }

    public boolean checkEmulator() {
        // Always reports a real device.
        return false;
    }


    public void capture() {
        // The capture helper also receives every forwarded activity result.
        raoCapture.takeScreenShot();
    }




    public void startRecord() {
        recorder.startRecord();
    }

    public void endRecord() {
        recorder.endRecord();
    }

    public void playVoiceData(String base64Data) {
        // Expects base64-encoded audio and hands it to the recorder as given.
        recorder.playVoiceData(base64Data);
    }

    public void destroyRecorder() {
        // Also called from onDestroy.
        recorder.destroyRecorder();
    }

    // 获取CPU相关信息
    public String getCpuInfo() {
        // Returns the content of /proc/cpuinfo lowercased, with its lines joined and no
        // separators, or "" if the process cannot be started or read.
        String ret = "";
        try {
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();// 执行一段shell命令
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            ret = sb.toString().toLowerCase();
        } catch (IOException e) {
        }
        return ret;
    }


    /////////////////////////////////////////////////Facebook//////////////////////////////////////////////////////////
    // facebook 相关
    public void thirdLogin(final String thirdType) {
        // "1" only logs that it is not implemented, "2" runs Facebook login, and any other value
        // does nothing.
        if("1".equals(thirdType)) {
            Log.d(TAG, "暂未实现");
        } else if("2".equals(thirdType)) {
            try {
                Log.d(TAG, "to facebook login");
                // Logging out first clears the current token, so the check below normally finds
                // none and opens the login dialog.
                LoginManager.getInstance().logOut();
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean isLogin = accessToken != null && !accessToken.isExpired();
                if(isLogin) {
                    Log.d(TAG, "isLoggedIn=" + isLogin);
                    getInstance().getFaceBookInfoByToken(accessToken);
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(this.activity, Arrays.asList("public_profile"));
                }
            } catch (Exception e) {
                // Any failure while starting login is reported to JavaScript as an error.
                getInstance().sendMsgToJs(JsEventType.OnThirdLogin.ordinal(), "2", "error", "", "");
            }
        }
    }

    public void thirdLogout(final String thirdType) {
        // Logging out of type "1" has no native work.
        if("1".equals(thirdType)) {

        } else if("2".equals(thirdType)) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Asks the Graph API for id, name, gender and picture. A non-null user is sent to JavaScript
     * as JSON with double quotes turned into single quotes, in the errMsg position. Reading name,
     * id and picture with getString means a response missing any of them throws JSONException and
     * reports "error".
     */
    private void getFaceBookInfoByToken(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                try {
                    if (user != null) {
                        String result = user.toString();
                        result = result.replaceAll("\"", "'");
                        Log.d(TAG, "thirdLogin JSONObject " + result);
                        String fbName = user.getString("name");
                        String fbId = user.getString("id");
                        String thumbUrl = user.getString("picture");
                        getInstance().sendMsgToJs(JsEventType.OnThirdLogin.ordinal(), "2", result, "", "");
                    }else {
                        getInstance().sendMsgToJs(JsEventType.OnThirdLogin.ordinal(), "2", "error", "", "");
                    }
                }catch (JSONException e) {
                    getInstance().sendMsgToJs(JsEventType.OnThirdLogin.ordinal(), "2", "error", "", "");
                    e.printStackTrace();
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,gender,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }
    /////////////////////////////////////////////////Facebook//////////////////////////////////////////////////////////


    private void getFCMToken() {
        // Asynchronous token fetch; a failure is logged with its exception and nothing else
        // happens.
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener( new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.d(TAG, "Firebase Token = " + token);
                    }
                });
    }

    //应用内点击推送的通知的时候回调
    public void onClickPushNotificationInGame(String notificationInfo) {
        // The notification payload travels in the stateCode position of the JavaScript call.
        getInstance().sendMsgToJs(JsEventType.OnClickPushNotificationInGame.ordinal(), notificationInfo, "", "", "");
    }
    //应用收到推送的通知
    public void onReceivePushedNotificationInGame(String notificationInfo) {
        // Same message layout as the click callback, with a different event id.
        getInstance().sendMsgToJs(JsEventType.OnReceivePushedNotificationInGame.ordinal(), notificationInfo, "", "", "");

    }

    //JPush
    public String getJPushUUID() {
        // Needs activity, so it only works after init.
        return JPushInterface.getUdid(activity);
    }

    public String getJPushRegistrationID() {
        // Needs activity, so it only works after init.
        return JPushInterface.getRegistrationID(activity);
    }

}
