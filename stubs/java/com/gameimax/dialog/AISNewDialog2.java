/*
 * Stand-in for the maker's house-ad library (an ad service that cannot be had): a blank house ad is
 * always ready, and showing it opens an AISInterstitialDialog over the game.
 */
package com.gameimax.dialog;

import org.cocos2dx.lib.Cocos2dxActivityOld;

import java.util.List;

public class AISNewDialog2 {
    public static List<String> adkeywords;
    public static boolean showFullAdAtLevelScreen = true;

    public static boolean getInterstitialStatus() {
        return true;
    }

    public static void shownInterstitialAd() {
        new AISInterstitialDialog(Cocos2dxActivityOld.me).show();
    }
}
