/*
 * Sets up interstitial and rewarded-video ad groups for native game code and gates every ad on a
 * user ANR rate and a mediation value. Native calls enter through the static methods, which mostly
 * post to the UI thread and act on a lazily created singleton. init builds the groups once and
 * starts SDK initialization. While that initialization is in progress, prepare requests are parked
 * in single-entry queues. Later, onMediationInitCompleted runs initCompleted, which loads queued
 * interstitials, then queued videos, then lets AdBanner show a waiting banner. Lifecycle hooks
 * reach each registered ad and then AdBanner.
 */
package Ads;

import Ads.admob.AdmobAdUnit;
import Ads.admob.AdmobExtraAdUnit;
import Ads.callbacks.ActivityAdCallback;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

import org.cocos2dx.cpp.AppActivity;

public class AdManager {

    /**
     * Object lock
     */
    private static final Object __shareAdManagerLock = new Object();
    /**
     * Created lazily by sharedInstance; the static getters read it without the lock and return 0
     * while it is null.
     */
    private static AdManager __sharedAdManagerInstance = null;

    /**
     * A value of 4 makes isAdDisable return true, which stops init, the prepare methods and the
     * banner.
     */
    private int m_userANRRate = 0;
    private boolean m_isInit = false;
    /**
     * Stays 0 until init; init keeps a nonzero value already set and otherwise takes the given
     * one, defaulting to 1.
     */
    private int m_mediation = 0;
    /**
     * When 0, init adds the extra rewarded unit to the video group if that unit has a rewarded id.
     */
    private int m_mediationFill = 0;

    private InterstitialManager m_interstitialGroup1 = null;
    private VideoManager m_videoGroup1 = null;

    /**
     * Receives activity pause, resume and context events; stays null if init returned early
     * because ads were disabled, and is created empty otherwise.
     */
    private ArrayList<ActivityAdCallback> m_allSupportAds = null;

    //after completed init
    private boolean m_interstitialPrepareIsMute = false;
    /**
     * Holds at most one group, added by prepareInterstitial during initialization and drained by
     * initCompleted; the mute flag above keeps the last value asked for.
     */
    private ArrayList<InterstitialManager> m_interstitialPrepareQueue = new ArrayList<InterstitialManager>();
    private boolean m_videoPrepareIsMute = false;
    private ArrayList<VideoManager> m_videoPrepareQueue = new ArrayList<VideoManager>();


    public static int getAdMediation() {
        if (__sharedAdManagerInstance == null) return 0;

        return __sharedAdManagerInstance.m_mediation;
    }

    public static int getUserANRRate() {
        if (__sharedAdManagerInstance == null) return 0;

        return __sharedAdManagerInstance.m_userANRRate;
    }

    /**
     * @details loads the queued interstitials, 100 ms apart; returns whether any was queued
     */
    private boolean checkInterstitialPrepareQueue() {
        boolean isWaitingAds = false;
        try {
            /* [Interstitial] */
            if (m_interstitialPrepareQueue.size() > 0) {
                long nDelay = 0;
                for (final InterstitialManager ad : m_interstitialPrepareQueue) {
                    // The first group loads at once and later ones are posted 100 ms apart: three
                    // queued groups would load at 0, 100 and 200 ms.
                    if (nDelay > 0) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //postDelay ==> NOT Block
                                ad.load(m_interstitialPrepareIsMute);
                            }
                        }, nDelay);
                    }else {
                        ad.load(m_interstitialPrepareIsMute);
                    }
                    nDelay += 100;
                    isWaitingAds = true;
                }
                // Cleared after scheduling, so a group is not loaded again by a later drain.
                m_interstitialPrepareQueue.clear();
            }
        } catch (Exception e) {}

        return isWaitingAds;
    }

    /**
     * Drains the video queue with the same 100 ms staggering as the interstitial queue, but
     * returns nothing.
     */
    private void checkVideoPrepareQueue() {
        try {
            /* [Video] */
            if (m_videoPrepareQueue.size() > 0) {
                long nDelay = 0;
                for (final VideoManager ad : m_videoPrepareQueue) {
                    if (nDelay > 0) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //postDelay ==> NOT Block
                                ad.load(m_videoPrepareIsMute);
                            }
                        }, nDelay);
                    }else {
                        ad.load(m_videoPrepareIsMute);
                    }
                    nDelay += 100;

                }
                m_videoPrepareQueue.clear();
            }
        } catch (Exception e) {}
    }

    private void initCompleted() {
        // When interstitials were loaded, the video queue is drained 300 ms later on the main
        // looper, after those loads have begun; otherwise it is drained right away.
        boolean isWaitingAds = checkInterstitialPrepareQueue();
        if (isWaitingAds) {
            //do with delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    //NOT Block
                    checkVideoPrepareQueue();
                }
            }, 300);
        } else {
            checkVideoPrepareQueue();
        }

        // Runs last, so a banner shown before initialization is displayed now.
        AdBanner.onAdmobInitCompleted();
    }

    public static boolean isAdDisable() {
        try {
            // Calling sharedInstance creates the manager if needed; any exception counts as not
            // disabled.
            if (sharedInstance().m_userANRRate == 4) {
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * Both branches test the same initialized state, so this is true when the mediation value is 1
     * or 2 and the SDK reports initialized; any other value gives false.
     */
    private boolean isMediationInited() {
        return (m_mediation == 1 && AdmobAdUnit.isInitialized())
                ||
                (m_mediation == 2 && AdmobAdUnit.isInitialized());
    }

    /**
     * While this holds, show calls are ignored, ready checks return false and prepare calls are
     * queued.
     */
    private boolean isMediationIniting() {
        return (m_mediation == 1 && AdmobAdUnit.isInitializing())
                ||
                (m_mediation == 2 && AdmobAdUnit.isInitializing());
    }

    public static native void jniAdANRRateDetected(int nRate);
    public static native void jniAdANRRateDetectedIronSource(int nRate);
    public static native void jniAdInterstitialDidCache(int canShow);
    public static native void jniAdInterstitialDidDismiss(int shouldReload);
    public static native void jniAdInterstitialDidShow(int isMuted);
    public static native void jniAdVideoCompleted(int success);
    public static native void jniAdVideoDidCache(int mediation);
    public static native void jniAdVideoDidCacheFailed();
    public static native void jniAdVideoDidDismiss(int shouldReward);
    public static native void jniAdVideoDidShow(int isMuted);
    public static native void jniAdVideoDidShowFailed(int isMuted);

    /**
     * The body is empty, so messages passed here are dropped.
     */
    public static void log(String msg) {
    }

    public static void onDestroy(Context context) {
        synchronized (__shareAdManagerLock) {
            // Returning here when no manager exists also skips AdBanner.onDestroy below; onPause
            // and onResume behave the same way.
            if (__sharedAdManagerInstance == null) return;
            __sharedAdManagerInstance.destroy(context);
        }
        AdBanner.onDestroy(context);
    }

    /**
     * @brief Platform Callback to Java
     */
    public static void onMediationInitCompleted() {
        // Moves to the UI thread, checks the instance under the lock, and runs initCompleted 500
        // ms later on the main looper.
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (__shareAdManagerLock) {
                    if (__sharedAdManagerInstance == null) return;

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            __sharedAdManagerInstance.initCompleted();
                        }
                    }, 500);
                }
            }
        });
    }

    public static void onPause(Activity activity) {
        synchronized (__shareAdManagerLock) {
            if (__sharedAdManagerInstance == null) return;
            __sharedAdManagerInstance.pause(activity);
        }
        AdBanner.onPause(activity);
    }

    public static void onResume(Activity activity) {
        synchronized (__shareAdManagerLock) {
            if (__sharedAdManagerInstance == null) return;
            __sharedAdManagerInstance.resume(activity);
        }
        AdBanner.onResume(activity);
    }

    public static void onUserANRRateDetected(final int nRate) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Written on the UI thread, so isAdDisable calls made before this runs still see
                // the old rate.
                sharedInstance().m_userANRRate = nRate;
            }
        });
        // The native callback goes through ActivityAdCallback.post rather than the UI thread.
        ActivityAdCallback.post(new Runnable() {
            @Override
            public void run() {
                jniAdANRRateDetected(nRate);
            }
        });
        if (nRate == 4) {
            //isCritical = true
            log("Admob: UserANRRate Detected Critical");
        }
    }
    public static void onUserANRRateDetectedIronSource(final int nRate) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().m_userANRRate = nRate;
            }
        });
        ActivityAdCallback.post(new Runnable() {
            @Override
            public void run() {
                jniAdANRRateDetectedIronSource(nRate);
            }
        });
        if (nRate == 4) {
            //isCritical = true
            log("IronSource: UserANRRate Detected Critical");
        }
    }

    public void pause(Activity activity) {
        if (m_allSupportAds != null && m_allSupportAds.size() > 0) {
            for (ActivityAdCallback ad : m_allSupportAds) {
                ad.onActivityPaused(activity);
            }
        }
    }

    public void resume(Activity activity) {
        if (m_allSupportAds != null && m_allSupportAds.size() > 0) {
            for (ActivityAdCallback ad : m_allSupportAds) {
                ad.onActivityReady(activity);
            }
        }
    }

    /**
     * @brief Passes the destroy to every supported ad
     * <p>
     * @param context
     */
    public void destroy(Context context) {
        if (m_allSupportAds != null && m_allSupportAds.size() > 0) {
            for (ActivityAdCallback ad : m_allSupportAds) {
                // Each registered ad receives onContextReady with the given context.
                ad.onContextReady(context);
            }
        }
    }

    /**
     * Singleton instance
     */
    public static AdManager sharedInstance() {
        synchronized (__shareAdManagerLock) {
            if (__sharedAdManagerInstance == null) {
                __sharedAdManagerInstance = new AdManager();
            }
            return __sharedAdManagerInstance;
        }
    }

    public static void staticInit(final int mediation, final int nUserANRRate, final int nMediationFill) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().init(mediation, nUserANRRate, nMediationFill);
            }
        });
    }

    public static boolean staticIsAdVideoCached() {
        return sharedInstance().isAdVideoCached();
    }

    public static boolean staticIsLoadingAdVideo() {
        return sharedInstance().isLoadingAdVideo();
    }

    public static void staticPrepareAdVideo(final boolean isMute) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().prepareAdVideo(isMute);
            }
        });
    }

    public static void staticPrepareInterstitial(final boolean isMute) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().prepareInterstitial(isMute);
            }
        });
    }

    public static boolean staticShowAdVideo(final boolean isMute) {
        // Cache state is read on the calling thread before the show is posted, so the result
        // reflects the state at call time, not the outcome of the show.
        boolean isCached = sharedInstance().isAdVideoCached();
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().showAdVideo(isMute);
            }
        });
        return isCached;
    }

    public static boolean staticShowInterstitial(final boolean isMute) {
        // Returns readiness at call time; the show itself runs later on the UI thread.
        boolean isReady = sharedInstance().isInterstitialReady();
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedInstance().showInterstitial(isMute);
            }
        });
        return isReady;
    }

    /**
     * @brief init
     */
    public void init(final int mediation, final int nUserANRRate, final int nMediationFill) {
        // Runs at most once per instance; later calls, including those from the prepare methods,
        // return here.
        if (m_isInit) return;
        m_isInit = true;

        if (m_mediation == 0) {
            m_mediation = mediation;
        }
        // default to mediation 1
        if (m_mediation == 0) {
            m_mediation = 1;
        }

        m_mediationFill = nMediationFill;

        // With ads disabled, the SDK is not initialized and the groups stay null, so ready checks
        // return false and show calls do nothing.
        if (AdManager.isAdDisable()) return;

        /**
         * @details Init Admob
         */
        log("Init Admob");
        AdmobAdUnit.initialize(nUserANRRate);

        /**
         * @details define your interstitial group below this line
         */
        m_interstitialGroup1 = new InterstitialManager();

        m_videoGroup1 = new VideoManager();
        // One unit object is shared by the interstitial group and the video group; a second unit
        // adds another video source.
        AdmobAdUnit admobUnit = new AdmobAdUnit();
        m_interstitialGroup1.add(admobUnit);
        m_videoGroup1.add(admobUnit);

        AdmobAdUnit admobVideoUnit = new AdmobAdUnit();
        m_videoGroup1.add(admobVideoUnit);

        if (m_mediationFill == 0) {
            AdmobExtraAdUnit extraUnit = new AdmobExtraAdUnit();
            // The extra unit joins only when its rewarded id is non-empty.
            if (!TextUtils.isEmpty(extraUnit.getRewardedId())) {
                m_videoGroup1.add(extraUnit);
            }
        }

        /**@details define End */
        m_allSupportAds = new ArrayList<ActivityAdCallback>();
    }

    /**
     * @brief interface
     */
     public boolean isAdVideoCached() {
        if (isMediationIniting()) {
            return false;
        }

        return (m_videoGroup1 != null)?m_videoGroup1.hasReadyAd():false;
    }

    public boolean isInterstitialReady() {
        if (isMediationIniting()) {
            return false;
        }

        return (m_interstitialGroup1 != null) ? m_interstitialGroup1.hasReadyAd():false;
    }

    public boolean isLoadingAdVideo() {
        if (isMediationIniting()) {
            // During initialization, a parked video request counts as loading.
            return (m_videoPrepareQueue.size() > 0);
        }
        return (m_videoGroup1 != null) ? m_videoGroup1.isBusy() : false;
    }

    public void prepareAdVideo(boolean isMute) {
        if (AdManager.isAdDisable()) return;

        //Init
        if (!isMediationInited() && !isMediationIniting()) {
            init(m_mediation, m_userANRRate, m_mediationFill);
        }

        /* [Video] */
        if (isMediationIniting()) {
            try {
                // The queue is emptied before adding, so repeated prepares during initialization
                // keep one group and the latest mute flag.
                if (m_videoPrepareQueue != null && m_videoPrepareQueue.size() > 0) {
                    m_videoPrepareQueue.clear();
                }

                if (m_videoGroup1 != null && m_videoPrepareQueue != null) {
                    m_videoPrepareQueue.add(m_videoGroup1);
                }
                m_videoPrepareIsMute = isMute;
            }catch (Exception e) {}
            return;
        }
        //cache
        if (m_videoGroup1 != null) {
            m_videoGroup1.load(isMute);
        }
    }

    public void prepareInterstitial(boolean isMute) {
        if (AdManager.isAdDisable()) return;

        //Init
        if (!isMediationInited() && !isMediationIniting()) {
            init(m_mediation, m_userANRRate, m_mediationFill);
        }

        /* [Interstitial] */
        if (isMediationIniting()) {
            try {
                if (m_interstitialPrepareQueue != null && m_interstitialPrepareQueue.size() > 0) {
                    m_interstitialPrepareQueue.clear();
                }

                if (m_interstitialGroup1 != null && m_interstitialPrepareQueue != null) {
                    m_interstitialPrepareQueue.add(m_interstitialGroup1);
                }
                m_interstitialPrepareIsMute = isMute;
            }catch (Exception e) {}
            return;
        }
        //cache
        if (m_interstitialGroup1 != null) {
            m_interstitialGroup1.load(isMute);
        }
    }

    public void showAdVideo(boolean isMute) {
        // Shows requested during initialization are dropped, not queued.
        if (isMediationIniting()) {
            return;
        }

        if (m_videoGroup1 != null) {
            m_videoGroup1.show(isMute);
        }
    }

    public void showInterstitial(boolean isMute) {
        if (isMediationIniting()) {
            return;
        }

        if (m_interstitialGroup1 != null) {
            m_interstitialGroup1.show(isMute);
        }
    }

}
