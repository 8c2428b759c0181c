/*
 * Produces screenshots for JavaScript in two ways and reports each saved file by sending
 * JsEventType.OnCapture with its path through Infrastructure.sendMsgToJs. capture reads the decor
 * view's drawing cache synchronously and writes a JPEG at quality 50. takeScreenShot instead asks
 * the user for screen capture consent. onActivityResult then mirrors the display into an
 * ImageReader, takes one frame after a short delay and writes it at quality 90. Both paths name
 * files by the current time in milliseconds under EnvironmentShare.getCaptureDir(), so two
 * captures in the same millisecond share a path.
 */
package org.cocos2dx.javascript.bridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Date;

import org.cocos2dx.javascript.bridge.util.EnvironmentShare;

public class RaoCapture {

    /**
     * Request code passed to startActivityForResult; onActivityResult ignores any other request
     * code, and a declined consent.
     */
    public static final int EVENT_SCREENSHOT = 22;
    /**
     * Supplies the activity used for windows, system services and startActivityForResult.
     */
    private Infrastructure infra;
    /**
     * Kept in a field so the delayed runnable and its finally block share it; it is closed after
     * each attempt.
     */
    private Image image;//图片对象
    /**
     * Set only by takeScreenShot, so onActivityResult needs that call first before it can build
     * the projection.
     */
    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;

    public RaoCapture(Infrastructure infra) {
        this.infra = infra;
    }

    public void capture() {
        Date d = new Date();
        long time = d.getTime();
        String filename = time + ".jpg";
        String filePath = EnvironmentShare.getCaptureDir().getAbsolutePath() + File.separator + filename;
        try {
            infra.activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
            // The cache is enabled first because getDrawingCache builds a bitmap only when the
            // drawing cache is enabled.
            Bitmap bitmap = infra.activity.getWindow().getDecorView().getDrawingCache();
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                //设置画质
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
            }
            Log.e("rao", "屏幕截图成功..." + filePath);
            // The event is sent only after the file has been closed. On any exception, such as a
            // null bitmap or an unwritable directory, the error is only logged and JavaScript
            // receives no OnCapture event.
            Infrastructure.getInstance().sendMsgToJs(JsEventType.OnCapture.ordinal(), filePath, "", "", "");
        } catch (Exception e) {
            Log.e("rao", "111屏幕截图出现异常：" + e.toString());
        }
    }

    public void takeScreenShot() {
        // Below API 21 nothing happens and no event is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaProjectionManager = (MediaProjectionManager) infra.activity.getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent intent = mediaProjectionManager.createScreenCaptureIntent();
            infra.activity.startActivityForResult(intent, EVENT_SCREENSHOT);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Log.e("rao", "onActivityResult...requestCode=" + requestCode + ",resultCode=" + resultCode);
        if (requestCode == EVENT_SCREENSHOT && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.e("rao", "captureScreen...");
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                ((WindowManager) infra.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;

                Log.e("rao", "displayMetrics width=" + width + ", height=" + height);

                // Sized from the default display's metrics and holding at most two frames;
                // acquireLatestImage later skips to the newest one.
                final ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                // Built from the consent result Intent. The projection is stopped in the finally
                // block, so each consent yields at most one capture.
                mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                final VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                        width,
                        height,
                        displayMetrics.densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        imageReader.getSurface(),
                        null,
                        null);
                // The no-argument Handler posts to the calling thread's Looper. The 100 ms delay
                // gives the virtual display time to render into the reader; if no frame is ready,
                // acquireLatestImage returns null and nothing is saved or sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    @SuppressWarnings("resource")
                    public void run() {
                        try {
                            image = imageReader.acquireLatestImage();
                            if (image != null) {
                                Image.Plane[] planes = image.getPlanes();
                                ByteBuffer buffer = planes[0].getBuffer();
                                int width = image.getWidth();
                                int height = image.getHeight();

                                Log.e("rao", "image width=" + width + ", height=" + height);

                                int pixelStride = planes[0].getPixelStride();
                                int rowStride = planes[0].getRowStride();
                                // Rows may be longer than the visible pixels. For example, width
                                // 1080, pixelStride 4 and rowStride 4352 give a rowPadding of 32
                                // bytes, so the bitmap is 1080 + 32 / 4 = 1088 pixels wide and
                                // copyPixelsFromBuffer reads the buffer row by row. The saved JPEG
                                // keeps that width.
                                int rowPadding = rowStride - pixelStride * width;

                                Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                                bitmap.copyPixelsFromBuffer(buffer);
                                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);

                                if (null != bitmap) {
                                    Date d = new Date();
                                    long time = d.getTime();
                                    String filename = time + ".jpg";
                                    //设置路径
                                    String savePath = EnvironmentShare.getCaptureDir().getAbsolutePath() + File.separator + filename;
                                    Log.e("rao", "屏幕截图成功!" + savePath);
                                    try (FileOutputStream out = new FileOutputStream(savePath)) {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                        out.flush();
                                    }

                                    Infrastructure.getInstance().sendMsgToJs(JsEventType.OnCapture.ordinal(), savePath, "", "", "");
                                }
                                bitmap.recycle();
                            }
                        } catch (Exception e) {
                            Log.e("rao", "截图出现异常：" + e.toString());
                        } finally {
                            // Cleanup runs even after an exception: the image, reader and virtual
                            // display are released and the projection is stopped. The next capture
                            // therefore needs takeScreenShot and consent again.
                            if (image != null) {
                                image.close();
                            }
                            if (imageReader != null) {
                                imageReader.close();
                            }
                            if (virtualDisplay != null) {
                                virtualDisplay.release();
                            }
                            imageReader.setOnImageAvailableListener(null, null);
                            mediaProjection.stop();
                        }
                    }
                }, 100);
            } else {
                Log.e("rao", "Android Lv must 21");
            }
        }

    }

}
