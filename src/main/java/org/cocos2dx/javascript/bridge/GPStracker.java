/*
 * Obtains the device position for JavaScript and delivers it asynchronously as
 * PlatformInterface.onGetGpsData("lat,lng") on the GL thread. requestGPSData drives the whole
 * process: it checks both location permissions, then that the GPS provider is enabled, then looks
 * for a last known location. At each missing step it asks for permission, opens system settings or
 * starts GPS updates, and then returns. A static listener calls requestGPSData again when a fix
 * arrives or the provider is switched on, and the permission-granted callback does the same. The
 * chain is re-entered in this way until a location is found and cached in mBestLocation.
 */
package org.cocos2dx.javascript.bridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.List;

import lib.base.app.permission.PermissionHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

@SuppressLint("MissingPermission")
public class GPStracker {

    private static final String[] MULTI_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String TAG = "Cocos_Android";
    private Cocos2dxActivity mainActivity;
    private PermissionHelper mPermissionHelper;
    private LocationManager mLocationManager;
    private Location mBestLocation;
    private static GPStracker mInstance;

    /**
     * Built lazily by getInstance, so the first call must come while Cocos2dxActivity.getContext()
     * returns that activity; otherwise the cast throws.
     */
    private GPStracker() {
        mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        mPermissionHelper = PermissionHelper.with(mainActivity);
        mLocationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
    }

    public static GPStracker getInstance() {
        if (mInstance == null) {
            mInstance = new GPStracker();
        }
        return mInstance;
    }

    /**
     * Scans the last known location of every provider and keeps the one with the smallest accuracy
     * radius; for example, gps at 12 m beats network at 40 m. Returns null when no provider has a
     * location or when the lookup throws.
     */
    private Location getLocation() {
        try {
            Location bestLocation = null;
            List<String> providers = mLocationManager.getAllProviders();
            for (String provider : providers) {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location == null) {
                    continue;
                }
                if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = location;
                }
            }
            return bestLocation;
        } catch (Exception ex) {
            Log.e(TAG, "GPStracker getLocation exception: " + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * @param loc_str lat,lng
     */
    private void responseGpsDataResult(String loc_str) {
        // Only a non-empty value gets quotes, which turns it into a JavaScript string argument. A
        // null value produces onGetGpsData(null), and an empty string produces an empty argument
        // list.
        if (loc_str != null && !loc_str.equals("")) {
            loc_str = "\"" + loc_str + "\"";
        }
        Bridge.Log("responseGpsDataResult: " + loc_str);
        final String quoted = loc_str;
        mainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                String evalStr = "PlatformInterface.onGetGpsData(" + quoted + ");";
                Cocos2dxJavascriptJavaBridge.evalString(evalStr);
            }
        });
    }

    /**
     * The listener is a single static object, so one removeUpdates call with it stops its updates
     * no matter how many times updateLocation has registered it.
     */
    private static LocationListener mLocationListener = new LocationListener() {
        // A fix that arrives while requestGPSData waits for one is sent on.
        public void onLocationChanged(final Location location) {
            // The location passed in is not read; requestGPSData looks at the last known locations
            // again.
            GPStracker.getInstance().requestGPSData();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
            Bridge.Log("======Gps开启======");
            GPStracker.getInstance().requestGPSData();
        }

        public void onProviderDisabled(String provider) {
            Bridge.Log("======Gps关闭======");
        }
    };

    private void updateLocation() {
        // The listener is registered from the UI thread, whose Looper delivers the callbacks. Zero
        // minimum time and zero minimum distance ask for every update the GPS provider produces.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                } catch (Exception ex) {
                    Log.e(TAG, "GPStracker updateLocation exception: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        });
    }

    public boolean hasLocationPermission() {
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Without both permissions this returns false even when the GPS provider is enabled, and that
     * false result also makes openGpsSetting open the settings screen.
     */
    public boolean isGpsOpen() {
        boolean isOpen = false;
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            isOpen = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return isOpen;
    }

    public void onLocationPermissionDeclined() {
        Bridge.Log("======GPStracker.onLocationPermissionDeclined 定位权限被拒绝======");
        return;
    }

    public void onLocationPermissionGranted() {
        Bridge.Log("======GPStracker.onLocationPermissionGranted 定位权限授权成功======");
        if (!isGpsOpen()) {
            updateLocation();
            openGpsSetting();
        } else {
            requestGPSData();
        }
    }

    public void openGpsSetting() {
        if (!isGpsOpen()) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            mainActivity.startActivity(intent);
        }
    }

    public void requestGPSData() {
        if (!hasLocationPermission()) {
            requestLocationPermission();
            return;
        }
        if (!isGpsOpen()) {
            updateLocation();
            openGpsSetting();
            return;
        }
        // mBestLocation is assigned only here, so after the first success every call reports the
        // same cached coordinates.
        if (mBestLocation == null) {
            mBestLocation = getLocation();
        }
        // Without a last known location, updates are requested and onLocationChanged calls this
        // again once a fix arrives.
        if (mBestLocation == null) {
            updateLocation();
            return;
        }
        // Updates stop as soon as a position is available, which ends the listener loop.
        mLocationManager.removeUpdates(mLocationListener);
        // Here mBestLocation is non-null, so the string has the form "lat,lng".
        String loc_str = mBestLocation != null ? (mBestLocation.getLatitude() + "," + mBestLocation.getLongitude()) : "";
        responseGpsDataResult(loc_str);
    }

    public void requestLocationPermission() {
        Bridge.Log("====== requestLocationPermission ======");

        // This only asks and returns no result. requestGPSData must run again after the grant, as
        // onLocationPermissionGranted does.
        mPermissionHelper.requestPermissions(MULTI_PERMISSIONS);
    }

}
