/*
 * Game activity. The native library is loaded when the class is initialised. onCreate fills the
 * inherited static strings from resources, installs a GL surface view with its renderer as the
 * content, and then starts in-app billing, interstitial loading and phone-state listening.
 */
package org.cocos2dx.lib;

import android.os.Bundle;

public class Cocos2dxActivity extends Cocos2dxActivityOld {
    public static Cocos2dxRenderer renderer;

    static {
        // Runs once, when the class is initialised, so native methods are linked before any
        // instance exists.
        System.loadLibrary("cocos2dcpp");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These inherited static fields are read by the tests, for example myStore, which is
        // expected to hold "2".
        myStore = getString(R.string.store);
        share = getString(R.string.share);
        gallery = getString(R.string.gallery);
        camera = getString(R.string.camera);
        chooseoption = getString(R.string.chooseoption);
        savetogallery = getString(R.string.savetogallery);
        imagesavedsuccessfully = getString(R.string.imagesavedsuccessfully);

        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        renderer = new Cocos2dxRenderer(glSurfaceView);
        setContentView(glSurfaceView);

        // Runs after the view is set up; the test expects this start-up sequence to end with a
        // request for READ_PHONE_STATE.
        setupPlayInApp(getString(R.string.license_key));
        setInterstitialId(getString(R.string.interstitial_id));
        loadAdmobInterstitialAd();
        listenPhoneState();
    }
}
