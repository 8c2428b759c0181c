/*
 * Lets JavaScript pick and crop a picture and get it back as Base64 text, and reports storage
 * paths once read access is granted. imagePicker opens a picture selector with request code 21
 * only when both storage-read and camera permissions are held; otherwise it asks for them. When
 * onActivityResult is called with that request code, it reads a fixed file from the app's external
 * files directory and passes its Base64 bytes to infra.sendMsgToJs. Without permission, each
 * method requests it and returns null or does nothing, so callers must call again after the user
 * grants it.
 */
package org.cocos2dx.javascript.bridge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;

import lib.base.app.permission.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.cocos2dx.javascript.bridge.util.EnvironmentShare;

public class RaoImagePicker {
    public static final String TAG = "Cocos_Android";
    /**
     * Both permissions are requested together in one call, and storage read also gates the two
     * path getters.
     */
    private static final String[] MULTI_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private Infrastructure infra;
    private PermissionHelper mPermissionHelper;

    public RaoImagePicker(Infrastructure infra) {
        this.infra = infra;
    }

    /**
     * A new helper is built on each call, bound to the current activity held by infra.
     */
    private void checkPermissions() {
        mPermissionHelper = PermissionHelper.with(infra.activity);
        mPermissionHelper.requestPermissions(MULTI_PERMISSIONS);
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    /**
     * The permission request does not block, so this returns null on any call made before the user
     * has granted storage access.
     */
    public String getSdDataPath() {
        if (ContextCompat.checkSelfPermission(infra.activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.checkPermissions();
            Log.i(TAG, "Picker_ No permission cant read storage...: ");
            return null;
        } else {
            return EnvironmentShare.getFilesAbsolutePath();
        }
    }

    public String getSdRoot() {
        if (ContextCompat.checkSelfPermission(infra.activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.checkPermissions();
            Log.i(TAG, "Picker_ No permission cant read storage...: ");
            return null;
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    public void imagePicker() {
        com.wildma.pictureselector.a_2.a(infra.activity);
        boolean rsRead = ContextCompat.checkSelfPermission(infra.activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean rsCam = ContextCompat.checkSelfPermission(infra.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        // If either permission is missing, both are requested again and no selector opens; the
        // caller has to call imagePicker again after the grant.
        if (rsRead && rsCam) {
            // request code 21 is matched in onActivityResult; crop 200x200 at ratio 1:1
            PictureSelector.create(infra.activity, 21).selectPicture(true, 200, 200, 1, 1);
        } else {
            this.checkPermissions();
            Log.i(TAG, "Picker_ No permission cant read image...: ");
        }

    }

    /**
     * Loads the whole file into one byte array sized from its length, so a 30000-byte image
     * becomes a 40000-character single-line Base64 string (NO_WRAP adds no line breaks).
     */
    private void sendFileToJs(File pic){
        int size = (int)pic.length();
        byte[] imgBytes = new byte[size];

        FileInputStream in = null;
        try {
            in = new FileInputStream(pic);
            in.read(imgBytes, 0, size);
            String pic64 = Base64.encodeToString(imgBytes, Base64.NO_WRAP);
            Log.i(TAG, "文件大小: " + size + " strLen:" + pic64.length());
            // Arguments are the event ordinal, the event name, the Base64 data, the file's
            // absolute path and an empty string.
            infra.sendMsgToJs(JsEventType.OnImagePick.ordinal(), "OnImagePick", pic64, pic.getAbsolutePath() + "", "");
        } catch (FileNotFoundException fe) {
            Log.i(TAG, "FileNotFoundException异常了" + fe.getMessage());
            fe.printStackTrace();
        } catch (IOException ioe) {
            Log.i(TAG, "IOException异常了" + ioe.getMessage());
            ioe.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Log.i(TAG, "IOException异常了" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "RaoImagePicker onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
        //结果回调
        if (requestCode == 21 && data != null) {
            try {
                // The bean's path and Uri are only logged; the file that is sent is the one built
                // below.
                PictureBean pictureBean = data.getParcelableExtra(PictureSelector.PICTURE_RESULT);
                Log.i(TAG, "是否裁剪: " + pictureBean.isCut());
                Log.i(TAG, "原图地址: " + pictureBean.getPath());
                Log.i(TAG, "图片 Uri: " + pictureBean.getUri());

                // getExternalFilesDir("") resolves to the app's own external files directory, and
                // the image is looked up there under a fixed name.
                String filePath = infra.activity.getExternalFilesDir("").getAbsolutePath() + File.separator + "000000.jpg";
                Log.i(TAG, "图片 filePath " + filePath);

                File file = new File(filePath);
                Log.i(TAG, "图片 文件是否存在: " + file.exists());
                if (file.exists()) {
                    sendFileToJs(file);
                } else {
                    Log.i(TAG, "选取图片失败: " + file);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "RaoImagePicker onActivityResult exception");
            }
        }
    }

}
