/*
 * Records microphone audio to a temporary file and hands it to JavaScript as Base64, and plays
 * Base64 audio sent from JavaScript. A single MediaRecorder is reused, guarded by the state field
 * (0 idle, 1 recording). startRecord configures and starts it only when it is idle and both audio
 * permissions are held. endRecord stops it, reads the file and sends an OnEndRecord event.
 * destroyRecorder stops and resets it without sending anything. Recordings shorter than 500 ms are
 * thrown away, and both playback and sending a recording run only on API 26 or higher.
 */
package org.cocos2dx.javascript.bridge;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import lib.base.app.permission.PermissionHelper;

import org.cocos2dx.javascript.bridge.util.ByteMediaDataSource;
import org.cocos2dx.javascript.bridge.util.EnvironmentShare;

public class RaoRecorder {

    /**
     * Both permissions must be granted before startRecord records; they are requested together.
     */
    private static final String[] MULTI_PERMISSIONS = {Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO};

    private Infrastructure infra;
    private PermissionHelper mPermissionHelper;
    private String msg = "";
    private int downProgress = 0;
    /**
     * Created once and reused; each stop is followed by reset so the recorder can be configured
     * again for the next recording.
     */
    private MediaRecorder mediaRecorder = new MediaRecorder();
    private File audioFile;
    private int state = 0; // 0:无录音, 1:录音中
    private MediaPlayer mediaPlayer;
    /**
     * Start time in milliseconds, set by startRecord and read by endRecord for the minimum-length
     * check.
     */
    private long time = 0;


    public RaoRecorder(Infrastructure inf) {
        this.infra = inf;
        // EnvironmentShare is given the activity at construction, before startRecord asks it for
        // the audio record directory.
        EnvironmentShare.init(this.infra.activity);
    }

    private void checkPermissions() {
        mPermissionHelper = PermissionHelper.with(infra.activity);
        mPermissionHelper.requestPermissions(MULTI_PERMISSIONS);
    }

    // 销毁
    public void destroyRecorder() {
        // Only a recorder that is recording is stopped: stop on an idle recorder throws
        // IllegalStateException. Stop also throws when no data was recorded yet, and the recorder
        // is reset either way so the next recording can configure it.
        if (mediaRecorder != null && state == 1) {
            // State is cleared before stop, so the recorder counts as idle even when stop throws.
            state = 0;
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.reset();
        }
    }

    /**
     * Each call makes its own player, separate from the mediaPlayer field, and the whole clip is
     * decoded into memory and served through ByteMediaDataSource.
     */
    public void playVoiceData(String base64Data) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                byte[] audio = Base64.decode(base64Data, Base64.NO_WRAP); //String to byte[]
                mediaPlayer.setDataSource(new ByteMediaDataSource(audio));
                mediaPlayer.prepare();
                mediaPlayer.start();
                // On completion the player releases itself and JavaScript is sent onPlayFinish;
                // the player is also released on the old-API branch and on IOException.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        //播放结束监听
                        player.release();
                        infra.sendMsgToJs(JsEventType.onPlayFinish.ordinal(), "onPlayFinish", "", "", "");
                    }
                });
            } else {
                System.out.println("语音兼容问题，不支持android lv26以下的机型");
                mediaPlayer.release();
            }
        } catch (IOException e) {
            mediaPlayer.release();
            e.printStackTrace();
        }
    }


    //录制
    public void startRecord() {
        System.out.println("enter method startRecorder");
        boolean perSet = ContextCompat.checkSelfPermission(infra.activity, Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED;
        boolean perRec = ContextCompat.checkSelfPermission(infra.activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (perSet && perRec) {
            // A second start during a recording returns without touching the recorder.
            if (state > 0)
                return;
            try {
                // State is set before configuring so that the catch below can return it to idle.
                state = 1;
                // MediaRecorder needs source, then output format, then encoder and its settings,
                // then output file, prepare and start; any other order throws
                // IllegalStateException.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置麦克风
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setAudioSamplingRate(44100);
                mediaRecorder.setAudioEncodingBitRate(96000);

                /* ②setOutputFile set输出文件的路径 */
                audioFile = new File(EnvironmentShare.getAudioRecordDir() + File.separator + "record_temp.wav");
                if (audioFile.exists()) {
                    audioFile.delete();
                }
                mediaRecorder.setOutputFile(audioFile.getAbsolutePath());

                /* ③准备、开始 */
                mediaRecorder.prepare();
                mediaRecorder.start();

                msg = "Recording...";
                System.out.println("Record_ Begin... " + audioFile.getAbsolutePath());
                time = System.currentTimeMillis();
            } catch (Exception e) {
                // If any setup step fails, the recorder is reset and state goes back to idle, so a
                // later startRecord can try again.
                state = 0;
                mediaRecorder.reset();
                e.printStackTrace();
            }
        } else {
            this.checkPermissions();
            System.out.println("Record_ No permission cant record... ");
        }
    }


    // 录制完毕-停止录音
    public void endRecord() {
        // Nothing is sent when no recording was ever started or when the current one has already
        // ended.
        if (audioFile == null || state == 0) {
            System.out.println("Record_ File is null... state=" + state);
            return;
        }

        // For example, a start at 1000 ms and an end at 1400 ms gives 400, which is below 500, so
        // destroyRecorder discards the take and no event is sent.
        if (System.currentTimeMillis() - time < 500) {
            destroyRecorder();
            return;
        }
        System.out.println("Record_..End." + "exists=" + audioFile.exists() + " leng=" + audioFile.length());
        if (audioFile != null && audioFile.exists()) {
            // Below API 26 the recorder is stopped and reset, and the recording is not sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // State is cleared and the recorder is stopped before the file is read, because
                // stop is what finishes writing the MPEG-4 file.
                state = 0;
                mediaRecorder.stop();
                mediaRecorder.reset();
                msg = "OnEndRecord File...";

                // The finished file is loaded whole into memory and Base64-encoded as a single
                // line.
                int size = (int) audioFile.length();
                byte[] data = new byte[size];

                FileInputStream in = null;
                try {
                    in = new FileInputStream(audioFile);
                    in.read(data, 0, size);

                    String base64Data = Base64.encodeToString(data, Base64.NO_WRAP);
                    infra.sendMsgToJs(JsEventType.OnEndRecord.ordinal(), "OnEndRecord", base64Data, "", "");
                } catch (FileNotFoundException fe) {
                    fe.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                System.out.println("语音兼容问题，不支持android lv26以下的机型");
                destroyRecorder();
            }
        }
        msg = "has End Recording.";
    }

}
