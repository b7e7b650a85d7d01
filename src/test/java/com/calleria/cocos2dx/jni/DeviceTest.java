/*
 * Robolectric tests of the device features reached through AndroidJNI statics: voice recording, a
 * refused or failing recorder, muting during calls, storage permission answers and clearing of
 * saved files. Permissions are granted through the shadow application, and refusals are delivered
 * by calling the activity's onRequestPermissionsResult with the PermissionUtils codes.
 */
package com.calleria.cocos2dx.jni;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.GameTest;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceTest extends GameTest {
    /**
     * A single denied result, in the shape the system delivers for a refused one-permission
     * request.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    @Test
    public void voiceIsRecordedToTheAppsFiles() {
        // Granted first, so StartRecording records at once instead of asking.
        grant(Manifest.permission.RECORD_AUDIO);

        AndroidJNI.StartRecording("voice1.3gp");
        MediaRecorder recorder = AndroidJNI.mRecorder;
        ShadowMediaRecorder shadow = shadowOf(recorder);
        // The shadow records the recorder's settings: the microphone source, 3GP output, AMR-NB
        // encoding, and a file in the app's files folder.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadow.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadow.getAudioEncoder());
        assertEquals(new File(activity.getFilesDir(), "voice1.3gp").getPath(), shadow.getOutputPath());

        AndroidJNI.StopRecording();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        // Stopping releases the recorder and clears the static field.
        assertNull(AndroidJNI.mRecorder);
    }

    @Test
    public void refusedMicrophoneOrNothingRecordingDoesNothing() {
        // StopRecording with nothing recording must be harmless; then a start without permission,
        // followed by a denial under code 5 (RECORD_AUDIO), must leave no recorder.
        AndroidJNI.StopRecording();
        AndroidJNI.StartRecording("voice2.3gp");
        activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.RECORD_AUDIO}, DENIED);
        assertNull(AndroidJNI.mRecorder);
    }

    /** The device's recorder: prepare() fails as the real one does when its output file cannot be made. */
    @Implements(MediaRecorder.class)
    public static class ShadowFileMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            // Only the existence of the parent folder is checked before deferring to the normal
            // shadow.
            if (!new File(getOutputPath()).getParentFile().isDirectory()) {
                // The explicit type argument RuntimeException lets a checked IOException leave
                // prepare, whose override declares no throws clause.
                ShadowFileMediaRecorder.<RuntimeException>fail(new IOException("cannot open " + getOutputPath()));
            }
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void fail(Throwable e) throws T {
            // The cast is unchecked and erased at run time, so the original IOException object
            // itself is thrown.
            throw (T) e;
        }
    }

    @Test
    @Config(shadows = ShadowFileMediaRecorder.class)
    public void recorderThatCannotOpenItsFileIsNotStarted() {
        grant(Manifest.permission.RECORD_AUDIO);
        // That folder does not exist under the files folder, so prepare throws, and the test
        // expects no recorder to be left in the static field.
        AndroidJNI.StartRecording("no-such-folder/voice3.3gp");
        assertNull(AndroidJNI.mRecorder);
        // StopRecording after a failed start must also be harmless.
        AndroidJNI.StopRecording();
    }

    @Test
    public void callsMuteTheMusic() {
        // a refused phone state is not asked for again
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Code 6 is READ_PHONE_STATE; an unchanged last request proves the denial led to no second
        // request.
        activity.onRequestPermissionsResult(6, new String[]{Manifest.permission.READ_PHONE_STATE}, DENIED);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        grant(Manifest.permission.READ_PHONE_STATE);
        // Called again now that the permission is held, so the call-state listener gets
        // registered.
        activity.listenPhoneState();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Ringing must mute the music stream, and going back to idle must unmute it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void storageRequestIsAnswered() {
        List<Boolean> answers = new ArrayList<>();
        // The callback receives the boolean answer; the first request is still pending at this
        // point.
        activity.getExternalStorage(answers::add);
        // Code 9 is WRITE_EXTERNAL_STORAGE; the denial should answer false, and after the grant a
        // second call should answer true.
        activity.onRequestPermissionsResult(9, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, DENIED);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.getExternalStorage(answers::add);
        assertEquals(asList(false, true), answers);
    }

    @Test
    public void savedFilesAreCleared() throws Exception {
        File files = activity.getFilesDir();
        File keep = new File(files, "keep.png");
        File drop = new File(files, "drop.png");
        File folder = new File(files, "voices");
        // The && chain requires every creation to succeed, and the assertion fails if any one of
        // them does not.
        assertTrue(keep.createNewFile() && drop.createNewFile() && folder.mkdir());
        assertTrue(new File(folder, "voice1.3gp").createNewFile());

        // The name is resolved inside the files folder, so only drop.png goes.
        AndroidJNI.deleteFile("drop.png");
        assertEquals(asList(false, true), asList(drop.exists(), keep.exists()));

        AndroidJNI.ClearCache();
        // ClearCache must empty the files folder entirely, including the subfolder and the file
        // inside it.
        assertArrayEquals(new String[0], files.list());
    }
}
