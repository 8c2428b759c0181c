/*
 * Checks that Robolectric boots the manifest's Application class, and that starting AppActivity
 * wires it into both the engine's context and the Infrastructure singleton.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import org.cocos2dx.javascript.bridge.Infrastructure;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppHost app = new AppHost();

    @Test
    public void appActivityStartsFromTheManifestAndRunsInit() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        AppActivity activity = app.start();
        assertSame(activity, Cocos2dxActivity.getContext());
        assertSame(activity, Infrastructure.getInstance().activity);
        // A channel with this id exists only if startup registered it, since the test itself
        // creates none.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("HeroPoker"));
    }
}
