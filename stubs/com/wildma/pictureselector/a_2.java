// Stand-in for the wildma PictureSelector library (com.wildma.pictureselector), which is not served:
// its camera, album and crop screen is not rebuilt.
// a is the selector's set-up call as the app calls it; its real name is lost, and the stand-in
// has nothing to set up.
package com.wildma.pictureselector;

import android.app.Activity;

public class a_2 {

    public static void a(Activity activity) {
    }
}
