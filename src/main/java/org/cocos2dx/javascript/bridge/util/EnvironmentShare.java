package org.cocos2dx.javascript.bridge.util;

import android.content.Context;

import java.io.File;

/** The app's folders on external storage: its files dir and the recording and capture dirs in it. */
public class EnvironmentShare {

    private static File filesDir;

    /**
     * Must be called before any other method, since filesDir is null until then.
     * getExternalFilesDir can itself return null when storage is unavailable.
     */
    public static void init(Context context) {
        filesDir = context.getExternalFilesDir(null);
    }

    public static String getFilesAbsolutePath() {
        return filesDir.getAbsolutePath();
    }

    public static File getAudioRecordDir() {
        return dir("audio");
    }

    public static File getCaptureDir() {
        return dir("capture");
    }

    private static File dir(String name) {
        File dir = new File(filesDir, name);
        // The result is ignored because mkdirs returns false when the dir already exists, which is
        // the usual case after the first call.
        dir.mkdirs();
        return dir;
    }
}
