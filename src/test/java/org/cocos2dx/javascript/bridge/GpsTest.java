/*
 * Follows the location flow from Bridge.requestGPSData, through AppActivity's permission callback,
 * to GPStracker and the onGetGpsData script. Tests seed the shadow LocationManager with provider
 * states and fixes, answer the permission request by calling onRequestPermissionsResult directly
 * with the recorded request code, and check the logged scripts. Polled shadows LocationManager so
 * that a request that waits by calling getLastKnownLocation over and over fails instead of
 * spinning.
 */
package org.cocos2dx.javascript.bridge;

import static org.cocos2dx.javascript.AppHost.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppHost;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    /**
     * Coarse comes before fine, and the granted test compares the lists in order against what the
     * app requested.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Rule
    public final AppHost app = new AppHost();

    // Fails a request that keeps polling for a fix instead of waiting for one.
    @Implements(LocationManager.class)
    public static class Polled extends ShadowLocationManager {
        /**
         * The counter lives on the shadow instance and only grows during a test.
         */
        private int lookups;

        @Implementation
        @Override
        protected Location getLastKnownLocation(String provider) {
            // After 1000 lookups the request is treated as a busy loop, which would otherwise
            // hang, since no fix arrives by polling here.
            if (++lookups > 1000) {
                throw new AssertionError("still polling for a fix");
            }
            return super.getLastKnownLocation(provider);
        }
    }

    private static Location fix(String provider, double lat, double lng, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        return location;
    }

    /**
     * Only the GPS provider is toggled, and the network provider keeps its default state.
     */
    private static ShadowLocationManager gps(AppActivity activity, boolean on) {
        ShadowLocationManager shadow = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        return shadow;
    }

    private static boolean sentGpsData() {
        return scripts().stream().anyMatch(s -> s.startsWith("PlatformInterface.onGetGpsData("));
    }

    @Test
    public void grantedPermissionSendsTheMostAccurateFix() throws Exception {
        AppActivity activity = app.start();
        ShadowLocationManager location = gps(activity, true);
        location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1.5, 2.5, 30));
        // Accuracy is an error radius in meters, so the GPS fix at 8 beats the network fix at 30,
        // and 3.5,4.5 is expected.
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 3.5, 4.5, 8));
        assertFalse(Bridge.hasLocationPermission());
        // Without the permission, the request asks for both location permissions and sends no data
        // yet.
        Bridge.requestGPSData();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(request.requestedPermissions));
        assertFalse(sentGpsData());

        // The grant is also made in the shadow app, because the callback alone does not change
        // what checkSelfPermission reports.
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, LOCATION,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The data is sent as one "latitude,longitude" string argument.
        assertTrue(scripts().contains("PlatformInterface.onGetGpsData(\"3.5,4.5\");"));
    }

    @Test
    public void declinedPermissionSendsNoData() throws Exception {
        AppActivity activity = app.start();
        gps(activity, true);
        Bridge.requestGPSData();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With fine denied, AppActivity computes granted as false, so only the declined path runs.
        activity.onRequestPermissionsResult(request.requestCode, LOCATION,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(scripts().stream().anyMatch(s -> s.contains("onLocationPermissionDeclined")));
        assertFalse(sentGpsData());
    }

    @Test
    @Config(shadows = GpsTest.Polled.class)
    public void gpsOffOpensTheSettingsAndTurningItOnSendsTheFirstFix() throws Exception {
        AppActivity activity = app.start();
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        ShadowLocationManager location = gps(activity, false);
        assertFalse(Bridge.isGpsOpen());
        Bridge.requestGPSData();
        // With GPS off, the request opens the location source settings instead of reading a fix.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(sentGpsData());

        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowLooper.idleMainLooper(); // no fix yet: the request waits for one
        assertFalse(sentGpsData());
        // The first fix is sent as soon as it arrives, even at accuracy 30, because there is
        // nothing to compare it with.
        location.simulateLocation(fix(LocationManager.GPS_PROVIDER, 1.5, 2.5, 30));
        ShadowLooper.idleMainLooper();
        assertTrue(scripts().contains("PlatformInterface.onGetGpsData(\"1.5,2.5\");"));
        assertTrue(Bridge.isGpsOpen());
        Bridge.openGpsSetting();
        // With GPS already on, openGpsSetting starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
