/*
 * Robolectric tests of the Bridge voice calls. Recording asks for permissions first, a recording
 * ended at once is dropped, and a longer one reaches the script as Base64. The end of playback is
 * also reported to the script. StrictRecorder replaces the shadow recorder, so calls in the wrong
 * order throw. speak writes the bytes into the recorder's output file, idle moves the main
 * looper's clock forward, and the AppHost rule starts the activity and collects the scripts that
 * are sent.
 */
package org.cocos2dx.javascript.bridge;

import static org.cocos2dx.javascript.AppHost.jsCall;
import static org.cocos2dx.javascript.AppHost.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.bridge.util.EnvironmentShare;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceTest.StrictRecorder.class)
public class VoiceTest {

    // The platform recorder's rules that the shadow leaves out: stop only while recording, and
    // not before any data was recorded; a new source only after a reset.
    @Implements(MediaRecorder.class)
    public static class StrictRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void setAudioSource(int source) {
            // A second recording fails here unless the recorder was reset after the first one.
            if (getState() != STATE_INITIAL) {
                throw new IllegalStateException("setAudioSource in state " + getState());
            }
            super.setAudioSource(source);
        }

        @Implementation
        @Override
        protected void stop() {
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException("stop in state " + getState());
            }
            // In the first round of the discard test nothing was spoken, so the file is empty and
            // this throws; the test still expects no script and no exception to reach it.
            if (new File(getOutputPath()).length() == 0) {
                throw new RuntimeException("stop failed: no data recorded");
            }
            super.stop();
        }
    }

    @Rule
    public final AppHost app = new AppHost();

    /**
     * Runs every main-looper task that falls due within ms of simulated time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // The microphone's part: the recorder's output file gets the recorded bytes.
    private static void speak(byte[] bytes) throws Exception {
        // The test writes to record_temp.wav in the audio record directory, and
        // StrictRecorder.stop checks the length of the output path, so the two must be the same
        // file.
        try (FileOutputStream out = new FileOutputStream(new File(EnvironmentShare.getAudioRecordDir(), "record_temp.wav"))) {
            out.write(bytes);
        }
    }

    @Test
    public void recordingWithoutPermissionAsksForIt() throws Exception {
        AppActivity activity = app.start();
        Bridge.startRecord();
        // Both permissions are requested in this order, and endRecord with no recording sends
        // nothing.
        assertEquals(Arrays.asList(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        Bridge.endRecord();
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void shortRecordingIsDiscardedAndLongerOneGoesToTheScript() throws Exception {
        AppActivity activity = app.start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        Bridge.startRecord();
        Bridge.endRecord();
        assertTrue(scripts().isEmpty());

        // Base64 with NO_WRAP gives one line and no breaks, so it can be compared with the
        // script's argument.
        byte[] voice = {4, 8, 15, 16, 23, 42};
        Bridge.startRecord();
        speak(voice);
        Thread.sleep(600); // the recorder measures with the wall clock
        Bridge.endRecord();
        String base64 = Base64.encodeToString(voice, Base64.NO_WRAP);
        // A script carries the event's ordinal, its name, the data, and two empty strings.
        assertEquals(Arrays.asList(jsCall(JsEventType.OnEndRecord.ordinal(), "OnEndRecord", base64, "", "")), scripts());
        Bridge.endRecord(); // nothing is recording any more
        assertEquals(1, scripts().size());
    }

    @Test
    public void playbackFinishGoesToTheScript() throws Exception {
        app.start();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps each player's shadow so the test can check its state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // MediaInfo(300, 0) is 300 ms of media with no preparation delay, so the player starts at
        // once and completes after 300 ms of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("MediaDataSource"), new ShadowMediaPlayer.MediaInfo(300, 0));
        Bridge.playVoiceData(Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertFalse(scripts().contains(jsCall(JsEventType.onPlayFinish.ordinal(), "onPlayFinish", "", "", "")));
        // 400 ms passes the 300 ms length, so the completion callback runs.
        idle(400);
        assertTrue(scripts().contains(jsCall(JsEventType.onPlayFinish.ordinal(), "onPlayFinish", "", "", "")));
        // END means the player was released after it finished.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
