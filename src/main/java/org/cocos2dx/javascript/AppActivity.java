/*
 * Forwards each lifecycle callback, activity result and new intent of the game's Cocos2d-x
 * activity to the Infrastructure singleton, after the engine base class has handled it. onCreate
 * binds the singleton to this activity with init(this), so every later forwarded call reaches an
 * Infrastructure that already holds it. Permission answers are narrowed to the two location
 * permissions, and a single combined verdict goes to the GPStracker singleton.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.cocos2dx.javascript.bridge.GPStracker;
import org.cocos2dx.javascript.bridge.Infrastructure;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the engine's own activity setup is already done when
        // Infrastructure is bound to this activity.
        Infrastructure.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Infrastructure.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Infrastructure.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Infrastructure.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Infrastructure.getInstance().onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Infrastructure.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Infrastructure.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Infrastructure.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Infrastructure.getInstance().onDestroy();
    }

    // The script decides what back means; the activity is not finished here.
    @Override
    public void onBackPressed() {
        Infrastructure.getInstance().onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // location records whether the answer mentions either location permission at all. granted
        // starts true and is ANDed with the result of each location entry, so one denial turns it
        // false.
        boolean location = false;
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                location = true;
                // Example: fine granted and coarse denied gives location true and granted false,
                // so the declined branch runs, as in GpsTest's declined case.
                granted = granted && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        // An answer with no location permission in it, such as one for storage only, reaches
        // neither GPStracker call.
        if (location && granted) {
            GPStracker.getInstance().onLocationPermissionGranted();
        } else if (location) {
            GPStracker.getInstance().onLocationPermissionDeclined();
        }
    }
}
