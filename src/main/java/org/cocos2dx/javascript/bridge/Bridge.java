/*
 * Static entry points for the game's JavaScript side. Nearly every method forwards to the
 * Infrastructure singleton or the GPStracker singleton and returns its result unchanged, so the
 * behaviour lives in those classes. Log is the exception: it also calls back into JavaScript by
 * queuing PlatformInterface.onPlatformLog on the GL thread. getDebugTag answers on its own from
 * the file system. The launch parameter and remote notification getters read plain string fields,
 * which the matching clear methods reset to an empty string.
 */
package org.cocos2dx.javascript.bridge;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Bridge {

    public static String getSdRoot() {
        return Infrastructure.getInstance().getSdRoot();
    }

    /**
     * Backslashes are replaced first so that the backslashes added later for line breaks are not
     * doubled again. For example, the text say "hi" followed by a line break becomes say 'hi'\n,
     * ending in a literal backslash and n. The same escaped text also goes to logcat.
     */
    public static void Log(String srcStr) {
        // Double quotes become single quotes, and backslashes and line breaks are escaped, because
        // the text is pasted inside a double-quoted JavaScript string literal below; a raw quote or
        // line break would end the literal early.
        final String logStr = srcStr.replace("\\", "\\\\").replace("\"", "'").replace("\n", "\\n").replace("\r", "\\r");
        Log.d("Cocos_Android", logStr);
        // Evaluation is deferred to the GL thread, so the JavaScript callback runs after Log has
        // returned. The activity field of the Infrastructure singleton must already be set.
        Infrastructure.getInstance().activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String evalStr = "PlatformInterface.onPlatformLog(\"" + logStr + "\");";
                Cocos2dxJavascriptJavaBridge.evalString(evalStr);
            }
        });
    }

    public static String getSdDataPath() {
        return Infrastructure.getInstance().getSdDataPath();
    }

    public static void installApk(String apkPath) {
        Infrastructure.getInstance().installApk(apkPath);
    }

    public static void destroyRecorder() {
        Infrastructure.getInstance().destroyRecorder();
    }

    public static void playVoiceData(String base64Data) {
        Infrastructure.getInstance().playVoiceData(base64Data);
    }

    public static void startRecord() {
        Infrastructure.getInstance().startRecord();
    }

    public static void endRecord() {
        Infrastructure.getInstance().endRecord();
    }

    public static void addImageToPhoto(String path) {
        Infrastructure.getInstance().addImageToPhoto(path);
    }

    /**
     * The argument order differs from the Infrastructure call: platformName moves from last to
     * first, so the JavaScript caller passes it last.
     */
    public static void shareImage(String path, String title, String descriptionText, String platformName) {
        Infrastructure.getInstance().shareImage(platformName, path, title, descriptionText);
    }

    public static void shareText(String title, String content, String platformName) {
        Infrastructure.getInstance().shareText(platformName, title, content);
    }

    public static void sendAnalysisEvent(String type, String eventName, String eventObject) {
        Infrastructure.getInstance().sendAnalysisEvent(type, eventName, eventObject);
    }

    public static void googlePay(String data) {
        Infrastructure.getInstance().googlePay(data);
    }

    public static String getJPushRegistrationID() {
        return Infrastructure.getInstance().getJPushRegistrationID();
    }

    public static String getJPushUUID() {
        return Infrastructure.getInstance().getJPushUUID();
    }

    /**
     * Returns whatever was last stored, including an empty string after clearLaunchParms. Reading
     * and then clearing makes the value a one-shot handoff.
     */
    public static String getLaunchParms() {
        return Infrastructure.getInstance().launchParms;
    }

    public static void clearLaunchParms() {
        Infrastructure.getInstance().launchParms = "";
    }

    /**
     * Follows the same read-then-clear pattern as the launch parameters, backed by the
     * remoteNotificationInfo field.
     */
    public static String getRemoteNotificationInfo() {
        return Infrastructure.getInstance().remoteNotificationInfo;
    }

    public static void clearRemoteNotificationInfo() {
        Infrastructure.getInstance().remoteNotificationInfo = "";
    }

    public static void vibrate(int ms) {
        Infrastructure.getInstance().vibrate(ms);
    }

    public static float getCurBatteryPercent() {
        return Infrastructure.getInstance().getCurBatteryPercent();
    }

    public static String getCpuInfo() {
        return Infrastructure.getInstance().getCpuInfo();
    }

    public static String getUniquePseudoID() {
        return Infrastructure.getInstance().getUniquePseudoID();
    }

    public static boolean checkEmulator() {
        return Infrastructure.getInstance().checkEmulator();
    }

    public static void setBuglyExtInfo(String key, String value) {
        Infrastructure.getInstance().setBuglyExtInfo(key, value);
    }

    public static void postException(String relativeUrl, String postparamString, String responseString) {
        Infrastructure.getInstance().postException(relativeUrl, postparamString, responseString);
    }

    public static void thirdLogin(String type) {
        Infrastructure.getInstance().thirdLogin(type);
    }

    public static void thirdLogout(String type) {
        Infrastructure.getInstance().thirdLogout(type);
    }

    /**
     * True when anything named debugTag, file or directory, exists at the root of external
     * storage. Its contents are never read.
     */
    public static boolean getDebugTag() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/debugTag";
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public static void capture() {
        Infrastructure.getInstance().capture();
    }

    public static void backToHome() {
        Infrastructure.getInstance().backToHome();
    }

    public static void imagePicker() {
        Infrastructure.getInstance().imagePicker();
    }

    /**
     * The four location methods go to GPStracker instead. requestGPSData answers later through
     * PlatformInterface.onGetGpsData, not by a return value.
     */
    public static void requestGPSData() {
        GPStracker.getInstance().requestGPSData();
    }

    public static void openGpsSetting() {
        GPStracker.getInstance().openGpsSetting();
    }

    public static boolean isGpsOpen() {
        return GPStracker.getInstance().isGpsOpen();
    }

    public static boolean hasLocationPermission() {
        return GPStracker.getInstance().hasLocationPermission();
    }

}
