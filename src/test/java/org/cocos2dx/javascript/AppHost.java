/*
 * A JUnit rule with three phases. before() resets static singleton fields by reflection, start()
 * builds the providers and the activity, and after() closes whatever start() left in controller.
 * Tests then read the results back from ShadowLog. logs() returns the messages under a tag,
 * scripts() returns the messages under the engine bridge's tag, and jsCall() builds the exact
 * script text a test expects to find among them.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.startup.AppInitializer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.bridge.GPStracker;
import org.cocos2dx.javascript.bridge.Infrastructure;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would: the manifest's content providers, then AppActivity from an
 * intent. Each test is a new process for the app's own singletons and androidx.startup's; the
 * activity is closed after the test.
 */
public final class AppHost extends ExternalResource {

    private ActivityController<AppActivity> controller;

    @Override
    protected void before() throws Exception {
        // The fields are looked up by name. Renaming mInstance or sInstance in the app breaks
        // every test here, before any assertion runs.
        clear(Infrastructure.class, "mInstance");
        clear(GPStracker.class, "mInstance");
        // Without this, androidx.startup would keep the components the previous test initialized,
        // and the providers created in start() would not run them again.
        clear(AppInitializer.class, "sInstance");
    }

    @Override
    protected void after() {
        if (controller != null) {
            controller.close();
        }
        // The one-second idle lets delayed main-thread work posted during close run before the
        // next test, such as ProcessLifecycleOwner's delayed stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The null receiver works only because every cleared field is static.
        field.set(null, null);
    }

    public static Intent launchIntent() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public AppActivity start(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // Every provider in the manifest is created before the activity, matching the platform,
        // which starts providers ahead of the first activity.
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // setup() drives create, start, postCreate, resume and visible, so all of AppActivity's
        // forwarding up to onResume has run when this returns.
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        return controller.get();
    }

    public AppActivity start() throws Exception {
        return start(launchIntent());
    }

    public ActivityController<AppActivity> controller() {
        return controller;
    }

    /** The messages logged under a tag, in order. */
    public static List<String> logs(String tag) {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only the message text is kept. Tag, level and throwable are dropped.
            logs.add(item.msg);
        }
        return logs;
    }

    /** The scripts the app handed to the engine, in order. */
    public static List<String> scripts() {
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    /** The script that sendMsgToJs hands to the engine. */
    public static String jsCall(int eventId, String a, String b, String c, String d) {
        // Each argument is wrapped in double quotes without escaping. For example, jsCall(6, "",
        // "", "", "") gives PlatformInterface.jsCall(6,"","","",""); which is the back-key event.
        return "PlatformInterface.jsCall(" + eventId + ",\"" + a + "\",\"" + b + "\",\"" + c + "\",\"" + d + "\");";
    }
}
