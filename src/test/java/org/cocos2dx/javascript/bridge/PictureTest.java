/*
 * Tests the two image flows. A pick starts the PictureSelector library with request code 21, reads
 * the chosen file and sends it to the script as Base64. A capture starts the platform's
 * screen-capture consent with request code 22 and passes a granted answer to MediaProjection.
 */
package org.cocos2dx.javascript.bridge;

import static org.cocos2dx.javascript.AppHost.jsCall;
import static org.cocos2dx.javascript.AppHost.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.util.Base64;

import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppHost;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    @Rule
    public final AppHost app = new AppHost();

    @Test
    public void imagePickWithoutPermissionsAsksForThem() throws Exception {
        AppActivity activity = app.start();
        // Without storage and camera, the picker itself is not started: the only for-result intent
        // is the system permission dialog, and nothing follows it.
        Bridge.imagePicker();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void pickedImageGoesToTheScriptInBase64() throws Exception {
        AppActivity activity = app.start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Bridge.imagePicker();
        ShadowActivity.IntentForResult selector = shadowOf(activity).getNextStartedActivityForResult();
        // The selector is asked for a 200 by 200 crop at a 1:1 ratio.
        assertEquals(21, selector.requestCode);
        assertEquals(200, selector.intent.getIntExtra("cropWidth", 0));
        assertEquals(200, selector.intent.getIntExtra("cropHeight", 0));
        assertEquals(1, selector.intent.getIntExtra("ratioWidth", 0));
        assertEquals(1, selector.intent.getIntExtra("ratioHeight", 0));

        // The answer names a file that does not exist yet, and the first result must send no
        // script.
        File picture = new File(activity.getExternalFilesDir(""), "000000.jpg");
        Intent answer = new Intent().putExtra(PictureSelector.PICTURE_RESULT, new PictureBean(picture.getPath(), null, true));
        shadowOf(activity).receiveResult(selector.intent, Activity.RESULT_OK, answer);
        assertTrue(scripts().isEmpty());

        byte[] bytes = {9, 8, 7};
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        // Once the file has bytes, the same answer sends exactly one jsCall. It carries event id
        // 0, the event name, the unwrapped Base64 of the bytes, the absolute path and an empty
        // fourth argument.
        shadowOf(activity).receiveResult(selector.intent, Activity.RESULT_OK, answer);
        assertEquals(Arrays.asList(jsCall(JsEventType.OnImagePick.ordinal(), "OnImagePick",
                Base64.encodeToString(bytes, Base64.NO_WRAP), picture.getAbsolutePath(), "")), scripts());
    }

    @Test
    public void captureAsksForConsentAndAGivenOneReachesTheProjection() throws Exception {
        AppActivity activity = app.start();
        Bridge.capture();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(22, consent.requestCode);
        // filterEquals ignores extras, so this checks that the action and the target match the
        // platform's capture intent.
        assertTrue(activity.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().filterEquals(consent.intent));
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null); // declined: nothing to mirror
        // The consent hands back a projection token; this host has no projection service behind it,
        // so MediaProjection refuses to mirror the screen and no frame is read.
        Bundle token = new Bundle();
        token.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        IllegalStateException stop = assertThrows(IllegalStateException.class,
                () -> shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtras(token)));
        // The first frame belongs to MediaProjection, which places the failure in the platform
        // class rather than in the app's handling of the result.
        assertEquals(MediaProjection.class.getName(), stop.getStackTrace()[0].getClassName());
    }
}
