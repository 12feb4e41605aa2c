/*
 * Wraps the Google Mobile Ads SDK as one interstitial source and one rewarded source for
 * AdManager. A static initialize step starts the SDK and rates the device from 1 to 4 by how long
 * the init call blocked; a rate of 4 stops both prepare methods from loading. A prepare method
 * starts a load, and the SDK load callback stores the ad, records when it became ready and
 * notifies the listener. A show method clears the loaded flag, attaches full-screen callbacks and
 * presents the ad, so the next prepare loads a fresh one. Interstitial and rewarded state are kept
 * apart, each with its own lock around its loaded flag and ready time, and a reward is granted
 * only after both the earned and the closed callbacks have arrived, in either order.
 */
package Ads.admob;

import Ads.AdManager;
import Ads.callbacks.InterstitialAdUnit;
import Ads.callbacks.InterstitialListener;
import Ads.callbacks.RewardedAdUnit;
import Ads.callbacks.RewardedListener;

import Global.GlobalConfig;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.cocos2dx.cpp.AppActivity;

public class AdmobAdUnit implements InterstitialAdUnit, RewardedAdUnit {

    /**
     * Static flags shared by every unit. initialize returns early while either one is set, and the
     * SDK completion listener sets initialized and clears initializing.
     */
    private static boolean initializing = false;
    private static boolean initialized = false;
    private static final Object initLock = new Object();

    /**
     * Set at the start of doInitialize so the blocking time of MobileAds.initialize can be
     * measured.
     */
    private static long initStartTime;
    /**
     * Stays 0 until measured, then holds 1 to 4. It is also raised from 3 to 4 when a single load
     * call blocks for more than 4.5 s. Because it is static, a 4 from any unit stops loading in
     * every unit.
     */
    private static int anrRate = 0;
    private static final Object anrLock = new Object();

    // INTERSTITIAL //

    protected String interstitialId = null;
    private final Object interstitialLock = new Object();
    private boolean interstitialShowing = false;
    private boolean interstitialLoaded = false;
    /**
     * Nonzero while a load request is pending. For two minutes it keeps prepareInterstitial from
     * issuing a second request.
     */
    private long interstitialLoadTime = 0;
    /**
     * Time the current ad arrived. The ad counts as timed out 50 minutes later.
     */
    private long interstitialReadyTime = 0;
    private InterstitialAd interstitialAd = null;
    private InterstitialListener interstitialListener = null;

    // REWARDED //

    protected String rewardedId = null;
    private final Object rewardedLock = new Object();
    /**
     * Set by the close and earned callbacks of the current show, and reset before each show.
     * Whichever callback arrives second grants the reward.
     */
    private boolean rewardClosed = false;
    private boolean rewardEarned = false;
    private boolean rewardedLoaded = false;
    private long rewardedLoadTime = 0;
    private long rewardedReadyTime = 0;
    private RewardedAd rewardedAd = null;
    /**
     * Holds the ad being displayed after it has been moved out of rewardedAd. This lets a new
     * rewarded ad load during display.
     */
    private RewardedAd showingRewardedAd = null;
    private RewardedListener rewardedListener = null;

    // STATIC //

    public static void initialize(int userANRRate) {
        if (initialized || initializing) {
            return;
        }
        synchronized (initLock) {
            initializing = true;
        }
        // Rates 1 and 2 mean init was measured as fast, so it runs on the caller's thread. Any
        // other value, including 0 for an unmeasured device, runs it on a new thread so a slow
        // init cannot stall the caller.
        if (userANRRate == 1 || userANRRate == 2) {
            doInitialize();
        } else {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        doInitialize();
                    } catch (Exception ex) {
                        // Resetting both flags on a background failure lets a later initialize
                        // call try again.
                        synchronized (initLock) {
                            initialized = false;
                            initializing = false;
                        }
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Measures only how long the MobileAds.initialize call itself blocks, not how long it takes to
     * complete. It reports the resulting rate through AdManager.onUserANRRateDetected. Completion
     * is reported separately, from the SDK listener.
     */
    private static void doInitialize() {
        initStartTime = System.currentTimeMillis();
        MobileAds.initialize(AppActivity.sharedInstance(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus initializationStatus) {
                synchronized (initLock) {
                    initialized = true;
                    initializing = false;
                }
                AdManager.log("Admob: Init Complete");
                AdManager.onMediationInitCompleted();
            }
        });
        // Rate the device by how long the initialize call blocked
        long time = System.currentTimeMillis() - initStartTime;
        // Boundaries worked through: 800 ms gives 1, 1999 ms gives 2, 2000 to 4499 ms gives 3, and
        // 4500 ms or more gives 4.
        if (time <= 800) {
            synchronized (anrLock) {
                anrRate = 1;
            }
        } else if (time < 2000) {
            synchronized (anrLock) {
                anrRate = 2;
            }
        } else {
            synchronized (anrLock) {
                if (time < 4500) {
                    anrRate = 3;
                } else {
                    anrRate = 4;
                }
            }
        }
        AdManager.onUserANRRateDetected(anrRate);
    }

    /**
     * Both getters read the static flags without taking initLock.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isInitializing() {
        return initializing;
    }

    // INTERSTITIAL //

    public String getInterstitialId() {
        // Reads the ID from GlobalConfig on the first call and caches it in the field.
        if (interstitialId == null) {
            interstitialId = GlobalConfig.getAdmobInterstitialID();
        }
        return interstitialId;
    }

    public boolean isInterstitialReady() {
        synchronized (interstitialLock) {
            // Ready only if an ad is held, is not marked as showing, has its loaded flag set, and
            // arrived less than 50 minutes ago.
            return (interstitialAd != null && !interstitialShowing && interstitialLoaded && !isInterstitialTimedOut());
        }
    }

    public boolean isInterstitialExpired() {
        try {
            // A request older than 120000 ms counts as expired. The load time is reset at the same
            // moment, so only the first check returns true. For example, a load started at t=0 and
            // checked at t=130 s returns true, and the next check returns false.
            if (interstitialLoadTime > 0 && System.currentTimeMillis() - interstitialLoadTime > (1000 * 60 * 2)) {
                interstitialLoadTime = 0;
                return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }

    public boolean isInterstitialTimedOut() {
        try {
            // 50 minutes is 3,000,000 ms measured from interstitialReadyTime. For example, an ad
            // ready at t=0 is timed out from t=50 min plus 1 ms.
            return (interstitialAd != null && interstitialLoaded && System.currentTimeMillis() - interstitialReadyTime > (1000 * 60 * 50));
        } catch (Exception ex) {

        }
        return false;
    }

    @Override
    public void setListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    @Override
    public int getInterstitialPriority() {
        return 10;
    }

    @Override
    public boolean prepareInterstitial(final boolean forPrecache) {
        synchronized (anrLock) {
            if (anrRate == 4) {
                return false;
            }
        }
        AdManager.log("Admob: Prepare Interstitial Ad");
        try {
            // A timed-out ad, or one already passed to showInterstitial, is dropped here so that a
            // fresh ad is requested below.
            if (interstitialAd != null && (isInterstitialTimedOut() || interstitialShowing)) {
                interstitialAd = null;
                synchronized (interstitialLock) {
                    interstitialLoaded = false;
                    interstitialReadyTime = 0;
                }
                interstitialLoadTime = 0;
                interstitialShowing = false;
            }
            if (interstitialAd == null) {
                // A request younger than two minutes is treated as still pending and is not
                // repeated. Once it is older, isInterstitialExpired clears it and a new request
                // goes out.
                if (interstitialLoadTime > 0 && !isInterstitialExpired()) {
                    return true;
                } else {
                    interstitialLoadTime = System.currentTimeMillis();
                    synchronized (interstitialLock) {
                        interstitialLoaded = false;
                        interstitialReadyTime = 0;
                    }
                    long startTime = System.currentTimeMillis();
                    // Precache loads mute the ad by setting the SDK's app-wide volume, which
                    // affects every ad.
                    float volume = (forPrecache) ? 0f : 1f;
                    MobileAds.setAppVolume(volume);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(AppActivity.sharedInstance(), getInterstitialId(), adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd ad) {
                                    AdmobAdUnit.this.onInterstitialAdLoaded(ad);
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    AdmobAdUnit.this.onInterstitialLoadFailed(loadAdError);
                                }
                            });
                    synchronized (anrLock) {
                        // On a device rated 3, a load call that itself blocks for more than 4.5 s
                        // raises the rate to 4. After that, every later prepare on every unit
                        // returns false.
                        if (anrRate == 3 && System.currentTimeMillis() - startTime > 4500) {
                            anrRate = 4;
                            AdManager.onUserANRRateDetected(4);
                        }
                    }
                    return true;
                }
            } else {
                // An ad is already cached, so it is marked loaded, the pending marker is cleared
                // and the listener is told again. The method returns false because no request was
                // started.
                synchronized (interstitialLock) {
                    interstitialLoaded = true;
                }
                interstitialLoadTime = 0;
                InterstitialListener listener = interstitialListener;
                if (listener != null) {
                    listener.onInterstitialLoaded(this);
                }
                return false;
            }
        } catch (Exception ex) {
            // Clearing the pending marker lets the next prepare retry at once instead of waiting
            // two minutes.
            interstitialLoadTime = 0;
            return false;
        }
    }

    @Override
    public boolean showInterstitial(final boolean forPrecache) {
        try {
            if (interstitialAd != null) {
                if (isInterstitialTimedOut() || interstitialShowing) {
                    interstitialAd = null;
                    synchronized (interstitialLock) {
                        interstitialLoaded = false;
                        interstitialReadyTime = 0;
                    }
                    return false;
                } else {
                    // The loaded flag is cleared before display, so isInterstitialReady reports
                    // false while the ad is on screen.
                    synchronized (interstitialLock) {
                        interstitialLoaded = false;
                        interstitialReadyTime = 0;
                    }
                    float volume = (forPrecache) ? 0f : 1f;
                    MobileAds.setAppVolume(volume);
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AdmobAdUnit.this.onInterstitialClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            AdmobAdUnit.this.onInterstitialShowFailed();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            AdmobAdUnit.this.onInterstitialShown();
                        }
                    });
                    // Marks the ad as used, so the next prepareInterstitial discards it even if no
                    // close callback ever arrives.
                    interstitialShowing = true;
                    interstitialAd.show(AppActivity.sharedInstance());
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * This is the SDK load callback. It stores the ad, clears the pending marker, and starts the
     * 50-minute window by setting the ready time. The mediation adapter name is logged only when
     * response info is present.
     */
    public void onInterstitialAdLoaded(final InterstitialAd ad) {
        if (ad != null && ad.getResponseInfo() != null) {
            AdManager.log("Admob: Interstitial Ad Did Cached => " + ad.getResponseInfo().getMediationAdapterClassName());
        }
        interstitialAd = ad;
        interstitialShowing = false;
        synchronized (interstitialLock) {
            interstitialLoadTime = 0;
            interstitialLoaded = true;
            interstitialReadyTime = System.currentTimeMillis();
        }
        InterstitialListener listener = interstitialListener;
        if (listener != null) {
            listener.onInterstitialLoaded(this);
        }
    }

    /**
     * Clears the pending marker as well, so the next prepare requests a new ad immediately.
     */
    public void onInterstitialLoadFailed(final LoadAdError adError) {
        AdManager.log("Admob: Interstitial Ad Did Failed To Load => " + adError.toString());
        interstitialAd = null;
        synchronized (interstitialLock) {
            interstitialReadyTime = 0;
            interstitialLoaded = false;
            interstitialLoadTime = 0;
        }
        InterstitialListener listener = interstitialListener;
        if (listener != null) {
            listener.onInterstitialLoadFailed(this);
        }
    }

    /**
     * Only clears the loaded state; the ad and the showing flag are kept, and the listener is not
     * told. The next prepare discards the ad because it is still marked as showing.
     */
    public void onInterstitialShowFailed() {
        AdManager.log("Admob: Interstitial Ad Did Failed To Show");
        synchronized (interstitialLock) {
            interstitialReadyTime = 0;
            interstitialLoaded = false;
        }
    }

    /**
     * Dropping the ad makes the next prepare load a new one. The showing flag stays set until that
     * next ad loads.
     */
    public void onInterstitialClosed() {
        AdManager.log("Admob: Interstitial Ad Did Close");
        interstitialAd = null;
        synchronized (interstitialLock) {
            interstitialReadyTime = 0;
            interstitialLoaded = false;
        }
        InterstitialListener listener = interstitialListener;
        if (listener != null) {
            listener.onInterstitialClosed(this);
        }
    }

    public void onInterstitialShown() {
        AdManager.log("Admob: Interstitial Ad Did Show");
        InterstitialListener listener = interstitialListener;
        if (listener != null) {
            listener.onInterstitialShown(this);
        }
    }

    // REWARDED //

    public String getRewardedId() {
        // Reads the ID from GlobalConfig once and caches it; AdmobExtraAdUnit overrides this to
        // use a different ID.
        if (rewardedId == null) {
            rewardedId = GlobalConfig.getAdmobVideoID();
        }
        return rewardedId;
    }

    public boolean isRewardedReady() {
        synchronized (rewardedLock) {
            // There is no showing flag here, because showRewarded moves the ad out of rewardedAd
            // and so the ad reads as not ready during display.
            return (rewardedLoaded && rewardedAd != null && !isRewardedTimedOut());
        }
    }

    public boolean isRewardedExpired() {
        try {
            // Uses the same two-minute pending window as the interstitial, and also resets the
            // load time on the first true result.
            if (rewardedLoadTime > 0 && System.currentTimeMillis() - rewardedLoadTime > (1000 * 60 * 2)) {
                rewardedLoadTime = 0;
                return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }

    public boolean isRewardedTimedOut() {
        try {
            // Uses the same 50-minute limit, counted from rewardedReadyTime.
            return (rewardedAd != null && rewardedLoaded && System.currentTimeMillis() - rewardedReadyTime > (1000 * 60 * 50));
        } catch (Exception ex) {

        }
        return false;
    }

    @Override
    public void setListener(RewardedListener listener) {
        rewardedListener = listener;
    }

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public boolean isAutoLoadDisabled() {
        return false;
    }

    @Override
    public boolean prepareRewarded(final boolean forPrecache) {
        synchronized (anrLock) {
            if (anrRate == 4) {
                return false;
            }
        }
        AdManager.log("Admob: Prepare Video Ad");
        try {
            if (rewardedAd != null && isRewardedTimedOut()) {
                rewardedAd = null;
                synchronized (rewardedLock) {
                    rewardedLoaded = false;
                    rewardedReadyTime = 0;
                }
            }
            if (rewardedAd == null) {
                if (rewardedLoadTime > 0 && !isRewardedExpired()) {
                    return true;
                } else {
                    rewardedLoadTime = System.currentTimeMillis();
                    synchronized (rewardedLock) {
                        rewardedLoaded = false;
                        rewardedReadyTime = 0;
                    }
                    long startTime = System.currentTimeMillis();
                    float volume = (forPrecache) ? 0f : 1f;
                    MobileAds.setAppVolume(volume);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    RewardedAd.load(AppActivity.sharedInstance(), getRewardedId(), adRequest,
                            new RewardedAdLoadCallback() {
                                @Override
                                public void onAdLoaded(RewardedAd ad) {
                                    AdmobAdUnit.this.onRewardedAdLoaded(ad);
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    AdmobAdUnit.this.onRewardedLoadFailed(loadAdError);
                                }
                            });
                    synchronized (anrLock) {
                        if (anrRate == 3 && System.currentTimeMillis() - startTime > 4500) {
                            anrRate = 4;
                            AdManager.onUserANRRateDetected(4);
                        }
                    }
                    return true;
                }
            } else {
                // An ad is already cached, so the listener is told again and false is returned
                // because no request was started.
                synchronized (rewardedLock) {
                    rewardedLoaded = true;
                }
                rewardedLoadTime = 0;
                RewardedListener listener = rewardedListener;
                if (listener != null) {
                    listener.onRewardedLoaded(this);
                }
                return false;
            }
        } catch (Exception ex) {
            rewardedLoadTime = 0;
            return false;
        }
    }

    @Override
    public boolean showRewarded(boolean forPrecache) {
        try {
            if (rewardedAd != null) {
                if (isRewardedTimedOut()) {
                    rewardedAd = null;
                    synchronized (rewardedLock) {
                        rewardedLoaded = false;
                        rewardedReadyTime = 0;
                    }
                    return false;
                } else {
                    synchronized (rewardedLock) {
                        rewardedLoaded = false;
                        rewardedReadyTime = 0;
                    }
                    // Resetting both flags before each show keeps a leftover flag from an earlier
                    // ad from pairing with this ad's callbacks.
                    rewardEarned = false;
                    rewardClosed = false;
                    float value = (forPrecache) ? 0f : 1f;
                    MobileAds.setAppVolume(value);
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            AdmobAdUnit.this.onRewardedClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            AdmobAdUnit.this.onRewardedShowFailed(adError);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            AdmobAdUnit.this.onRewardedShown();
                        }
                    });
                    // The ad is handed to showingRewardedAd and rewardedAd is cleared, so
                    // prepareRewarded can load the next ad while this one is on screen.
                    showingRewardedAd = rewardedAd;
                    rewardedAd = null;
                    showingRewardedAd.show(AppActivity.sharedInstance(),
                            new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem reward) {
                                    AdmobAdUnit.this.onRewardEarned(reward);
                                }
                            });
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Stores the ad, clears the pending marker and starts the 50-minute window before notifying
     * the listener.
     */
    public void onRewardedAdLoaded(final RewardedAd ad) {
        if (ad != null && ad.getResponseInfo() != null) {
            AdManager.log("Admob: Video Ad Did Cached => " + ad.getResponseInfo().getMediationAdapterClassName());
        }
        rewardedAd = ad;
        rewardedLoadTime = 0;
        synchronized (rewardedLock) {
            rewardedLoaded = true;
            rewardedReadyTime = System.currentTimeMillis();
        }
        RewardedListener listener = rewardedListener;
        if (listener != null) {
            listener.onRewardedLoaded(this);
        }
    }

    public void onRewardedLoadFailed(final LoadAdError adError) {
        AdManager.log("Admob: Video Ad Did Failed To Load => " + adError.toString());
        // Clears the ad and the pending marker so the next prepare can request again at once.
        rewardedAd = null;
        rewardedLoadTime = 0;
        synchronized (rewardedLock) {
            rewardedLoaded = false;
            rewardedReadyTime = 0;
        }
        RewardedListener listener = rewardedListener;
        if (listener != null) {
            listener.onRewardedLoadFailed(this);
        }
    }

    /**
     * Only logs and notifies the listener. rewardedAd is already null, so the next prepare loads a
     * new ad.
     */
    public void onRewardedShowFailed(final AdError adError) {
        if (adError != null) {
            AdManager.log("Admob: Video Ad Did Failed To Show =>" + adError.toString());
        }
        RewardedListener listener = rewardedListener;
        if (listener != null) {
            listener.onRewardedShowFailed(this);
        }
    }

    public void onRewardedShown() {
        AdManager.log("Admob: Video Ad Did Show");
        RewardedListener listener = rewardedListener;
        if (listener != null) {
            listener.onRewardedShown(this);
        }
    }

    // The reward is granted once both the close and the earned callbacks have arrived
    public void onRewardedClosed() {
        AdManager.log("Admob: Video Ad Did Close");
        rewardClosed = true;
        // If the reward was earned first, the grant happens here. The listener then sees
        // onRewardGranted before onRewardedClosed. When closed comes first, onRewardedClosed is
        // reported now and the grant follows later from onRewardEarned.
        if (rewardEarned) {
            rewardEarned = false;
            rewardClosed = false;
            RewardedListener listener = rewardedListener;
            if (listener != null) {
                listener.onRewardGranted(this);
            }
            showingRewardedAd = null;
        }
        RewardedListener listener = rewardedListener;
        if (listener != null) {
            listener.onRewardedClosed(this);
        }
    }

    /**
     * The RewardItem is not read; only the fact that a reward was earned is recorded.
     */
    public void onRewardEarned(final RewardItem reward) {
        AdManager.log("Admob: Video Ad Did Completed");
        rewardEarned = true;
        // The close already arrived, so this callback completes the pair and grants the reward,
        // then clears both flags and releases the shown ad.
        if (rewardClosed) {
            rewardEarned = false;
            rewardClosed = false;
            RewardedListener listener = rewardedListener;
            if (listener != null) {
                listener.onRewardGranted(this);
            }
            showingRewardedAd = null;
        }
    }
}
