/*
 * Checks what onCreate leaves behind (statics, content view, permission request) and that a target
 * SDK below 23 shows a blocking dialog that finishes the activity.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class Cocos2dxActivityTest extends GameTest {
    @Test
    public void startSetsUpTheGame() {
        // The static activity reference points at the running instance.
        assertSame(activity, Cocos2dxActivity.me);
        // Expected string values from the resources that onCreate reads into static fields.
        assertEquals("2", Cocos2dxActivity.myStore);
        assertEquals("Share", Cocos2dxActivity.share);
        assertEquals("Camera", Cocos2dxActivity.camera);
        assertEquals("Save to gallery", Cocos2dxActivity.savetogallery);
        assertNotNull(Cocos2dxActivity.renderer);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // the start asks for the phone state to mute the game during calls
        assertEquals(android.Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void targetBelow23ShowsTheExitDialog() {
        // Lowers the target SDK in the shadow package info so the version check sees 22.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.targetSdkVersion = 22;

        activity.verifyTargetVersion();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains("target version 23"));
        // The positive button must finish the activity; idling lets the click's posted work run.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
