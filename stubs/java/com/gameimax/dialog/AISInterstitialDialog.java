/*
 * Stand-in for the maker's full-screen house ad: a blank dialog; its back press closes it and tells the
 * listener set by setOnBackPressedListener.
 */
package com.gameimax.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AISInterstitialDialog extends Dialog {
    private static OnBackPressedListener onBackPressedListener;

    public interface OnBackPressedListener {
        void onBackPressed(boolean isAISReady);
    }

    public AISInterstitialDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View blankAd = new View(context);
        blankAd.setBackgroundColor(Color.DKGRAY);
        setContentView(blankAd);
    }

    public static void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        dismiss();
        if (onBackPressedListener != null) {
            onBackPressedListener.onBackPressed(AISNewDialog2.getInterstitialStatus());
        }
    }
}
