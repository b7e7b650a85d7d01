/*
 * Bridges a native game to Android: it schedules full-screen ads, runs Play in-app billing,
 * handles permission-gated phone and storage features, opens store links, and picks or captures
 * images for the game. Most members are static and act through the activity kept in me, so
 * onCreate must run before any static helper is called. Ad display is gated by a countdown timer
 * that sets readyToShowInterstitial and by a click counter kept in Cocos2dxGLSurfaceView. Billing,
 * ad and image results reach the game through static calls on AndroidJNI. isInAppRunning lets only
 * one purchase or restore flow run at a time.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.aispermission.PermissionUtils;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.calleria.cocos2dx.jni.AndroidJNI;
import com.gameimax.dialog.AISInterstitialDialog;
import com.gameimax.dialog.AISNewDialog2;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Abstract base activity; its static helpers are meant to be called from game code without an
 * activity reference.
 */
public abstract class Cocos2dxActivityOld extends AppCompatActivity {
    public static String myStore;
    public static String share;
    /**
     * Current activity, set in onCreate; almost every static method reads it, so calling one
     * before onCreate has run throws, and some of those calls are caught and only logged.
     */
    public static Activity me = null;
    public static String gallery;
    public static String camera;
    public static String chooseoption;
    public static String savetogallery;
    public static String imagesavedsuccessfully;
    /**
     * Set true when the interstitial countdown finishes or when ads are not timer-gated, and
     * cleared after an ad is shown in timer mode; showFullAd checks it only when timer gating is
     * on.
     */
    public static boolean readyToShowInterstitial;
    public static boolean isXieoamiStore;
    public static boolean isImInterstitialLoaded;
    /**
     * Consumable flag and product ID of the purchase in progress; the billing callbacks read these
     * statics because the library's callbacks do not carry the flag.
     */
    private static boolean isConsumable;
    private static String deviceId = "";
    private static String inAppId;
    /**
     * Guards against overlapping purchase or restore flows; it is set when a flow starts and
     * cleared by the billing callbacks, by restorePurchase and by onActivityResult.
     */
    private static boolean isInAppRunning = false;
    private static BillingProcessor billingProcessor;
    /**
     * Becomes true on billing error 102 and is never reset, after which purchaseProduct only shows
     * an alert.
     */
    private static boolean isInvalidBase64Key;
    private static onLoadInterstitialListener interstitialListener;
    private static onPermissionChange onPermissionChangeListner;
    private static InterstitialAd interstitial;
    private static String interstitialId;
    private static FullAdBackPressedListener fullAdBackPressedListener;
    private static CountDownTimer interstitialTimer;
    /**
     * Set when an AdMob interstitial is shown, so that onResume can treat the return to this
     * activity as the ad having closed.
     */
    static boolean isFullAdOpened = false;
    /**
     * Interstitial sources as int codes: 0 none, 1 AdMob only, 2 the in-house dialog only, 3 both
     * with AdMob tried first.
     */
    public static final int INTERSTITIAL_AD_TYPE_NONE = 0;
    public static final int INTERSTITIAL_AD_TYPE_ADMOB_ONLY = 1;
    public static final int INTERSTITIAL_AD_TYPE_AIS_ONLY = 2;
    public static final int INTERSTITIAL_AD_TYPE_ADMOB_AIS_BOTH = 3;
    public final static int BANNER_AD_TYPE_NONE = 0;
    public final static int BANNER_AD_TYPE_ADMOB_ONLY = 1;
    public final static int BANNER_AD_TYPE_AIS_ONLY = 2;
    public final static int BANNER_AD_TYPE_ADMOB_AIS_BOTH = 3;
    /**
     * Starts as both sources; it drops to in-house only if building an AdMob request throws.
     */
    public static int INTERSTITIAL_AD_TYPE = INTERSTITIAL_AD_TYPE_ADMOB_AIS_BOTH;
    public static int BANNER_AD_TYPE = BANNER_AD_TYPE_ADMOB_AIS_BOTH;
    public static boolean isAdShowing = false;
    /**
     * SharedPreferences key whose true value turns off full-screen ads (see checkAd).
     */
    public static final String IS_AD_PURCHASED = "isAdPurchased";
    private AudioManager audioManager;
    /**
     * Status strings passed to AndroidJNI.purchaseMessage so native code can tell the outcome of a
     * purchase or restore.
     */
    private static final String ALREADY_PURCHASED = "alreadyPurchased";
    private static final String PURCHASE_SUCCEED = "purchaseSucceed";
    private static final String PURCHASE_FAILED = "purchaseFailed";
    private static final String PRODUCT_RESTORED = "productRestored";
    private static final String PRODUCT_RESTORE_FAILED = "productRestoreFailed";
    TelephonyManager telephonyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // me must be assigned before setTimerForInterstitialAd, which posts its work through
        // me.runOnUiThread.
        me = this;
        deviceId = AISGeneral.getTestDeviceId(me);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setTimerForInterstitialAd();
        // Ads may show at once on the first launch; loadAdmobInterstitialAd later resets this
        // according to the timer settings.
        readyToShowInterstitial = true;
        // The image loader singleton has to be configured before useImage calls it.
        initImageLoader(me);
        verifyTargetVersion();
    }

    /**
     * Reads this app's own targetSdkVersion and shows an exit dialog when it is below 23, the
     * level from which runtime permission requests such as those below apply.
     */
    void verifyTargetVersion( ) {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo ( getPackageName ( ),0 );
            // Example: a target of 22 shows the dialog, while 23 or higher passes silently.
            if (packageInfo.applicationInfo.targetSdkVersion < 23 ) {
                String message = "Do you really think you have set target version 23 or greater in manifest.xml file?";
                String defaultReturn = "No, I haven't.";
                AISGeneral.showExitDialogWithMessage(message,defaultReturn);
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e ( this.getClass ().getSimpleName (),e.getMessage () );
        }
    }

    /**
     * Asks for phone-state permission and, once it is granted, mutes the music stream while a call
     * rings and unmutes it when the line goes idle; the null check means the listener is
     * registered at most once.
     */
    public void listenPhoneState() {
        if (telephonyManager == null) {
            String rationaleMessage = AISMultiLanguage.getInstance(me).getPhoneRationaleMessage();
            PermissionUtils.requestPermission(me, PermissionUtils.READ_PHONE_STATE,
                    rationaleMessage, new PermissionUtils.OnRequestedPermissionListener() {
                        @Override
                        public void onPermissionResult(int responsePermission, boolean isPermissionGranted) {
                            if (PermissionUtils.READ_PHONE_STATE == responsePermission && isPermissionGranted) {
                                telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                telephonyManager.listen(new PhoneStateListener() {
                                    @Override
                                    public void onCallStateChanged(int state, String incomingNumber) {
                                        if (TelephonyManager.CALL_STATE_RINGING == state) {
                                            // Shows a toast with the incoming number reported by
                                            // the callback.
                                            Toast.makeText(me, "RINGING, number: " + incomingNumber, Toast.LENGTH_SHORT).show();

                                            // Android M and later mute through adjustStreamVolume
                                            // with ADJUST_MUTE; older releases use setStreamMute.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                                        AudioManager.ADJUST_MUTE, 0);
                                            } else {
                                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                                            }
                                        }
                                        // The off-hook state changes nothing, so music stays muted
                                        // from ringing until the call ends and the state returns
                                        // to idle.
                                        if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                                        }
                                        if (TelephonyManager.CALL_STATE_IDLE == state) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                                        AudioManager.ADJUST_UNMUTE, 0);
                                            } else {
                                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                                            }
                                        }
                                    }
                                }, PhoneStateListener.LISTEN_CALL_STATE);

                            } else if (PermissionUtils.READ_PHONE_STATE != responsePermission) {
                                listenPhoneState();
                            }
                        }
                    });
        }
    }

    /**
     * Requests write access to external storage and reports only the granted flag to the listener,
     * which is kept in a static field, so a later call replaces the earlier listener.
     */
    public void getExternalStorage(onPermissionChange listner) {
        onPermissionChangeListner = listner;
        String rationaleMessage = AISMultiLanguage.getInstance(me).getStorageRationaleMessage();
        PermissionUtils.requestPermission(me, PermissionUtils.WRITE_EXTERNAL_STORAGE,
                rationaleMessage, new PermissionUtils.OnRequestedPermissionListener() {
                    @Override
                    public void onPermissionResult(int responsePermission, boolean isPermissionGranted) {
                        if (onPermissionChangeListner != null) {
                            onPermissionChangeListner.onPermissionChanged(isPermissionGranted);
                        }
                    }
                });
    }

    /**
     * Builds the global image loader: worker threads run at NORM_PRIORITY - 2 (5 - 2 = 3), disk
     * files are named by MD5, the disk cache is capped at 52,428,800 bytes, and LIFO order serves
     * the newest request first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 MiB
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // ImageLoader is a process-wide singleton, so this configuration applies to every later
        // loadImage call.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Creates, but does not start, a countdown of AISCommon.INTERSTITIAL_INTERVAL_IN_MILLISECONDS
     * that logs the seconds left on each tick and marks interstitials ready when it ends;
     * startTimerForInterstital starts it.
     */
    public static void setTimerForInterstitialAd() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // CountDownTimer needs a thread with a Looper, which is why it is built inside
                    // runOnUiThread.
                    interstitialTimer = new CountDownTimer(AISCommon.INTERSTITIAL_INTERVAL_IN_MILLISECONDS, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            Log.e("Interstitial Remaining:", millisUntilFinished / 1000 + " sec");
                        }

                        @Override
                        public void onFinish() {
                            // When the countdown finishes, readiness is restored only if the store
                            // flag is false and interstitials are enabled.
                            if (!isXieoamiStore && AISCommon.enableInterstitial) {
                                readyToShowInterstitial = true;
                            }
                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces the countdown with a fresh one so that a changed
     * INTERSTITIAL_INTERVAL_IN_MILLISECONDS takes effect; the new timer is not started here.
     */
    public static void changeTimerForInterstital() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Before setTimerForInterstitialAd has created a timer this throws, and the
                    // catch only logs it.
                    interstitialTimer.cancel();
                    setTimerForInterstitialAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Restarts the current countdown from its full length; cancel first drops any countdown
     * already running.
     */
    public static void startTimerForInterstital() {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialTimer.cancel();
                    interstitialTimer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates the Play billing client only when in-app purchases are enabled; the handlers report
     * results to native code and clear isInAppRunning.
     */
    public void setupPlayInApp(String LICENSE_KEY) {
        try {
            if (AISCommon.enableInApp) {
                billingProcessor = new BillingProcessor(me, LICENSE_KEY, new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId, TransactionDetails details) {
                        // A consumable is consumed as soon as it is bought, so it can be purchased
                        // again.
                        if (isConsumable) {
                            billingProcessor.consumePurchase(inAppId);
                        }
                        // With the key flagged invalid, the purchase is consumed and no success is
                        // reported to native code.
                        if (isInvalidBase64Key) {
                            billingProcessor.consumePurchase(inAppId);
                        } else {
                            AndroidJNI.purchaseResponse(productId, isConsumable);
                            AndroidJNI.purchaseMessage(PURCHASE_SUCCEED);
                            isInAppRunning = false;
                        }
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {

                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                        // Error 102 flags the key as invalid, shows an alert and starts the same
                        // purchase again.
                        if (errorCode == 102) {
                            isInvalidBase64Key = true;
                            AISGeneral.showSimpleMessgeDialog(me, "Alert!", "Invalid Base64Key", "Ok");
                            billingProcessor.purchase(me, inAppId);
                        } else if (errorCode == 7) {
                            AndroidJNI.purchaseResponse(inAppId, isConsumable);
                            if (isConsumable) {
                                billingProcessor.consumePurchase(inAppId);
                                AndroidJNI.purchaseMessage(PURCHASE_SUCCEED);
                            } else {
                                AndroidJNI.purchaseMessage(ALREADY_PURCHASED);
                            }
                        } else {
                            AndroidJNI.purchaseMessage(PURCHASE_FAILED);
                        }
                        // Every error path, including 102 after it restarts the purchase, marks
                        // the purchase flow finished.
                        isInAppRunning = false;
                    }

                    @Override
                    public void onBillingInitialized() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnLoadInterstitialListener(onLoadInterstitialListener interstitialListener) {
        Cocos2dxActivityOld.interstitialListener = interstitialListener;
    }

    /**
     * Keeps only the first non-null ID; once an ID is stored, later calls are ignored.
     */
    public void setInterstitialId(String id) {
        try {
            if (interstitialId == null) {
                interstitialId = id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setInmobiInterstitialId(String id) {
    }

    /**
     * Sets readiness according to the timer settings, then requests an AdMob interstitial when an
     * ID exists and the ad type includes AdMob; nothing happens if interstitials are off or
     * in-house testing is on.
     */
    public static void loadAdmobInterstitialAd() {
        if (AISCommon.enableInterstitial && !AISCommon.enableAisTesting) {
            // Apps designed for families are forced into timer mode with a 100,000 ms (100 s) gap
            // and start out not ready.
            if (AISCommon.isDesignedForFamily) {
                AISCommon.enableTimerInterstitialAd = true;
                AISCommon.INTERSTITIAL_INTERVAL_IN_MILLISECONDS = 100000;
                readyToShowInterstitial = false;
            }
            // In timer mode the first ad waits for a countdown to finish; otherwise an ad may show
            // on the next request.
            if (AISCommon.enableTimerInterstitialAd) {
                readyToShowInterstitial = false;
            } else {
                readyToShowInterstitial = true;
            }
            if (interstitialId == null) {
                Log.d("loadAdmobInterstitialAd", "loadAdmobInterstitialAd: can't able to find admob interstitial id");
            } else if (INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_ADMOB_ONLY || INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_ADMOB_AIS_BOTH) {
                requestForAdMobInterstitial();
            }
        }
    }

    /**
     * Builds a new InterstitialAd on each call, replacing the previous one, and adds keywords,
     * test devices and family or child-directed flags before loading.
     */
    private static void requestForAdMobInterstitial() {
        if (INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_ADMOB_ONLY || INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_ADMOB_AIS_BOTH) {
            try {
                interstitial = new InterstitialAd(me);
                interstitial.setAdUnitId(interstitialId);
                List<String> keywords = AISNewDialog2.adkeywords;
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                // Keywords come from AISNewDialog2.adkeywords; a null or empty list adds none.
                if (keywords != null && keywords.size() > 0) {
                    for (int i = 0; i < keywords.size(); i++) {
                        adRequestBuilder.addKeyword(keywords.get(i));
                    }
                }
                adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                // Family apps add the designed-for-family flag as an AdMob network extra; the
                // COPPA setting below tags the request separately.
                if (AISCommon.isDesignedForFamily) {
                    Bundle extrasBundle = new Bundle();
                    extrasBundle.putBoolean("is_designed_for_family", true);
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extrasBundle);
                }
                if (AISCommon.enableCOPPA) {
                    adRequestBuilder.setIsDesignedForFamilies(true);
                    adRequestBuilder.tagForChildDirectedTreatment(true);
                }
                adRequestBuilder.addTestDevice(deviceId);
                AdRequest adRequest = adRequestBuilder.build();
                interstitial.loadAd(adRequest);
                // In timer mode the countdown starts when the request is made, so the wait
                // overlaps with loading.
                if (AISCommon.enableTimerInterstitialAd) {
                    startTimerForInterstital();
                }
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        String eCode = AISGeneral.getErrorReason(errorCode);
                        String message = String.format("onAdFailedToLoad Interstitial (%s)", eCode);
                        Log.e("onAdFailedToLoad", message);
                        // Dropping the failed ad lets showFullAd reload it, since it reloads only
                        // when interstitial is null.
                        interstitial = null;
                        if (interstitialListener != null) {
                            interstitialListener.onLoadInterstitial();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Tells native code that the AdMob ad was dismissed.
                        AndroidJNI.interstialAdClosed();
                    }
                });


            } catch (Exception e) {
                // Any failure while building the request stops AdMob attempts for the rest of the
                // process by switching to in-house ads only.
                INTERSTITIAL_AD_TYPE = INTERSTITIAL_AD_TYPE_AIS_ONLY;
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a full-screen ad at the level screen only when AISNewDialog2 allows it; no listener is
     * given, so no callback follows.
     */
    public static void showInterstitialAd() {
        if (AISNewDialog2.showFullAdAtLevelScreen) {
            showFullAd(null);
        }
    }

    /**
     * Returns false only when ads are gated off up front; otherwise it returns true even if no ad
     * ends up showing, because the decision runs later on the UI thread. The listener is called
     * whenever no ad is shown, so callers should continue in it.
     */
    public static boolean showFullAd(FullAdBackPressedListener listener) {
        boolean isShown = false;

        fullAdBackPressedListener = listener;
        try {
            Log.e("Cocos2dxActivity", "showInterstitialAd");
            // Ads are skipped when disabled, in in-house testing, when the store flag is set,
            // after ads were purchased (checkAd), or when the type is none.
            if (AISCommon.enableInterstitial && !AISCommon.enableAisTesting && !isXieoamiStore && !checkAd() && INTERSTITIAL_AD_TYPE != INTERSTITIAL_AD_TYPE_NONE) {
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closing the in-house dialog with back runs the same cleanup as closing
                        // an AdMob ad.
                        AISInterstitialDialog.setOnBackPressedListener(new AISInterstitialDialog.OnBackPressedListener() {
                            @Override
                            public void onBackPressed(boolean isAISReady) {
                                closeInterstitialAd();
                            }
                        });
                        // Timer plus click mode: both readiness and the click count must pass.
                        // Example: with an interval of 5 clicks and a count of 3, the listener is
                        // called; at 5 the count resets to 0 and an ad is tried.
                        if (AISCommon.enableTimerInterstitialAd && AISCommon.enableCountOnClickInterstitialAd) {
                            Log.e("2", "showInterstitialAd: enableTimerInterstitialAd: enableCountOnClickInterstitialAd:" + "\nreadyToShowInterstitial:" + readyToShowInterstitial
                                    + "\nclickCountBeforeAdShow:" + "(" + Cocos2dxGLSurfaceView.clickCountBeforeAdShow + ")" + ">=" + " Interval click:" + "(" + AISCommon.INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS + ")" + "=" + (Cocos2dxGLSurfaceView.clickCountBeforeAdShow >= AISCommon.INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS));
                            if (!readyToShowInterstitial) {
                                callFullAdListener();
                                return;
                            } else if (Cocos2dxGLSurfaceView.clickCountBeforeAdShow < AISCommon.INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS) {
                                callFullAdListener();
                                return;
                            } else {
                                // The click count is reset once the thresholds pass, even if
                                // neither source turns out to have an ad.
                                Cocos2dxGLSurfaceView.clickCountBeforeAdShow = 0;
                                // AdMob is preferred when it has a loaded ad; the in-house dialog
                                // is the fallback.
                                if (interstitial != null && interstitial.isLoaded()) {
                                    interstitial.show();
                                    readyToShowInterstitial = false;
                                    isFullAdOpened = true;
                                    return;
                                } else if (AISNewDialog2.getInterstitialStatus()) {
                                    showAisInterstitialAd();
                                    readyToShowInterstitial = false;
                                    return;
                                } else {
                                    callFullAdListener();
                                }
                            }
                        } else if (AISCommon.enableTimerInterstitialAd) {
                            Log.e("3", "showInterstitialAd enableTimerInterstitialAd:" + "\nreadyToShowInterstitial: " + readyToShowInterstitial);

                            if (!readyToShowInterstitial) {
                                callFullAdListener();
                                return;
                            } else {
                                Log.d("3", (interstitial != null) + "");
                                Log.d("3", (AISNewDialog2.getInterstitialStatus()) + "&&");
                                if (interstitial != null && interstitial.isLoaded()) {
                                    interstitial.show();
                                    readyToShowInterstitial = false;
                                    isFullAdOpened = true;
                                    return;
                                } else if (AISNewDialog2.getInterstitialStatus()) {
                                    showAisInterstitialAd();
                                    readyToShowInterstitial = false;
                                    return;
                                } else {
                                    callFullAdListener();
                                }
                            }
                        } else if (AISCommon.enableCountOnClickInterstitialAd) {
                            Log.e("4", "showInterstitialAd: enableCountOnClickInterstitialAd:" + "\nClicks done:" + "(" + Cocos2dxGLSurfaceView.clickCountBeforeAdShow + ")" + "<=" + "Interval\t Click:" + "(" + AISCommon.INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS + ")" + "=" + (Cocos2dxGLSurfaceView.clickCountBeforeAdShow >= AISCommon.INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS));
                            if (Cocos2dxGLSurfaceView.clickCountBeforeAdShow < AISCommon.INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS) {
                                callFullAdListener();
                                return;
                            } else {
                                Cocos2dxGLSurfaceView.clickCountBeforeAdShow = 0;
                                if (interstitial != null && interstitial.isLoaded()) {
                                    interstitial.show();
                                    isFullAdOpened = true;
                                    return;
                                } else if (AISNewDialog2.getInterstitialStatus()) {
                                    showAisInterstitialAd();
                                    return;
                                } else {
                                    callFullAdListener();
                                }
                            }
                        } else {
                            if (interstitial != null && interstitial.isLoaded()) {
                                interstitial.show();
                                isFullAdOpened = true;
                                return;
                            } else if (AISNewDialog2.getInterstitialStatus()) {
                                showAisInterstitialAd();
                                return;
                            } else {
                                callFullAdListener();
                            }
                        }
                        // Reached only when no ad was shown; a missing AdMob ad is requested again
                        // so a later call may have one.
                        if (interstitial == null && (INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_ADMOB_ONLY || INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_ADMOB_AIS_BOTH)) {
                            loadAdmobInterstitialAd();
                        }
                    }
                });
            } else {
                return isShown;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Tells the caller of showFullAd that it can continue; it does nothing when no listener was
     * given.
     */
    private static void callFullAdListener() {
        if (fullAdBackPressedListener != null) {
            fullAdBackPressedListener.onFullAdBackPressed();
        }
    }

    /**
     * Shows the in-house interstitial and scales up the view, but only when the ad type allows
     * in-house ads.
     */
    public static void showAisInterstitialAd() {
        if (INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_AIS_ONLY || INTERSTITIAL_AD_TYPE == INTERSTITIAL_AD_TYPE_ADMOB_AIS_BOTH) {
            try {
                AISNewDialog2.shownInterstitialAd();
                AISActivity.scaleUpView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs after any full-screen ad ends: it notifies the listener, requests a fresh AdMob ad,
     * scales the view down and, in timer mode, restarts the countdown at the current interval.
     */
    public static void closeInterstitialAd() {
        callFullAdListener();
        try {
            // Clearing the old ad first means showFullAd can't show an already used ad before the
            // new load completes.
            interstitial = null;
            requestForAdMobInterstitial();

            AISActivity.scaleDownView();
            if (AISCommon.enableTimerInterstitialAd) {
                // changeTimerForInterstital rebuilds the timer and startTimerForInterstital then
                // runs it; their posted runnables execute in that order on the UI thread.
                changeTimerForInterstital();
                startTimerForInterstital();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the URL with an ACTION_VIEW intent on the UI thread; a bad URL or a missing handler is
     * caught and logged.
     */
    public static void openURL(final String url) {
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    me.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Chooses a more-apps URL from two keys: an account code taken from substrings of the
     * lowercased package name, and the store code in Cocos2dxActivity.myStore.
     */
    public static void openMoreApps() {
        try {
            String url = null;
            int ACCOUNT = 0;
            // Substrings are tested in order and the first match wins, mapping to account codes 1,
            // 3, 2 and 1.
            String packageName = me.getPackageName().toLowerCase(Locale.getDefault());
            if (packageName.contains("gameimax")) {
                ACCOUNT = 1;
            } else if (packageName.contains("gamecastor")) {
                ACCOUNT = 3;
            } else if (packageName.contains("gameiva")) {
                ACCOUNT = 2;
            } else if (packageName.contains("arthisoft")) {
                ACCOUNT = 1;
            }

            // Store codes "2", "3" and "5" each have their own set of string resources, and any
            // other code returns without opening anything.
            if (Cocos2dxActivity.myStore.equalsIgnoreCase("2")) {
                if (ACCOUNT == 1) {
                    url = me.getString(R.string.more_play_gameimax);
                } else if (ACCOUNT == 3) {
                    url = me.getString(R.string.more_play_gamecastor);
                } else if (ACCOUNT == 2) {
                    url = me.getString(R.string.more_play_gameiva);
                }
            } else if (Cocos2dxActivity.myStore.equalsIgnoreCase("3")) {
                if (ACCOUNT == 1) {
                    url = me.getString(R.string.more_amazon_gameimax);
                } else if (ACCOUNT == 3) {
                    url = me.getString(R.string.more_amazon_gamecastor);
                } else if (ACCOUNT == 2) {
                    url = me.getString(R.string.more_amazon_gameiva);
                }
            } else if (Cocos2dxActivity.myStore.equalsIgnoreCase("5")) {
                if (ACCOUNT == 1) {
                    url = me.getString(R.string.more_korean_gameimax);
                } else if (ACCOUNT == 3) {
                    url = me.getString(R.string.more_korean_gamecastor);
                } else if (ACCOUNT == 2) {
                    url = me.getString(R.string.more_korean_gameiva);
                }
            } else {
                return;
            }
            // If no substring matched, url stays null and the failure is caught inside openURL.
            openURL(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission state is checked again on each resume, since it may have changed in system
        // settings while the app was in the background.
        PermissionUtils.verifyPermission(me);
        // Showing an AdMob interstitial moves this activity to the background, so resuming after
        // show() is treated as the ad having closed.
        if (isFullAdOpened) {
            closeInterstitialAd();
        }
        isFullAdOpened = false;
        Log.e("cocos2dxactivity", "onresume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("cocos2dxactivity", "onPause");
    }

    @Override
    protected void onDestroy() {
        // Billing is released before the process is ended by System.exit.
        me.finish();
        if (billingProcessor != null)
            billingProcessor.release();

        System.exit(0);
        super.onDestroy();
    }

    /**
     * Reads the ad-removal flag from the SharedPreferences file named after the package, in
     * private mode 0; it defaults to false when the flag has never been written.
     */
    public static boolean checkAd() {
        return me.getSharedPreferences(me.getPackageName(), 0).getBoolean(IS_AD_PURCHASED, false);
    }
// in app

    public static void purchaseProduct(String iabId, boolean isConsumable) {
        try {
            // A second call while a flow is running is ignored without any callback.
            if (!isInAppRunning) {
                if (isInvalidBase64Key) {
                    AISGeneral.showSimpleMessgeDialog(me, "Alert!", "Invalid Base64Key", "Ok");
                } else {
                    isInAppRunning = true;
                    // The consumable flag and product ID go into statics so that the billing
                    // callbacks can read them.
                    Cocos2dxActivityOld.isConsumable = isConsumable;
                    inAppId = iabId;
                    if (billingProcessor != null) {
                        // An item already owned is granted at once without the Play purchase
                        // screen: a consumable is consumed and reported as a success, anything
                        // else as already purchased.
                        if (billingProcessor.isPurchased(inAppId)) {
                            AndroidJNI.purchaseResponse(inAppId, isConsumable);
                            if (isConsumable) {
                                billingProcessor.consumePurchase(inAppId);
                                AndroidJNI.purchaseMessage(PURCHASE_SUCCEED);
                            } else {
                                AndroidJNI.purchaseMessage(ALREADY_PURCHASED);
                            }
                            isInAppRunning = false;
                        } else {
                            billingProcessor.purchase(me, inAppId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports every owned product to native code as non-consumable, then sends a single restored
     * or restore-failed message depending on whether the list was empty.
     */
    public static void restorePurchase() {
        try {
            Log.e("msg", "restorePurchase cocos2dx");
            if (!isInAppRunning) {
                isInAppRunning = true;
                List<String> productList = billingProcessor.listOwnedProducts();
                for (int i = 0; i < productList.size(); i++) {
                    AndroidJNI.purchaseResponse(productList.get(i), false);
                }
                if (productList.size() == 0) {
                    AndroidJNI.purchaseMessage(PRODUCT_RESTORE_FAILED);
                } else {
                    AndroidJNI.purchaseMessage(PRODUCT_RESTORED);
                }
                isInAppRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles image share, pick and capture results first, then gives billing a chance at the same
     * result; the in-app flag is cleared for every result that reaches the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case AndroidJNI.SHARE_IMAGE_REQUEST:
                    AndroidJNI.saveShareCallback();
                    break;
                case AndroidJNI.PICK_PICTURE:
                    if (resultCode == Activity.RESULT_OK) {
                        // The gallery result's URI is resolved to a file path through the
                        // MediaStore DATA column, reading only the first row.
                        Uri selectedImage = data.getData();
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePath[0]);
                        String picturePath = c.getString(columnIndex);
                        c.close();
                        useImage(picturePath);
                    } else {
                        // A cancelled pick returns right away, so billing does not see this result
                        // and isInAppRunning is not cleared.
                        return;
                    }
                    break;
                case AndroidJNI.TAKE_PICTURE:
                    if (resultCode == Activity.RESULT_OK) {
                        // The camera wrote its photo to the path stored in
                        // AndroidJNI.imageFilePath before the capture began.
                        useImage(AndroidJNI.imageFilePath);
                    }
                    break;

            }


            // Only results that the billing library does not claim go on to the superclass.
            if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            isInAppRunning = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Decodes the image from a local file path with no memory or disk caching, applies its EXIF
     * orientation, uses RGB_565 (2 bytes per pixel), and passes the bitmap to SaveImageTask;
     * failed or cancelled loads do nothing.
     */
    void useImage(String filepath) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoader.getInstance().loadImage("file://" + filepath, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                new SaveImageTask().execute(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Called when a full-screen ad request ends without showing an ad, or when a shown ad is
     * closed.
     */
    interface FullAdBackPressedListener {
        void onFullAdBackPressed();
    }

    /**
     * Called when an AdMob interstitial fails to load.
     */
    public interface onLoadInterstitialListener {
        void onLoadInterstitial();
    }

    /**
     * Receives only whether storage permission was granted.
     */
    public interface onPermissionChange {
        void onPermissionChanged(boolean isPermissionGranted);
    }

    /**
     * Saves the chosen bitmap as a JPEG-named file in the app cache directory off the UI thread,
     * showing a progress dialog meanwhile, then gives the file name to native code.
     */
    class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(me, "", "");
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            // The name uses the current time in milliseconds, as in Image_<millis>.jpg, so files
            // saved in different milliseconds get different names.
            String fileName = "Image_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
            File photoFile = new File(getCacheDir(), fileName);
            AndroidJNI.saveBitmapToPath(bitmaps[0], photoFile.getAbsolutePath());
            // Only the bare file name is returned, not the full path, so native code must look for
            // it in the cache directory.
            return fileName;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed only if it is still showing before native code is called
            // back.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            AndroidJNI.getImageCallback(s);
        }

    }
}
