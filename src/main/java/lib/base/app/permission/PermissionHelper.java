package lib.base.app.permission;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/** Asks Android for permissions on behalf of an activity; the answer comes to its onRequestPermissionsResult. */
public class PermissionHelper {

    /**
     * Every request uses this one code, so the activity's result handler cannot tell which call
     * asked.
     */
    private static final int REQUEST_CODE = 100;
    private final Activity activity;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    /**
     * Returns at once; the user's answer arrives later in the activity's
     * onRequestPermissionsResult.
     */
    public void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }
}
