/*
 * Stand-in for the support library's PrintHelper (android.support.v4.print): the printer is a device,
 * so a print job is not sent anywhere; printBitmap logs the job it got (tag "PrintHelper").
 */
package android.support.v4.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class PrintHelper {
    public static final int SCALE_MODE_FIT = 1;

    /**
     * Starts at 0, not the real SCALE_MODE_FILL.
     */
    private int scaleMode;

    public PrintHelper(Context context) {
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void printBitmap(String jobName, Bitmap bitmap) {
        Log.i("PrintHelper", "printBitmap " + jobName + " " + bitmap.getWidth() + "x" + bitmap.getHeight()
                + " scaleMode " + scaleMode);
    }
}
