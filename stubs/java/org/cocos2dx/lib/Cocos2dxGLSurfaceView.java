/*
 * Stand-in for the cocos2d-x engine's GL view: the engine cannot be had, so no renderer is set and no GL
 * thread is started; it counts the player's taps for the click-count interstitial rule.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public static int clickCountBeforeAdShow = 0;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickCountBeforeAdShow++;
        }
        return true;
    }
}
