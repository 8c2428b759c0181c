// Stand-in for the Cocos2d-x JavaScript bridge (org.cocos2dx.lib): there is no script engine here,
// so each script is written to logcat under the tag "evalString", where a run can read what the
// game would have received.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "evalString";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
