// Stand-in for the wildma PictureSelector library (com.wildma.pictureselector), which is not served:
// its camera, album and crop screen is not rebuilt.
// selectPicture starts that screen for result at the given request code; its answer carries a
// PictureBean under the extra PICTURE_RESULT.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;

public class PictureSelector {

    public static final String ACTION_SELECT = "com.wildma.pictureselector.SELECT";
    public static final String PICTURE_RESULT = "picture_result";
    private final Activity activity;
    private final int requestCode;

    private PictureSelector(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, requestCode);
    }

    public void selectPicture(boolean cropEnabled, int cropWidth, int cropHeight, int ratioWidth, int ratioHeight) {
        // Implicit intent by action here; the library starts its own activity class explicitly.
        Intent intent = new Intent(ACTION_SELECT)
                .putExtra("cropEnabled", cropEnabled)
                .putExtra("cropWidth", cropWidth)
                .putExtra("cropHeight", cropHeight)
                .putExtra("ratioWidth", ratioWidth)
                .putExtra("ratioHeight", ratioHeight);
        activity.startActivityForResult(intent, requestCode);
    }
}
