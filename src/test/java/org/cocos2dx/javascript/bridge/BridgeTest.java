/*
 * Drives Bridge's static methods against a started AppActivity and reads their effects from
 * Robolectric shadows: permission requests, started intents, content-resolver inserts, broadcasts,
 * dialogs and the scripts AppHost reads back from the log. The AppHost rule resets the singletons
 * before each test, so no test sees another's state. file() writes a real small JPEG for calls
 * that check a file exists. A path under the external files dir that was never written stands for
 * a missing file.
 */
package org.cocos2dx.javascript.bridge;

import static org.cocos2dx.javascript.AppHost.jsCall;
import static org.cocos2dx.javascript.AppHost.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.MyApplication;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Rule
    public final AppHost app = new AppHost();

    /**
     * Writes a 2x2 JPEG at quality 90. The name decides how the code under test treats the file,
     * for example update.apk, but the bytes are always an image.
     */
    private static File file(Context context, String name) throws Exception {
        File file = new File(context.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void logReachesTheScriptWithQuotesTurnedToApostrophes() throws Exception {
        app.start();
        Bridge.Log("say \"hi\"");
        // The inner double quotes come out as apostrophes, so the message stays one double-quoted
        // JS string literal.
        assertTrue(scripts().contains("PlatformInterface.onPlatformLog(\"say 'hi'\");"));
    }

    @Test
    public void dataPathNeedsTheStoragePermissionAndDebugTagNeedsItsFile() throws Exception {
        AppActivity activity = app.start();
        // Without READ_EXTERNAL_STORAGE the path is null, and the call also asks for that
        // permission.
        assertNull(Bridge.getSdDataPath());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), Bridge.getSdDataPath());
        File root = Environment.getExternalStorageDirectory();
        assertEquals(root.getAbsolutePath(), Bridge.getSdRoot());
        // getDebugTag turns true only once a file named debugTag exists at the storage root, so
        // the root is created first.
        assertFalse(Bridge.getDebugTag());
        root.mkdirs();
        assertTrue(new File(root, "debugTag").createNewFile());
        assertTrue(Bridge.getDebugTag());
    }

    @Test
    public void launchParametersComeOnlyFromTheAppsOwnScheme() throws Exception {
        // start() runs twice in this test. A URI with another scheme yields an empty string, and
        // the game scheme yields its raw query string.
        app.start(new Intent(Intent.ACTION_VIEW, Uri.parse("other://open?room=1")));
        assertEquals("", Bridge.getLaunchParms());
        app.start(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?room=12&seat=3")));
        assertEquals("room=12&seat=3", Bridge.getLaunchParms());
        Bridge.clearLaunchParms();
        assertEquals("", Bridge.getLaunchParms());
    }

    @Test
    public void notificationInfoComesFromTheLaunchIntent() throws Exception {
        // The JSON is returned exactly as it sat in JPush's extra on the launch intent, and
        // clearing leaves an empty string rather than null.
        app.start(AppHost.launchIntent().putExtra(JPushInterface.EXTRA_EXTRA, "{\"msgId\":\"7\"}"));
        assertEquals("{\"msgId\":\"7\"}", Bridge.getRemoteNotificationInfo());
        Bridge.clearRemoteNotificationInfo();
        assertEquals("", Bridge.getRemoteNotificationInfo());
    }

    @Test
    public void deviceCalls() throws Exception {
        AppActivity activity = app.start();
        Bridge.vibrate(200);
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The broadcast reaches the app's receiver only after the main looper runs. Level 45 of
        // scale 50 gives 45 / 50 * 100 = 90 percent.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        ShadowLooper.idleMainLooper();
        assertEquals(90f, Bridge.getCurBatteryPercent(), 0f);
        String id = Bridge.getUniquePseudoID();
        // Parsing the id as a UUID and printing it back proves it is a canonical UUID string. The
        // second call shows the id stays the same within the process.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, Bridge.getUniquePseudoID());
        assertEquals("", Bridge.getCpuInfo()); // this host has no /system/bin/cat
        assertFalse(Bridge.checkEmulator());
        // backToHome starts the home screen with MAIN and HOME rather than finishing the activity.
        Bridge.backToHome();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageGoesToTheGalleryAndTheMediaScanner() throws Exception {
        AppActivity activity = app.start();
        Bridge.addImageToPhoto(new File(activity.getExternalFilesDir(null), "missing.jpg").getAbsolutePath());
        // A path that does not exist adds no MediaStore row.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        File image = file(activity, "shot.jpg");
        Bridge.addImageToPhoto(image.getAbsolutePath());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        // The scan broadcast carries the file URI of the new image, so the media scanner can index
        // it.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(image), scan.getData());
    }

    @Test
    public void shareTextAndImageGoThroughTheChooser() throws Exception {
        AppActivity activity = app.start();
        Bridge.shareText("Title", "Body", "com.example.chat");
        // Shares are started through a chooser, and the real send intent travels as the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.example.chat", send.getPackage());
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
        Bridge.shareText("Title", "Body", "");
        // An empty package name leaves the send intent without a target package, so the user picks
        // the app.
        assertNull(((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        Bridge.shareImage(new File(activity.getExternalFilesDir(null), "missing.jpg").getAbsolutePath(), "T", "D", "");
        // A missing image starts nothing at all, not even the chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Bridge.shareImage(file(activity, "shot.jpg").getAbsolutePath(), "T", "D", "");
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI under the app's fileProvider authority, not as a
        // file path.
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName() + ".fileProvider", stream.getAuthority());
    }

    @Test
    public void apkInstallWithAndWithoutTheInstallPermission() throws Exception {
        AppActivity activity = app.start();
        Bridge.installApk(new File(activity.getExternalFilesDir(null), "missing.apk").getAbsolutePath());
        // A missing apk starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Bridge.installApk(file(activity, "update.apk").getAbsolutePath());
        // The shadow package manager starts without the install permission, so a dialog asks
        // first, and its positive button opens the unknown-sources settings for a result.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // Back from the settings with the permission: the result retries getSdDataPath()/game.apk.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File apk = file(activity, "game.apk");
        // The storage grant and the game.apk file are put in place before the result arrives,
        // because the retry builds its path from getSdDataPath.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(activity.getPackageName() + ".fileProvider", install.getData().getAuthority());
        // Only the file name is checked, since the content URI maps the directory to the
        // provider's own path segment.
        assertTrue(install.getData().getPath().endsWith(apk.getName()));
    }

    @Test
    public void backKeyGoesToTheScriptAndTheActivityStays() throws Exception {
        AppActivity activity = app.start();
        activity.onBackPressed();
        // OnBackPressed has ordinal 6, and no arguments are passed. The activity stays open
        // because the script decides what back does.
        assertTrue(scripts().contains(jsCall(JsEventType.OnBackPressed.ordinal(), "", "", "", "")));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void foregroundWhileStartedAndNotAfterStop() throws Exception {
        app.start();
        assertTrue(MyApplication.isForeground);
        app.controller().pause().stop();
        // ProcessLifecycleOwner delays its stop event, so without this idle isForeground would
        // still read true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(MyApplication.isForeground);
    }

    @Test
    public void destroyUnregistersTheBatteryReceiver() throws Exception {
        AppActivity activity = app.start();
        // Exactly one battery receiver is registered on start, and destroy removes it. A receiver
        // left after destroy would show up in this count.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
        app.controller().pause().stop().destroy();
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
    }
}
