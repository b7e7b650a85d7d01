/*
 * Stand-in for the cocos2d-x engine's renderer: there is no engine frame here, so a screenshot is a
 * bitmap of the view's size with the view drawn in it.
 */
package org.cocos2dx.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class Cocos2dxRenderer {
    public interface ScreenshotListener {
        void onScreenshotTaken(Bitmap bitmap);
    }

    private final View view;

    public Cocos2dxRenderer(View view) {
        this.view = view;
    }

    public void takeScreenshot(ScreenshotListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        listener.onScreenshotTaken(bitmap);
    }
}
