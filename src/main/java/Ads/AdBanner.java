/*
 * Shows and hides one bottom-anchored Google Mobile Ads banner and reports its state to native
 * code. The native-facing static methods post showBanner and dismissBanner to the UI thread.
 * There, a lazily created singleton builds the AdView once and reuses it. The AdListener overrides
 * and showBanner together decide when the native will-display callback fires, and display and
 * dismiss notices reach native code through the GL thread. Showing waits for ad SDK
 * initialization, which AdManager signals through onAdmobInitCompleted, and activity lifecycle
 * events are forwarded through onPause, onResume and onDestroy.
 */
package Ads;

import Ads.admob.AdmobAdUnit;

import Global.GlobalConfig;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import org.cocos2dx.cpp.AppActivity;

public class AdBanner extends AdListener {
    /**
     * Object lock
     */
    private static final Object __shareAdBannerLock = new Object();
    /**
     * Created lazily by sharedInstance; the static lifecycle hooks do nothing while it is still
     * null.
     */
    private static AdBanner __sharedAdBannerInstance = null;
    private static final Object __adBannerDidDisplayLock = new Object(); //for bannerDidDisplay
    private static final int __AdViewLayoutTag = 1000;
    /**
     * Set when showBanner runs before initialization finishes, so that onInitCompleted repeats the
     * show; dismissBanner clears it, which cancels a pending show.
     */
    private boolean m_isWaitingInitToShow = false;

    /**
     * banner ad
     */
    private String m_bannerID = null;

    /**
     * ad banner
     */
    private boolean m_adBannerShouldRequest = true;
    /**
     * Read from other threads by staticIsBannerDisplaying, so every write takes
     * __adBannerDidDisplayLock; true once will-display has been sent for the current showing.
     */
    private boolean m_adBannerDidDisplay = false;
    /**
     * Starts true so that a load finishing before any showBanner call does not report a display.
     */
    private boolean m_adBannerDidDismiss = true;
    /**
     * Set on a successful load and cleared only by destroy, so a banner that filled once is
     * reported as displayed right away on later shows.
     */
    private boolean m_adBannerDidFill = false;
    private Point m_adBannerPosition = new Point(0, 0);

    private com.google.android.gms.ads.AdView m_bannerView = null;
    private com.google.android.gms.ads.AdSize m_adSize = com.google.android.gms.ads.AdSize.BANNER;

    /**
     * Admob Banner EventHandler
     *
     * @param error
     */
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // The fill flag is left as it was, but the next showBanner sends a fresh request.
        m_adBannerShouldRequest = true;
    }

    @Override
    public void onAdLoaded() {
        m_adBannerDidFill = true;
        try {
            AppActivity.sharedInstance();
            // Reports only when the banner is meant to be visible and has not been reported yet;
            // if the load ends before showBanner, showBanner reports it through the fill flag
            // instead.
            if (!m_adBannerDidDisplay && !m_adBannerDidDismiss) {
                synchronized (__adBannerDidDisplayLock) {
                    m_adBannerDidDisplay = true;
                }
                adBannerWillDisplayCallback();
            }
        } catch (Exception e) {
        }
    }

    /**
     * adBannerWillDismiss Callback
     */
    private void adBannerWillDismissCallback() {
        //GL Thread
        AppActivity.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AdBanner.jniAdBannerWillDismiss();
            }
        });
    }
    public static native void jniAdBannerWillDismiss();

    /**
     * adBannerWillDisplay Callback
     */
    private void adBannerWillDisplayCallback() {

        // The height is read here, on the calling thread, so the GL runnable only passes a
        // captured float.
        final float height = m_adSize.getHeightInPixels(AppActivity.sharedInstance());

        //GL Thread
        AppActivity.sharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Height goes out before will-display within the same GL task, so native code
                // always receives them in that order.
                jniAdBannerDidGetHeight(height);
                jniAdBannerWillDisplay();
            }
        });
    }
    public static native void jniAdBannerDidGetHeight(float height);
    public static native void jniAdBannerWillDisplay();

    private com.google.android.gms.ads.AdSize getAdSize() {
        try {
            Activity activity = AppActivity.sharedInstance();
            WindowManager wm = activity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;
            float widthPixels = outMetrics.widthPixels;
            // Adaptive sizes take the width in dp: a 1080-pixel screen at density 2.75 gives 1080
            // / 2.75 ≈ 392.7, truncated to 392 below.
            float widthDp = widthPixels / density;

            return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) widthDp);
        } catch (Exception e) {

        }
        // Reached only when reading the display throws; the fixed standard banner size is used
        // instead.
        return com.google.android.gms.ads.AdSize.BANNER;
    }

    /**
     * @details Hide the Banner
     */
    private void dismissBanner() {
        m_isWaitingInitToShow = false;
        synchronized (__adBannerDidDisplayLock) {
            m_adBannerDidDisplay = false;
        }
        m_adBannerDidDismiss = true;
        // Forces a new ad request on the next showBanner.
        m_adBannerShouldRequest = true;

        if (m_bannerView != null) {
            // The view is hidden, not removed, so showBanner can reuse it.
            m_bannerView.setVisibility(View.INVISIBLE);
        }

        //GL Thread
        adBannerWillDismissCallback();
    }

    /**
     * @brief Destroy the banner view and reset its state
     */
    private void destroy(Context context) {
        if (m_bannerView != null) {
            // The listener is cleared first so that no further load events from the destroyed view
            // reach this instance.
            m_bannerView.setAdListener(null);
            m_bannerView.destroy();
            m_bannerView = null;

            synchronized (__adBannerDidDisplayLock) {
                m_adBannerDidDisplay = false;
            }
            m_adBannerDidFill = false;

            // With m_bannerView null and these flags reset, the next showBanner builds a new view
            // and requests a fresh ad.
            m_adBannerShouldRequest = true;
            m_adBannerDidDismiss = true;
        }
    }

    private int getScreenHeightInPixel() {      //even navigation bar and status bar
        Activity activity = AppActivity.sharedInstance();
        DisplayMetrics dm = new DisplayMetrics();

        int screenHeight = 0;

        try {
            // getRealMetrics, available from API 17, counts the status and navigation bars; older
            // devices use getMetrics.
            if (Build.VERSION.SDK_INT >= 17)
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            else
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            // If the real metrics throw, the plain metrics are tried; if those throw too, the
            // result stays 0.
            try {
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                screenHeight = dm.heightPixels;
            } catch (Exception ex) {

            }
        }

        return screenHeight;
    }

    private String bannerID() {
        // Fetched from GlobalConfig once and cached; a null result is fetched again on the next
        // call.
        if (m_bannerID == null) {
            m_bannerID = GlobalConfig.getAdmobBannerID();
        }
        return m_bannerID;
    }


    /**
     * @details banner is disabled on Android 4.4.2 (API 19)
     */
    private boolean isBannerEnable() {
        return !(Build.VERSION.SDK_INT == 19 && TextUtils.equals(Build.VERSION.RELEASE, "4.4.2"));
    }
    /**
     * @brief Show the Banner, waits for the Admob init if it is not done yet
     */
    private void showBanner() {
        // Nothing is shown when ads are disabled or when the mediation value from AdManager is
        // anything but 1.
        if (AdManager.isAdDisable()) return;
        if (AdManager.getAdMediation() != 1) return;

        // Before the SDK is ready, only the request to show is recorded; onInitCompleted calls
        // back here later.
        if (!AdmobAdUnit.isInitialized()) {
            m_isWaitingInitToShow = true;
            return;
        }

        try {

            Activity activity = AppActivity.sharedInstance();

            // The layout and AdView are built only on the first show after creation or destroy;
            // later calls just make the existing view visible.
            if (m_bannerView == null) {
                final int screenHeightInPixel = getScreenHeightInPixel();
                m_adSize = getAdSize();
                final int adHeightInPixel = m_adSize.getHeightInPixels(activity);

                //[1] leftTop of admob
                m_adBannerPosition.x = 0;
                // Places the banner at the bottom edge: a 1920-pixel screen with a 150-pixel
                // banner gives y = 1770.
                m_adBannerPosition.y = screenHeightInPixel - adHeightInPixel;


                //[2] layout
                final RelativeLayout layout = new RelativeLayout(activity);
                layout.setId(__AdViewLayoutTag); // any id have no conflict

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The wrapping layout is added over the activity's content and pinned to the
                // bottom of the parent.
                activity.addContentView(layout, layoutParams);

                //[3] banner view
                m_bannerView = new com.google.android.gms.ads.AdView(activity);
                m_bannerView.setAdUnitId(bannerID());

                m_bannerView.setAdSize(m_adSize);
                m_bannerView.setAdListener(this);

                m_bannerView.setBackgroundColor(Color.TRANSPARENT);

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layout.addView(m_bannerView, rlp);
            }
            m_bannerView.setVisibility(View.VISIBLE);

        } catch (Exception e) {

        }

        // Marks the banner as meant to be visible, which lets onAdLoaded report a display.
        m_adBannerDidDismiss = false;

        // an already filled banner is reported as displayed right away
        if (m_adBannerDidFill && !m_adBannerDidDisplay) {
            synchronized (__adBannerDidDisplayLock) {
                m_adBannerDidDisplay = true;
            }
            adBannerWillDisplayCallback();
        }

        try {
            // A request is sent when nothing has filled yet, or when a failure, dismiss or destroy
            // asked for one; a second show after a successful load, with no dismiss or failure in
            // between, sends none.
            if (!m_adBannerDidFill || m_adBannerShouldRequest) {
                m_adBannerShouldRequest = false;
                AdRequest.Builder builder = new AdRequest.Builder();
                AdRequest adRequest = builder.build();

                m_bannerView.loadAd(adRequest); //load Ad
            }
        } catch (Exception e) {
        }
    }

    private void onInitCompleted() {
        if (m_isWaitingInitToShow) {
            showBanner();
        }
    }
    /**
     * Called by AdManager when initialization completes; does nothing if no banner instance exists
     * yet.
     */
    public static void onAdmobInitCompleted() {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance != null) {
                __sharedAdBannerInstance.onInitCompleted();
            }
        }
    }

    public static void onDestroy(Context context) {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance != null) {
                __sharedAdBannerInstance.destroy(context);
            }
        }
    }

    private void pause(Context context) {
        if (m_bannerView != null) {
            m_bannerView.pause();
        }
    }

    public static void onPause(Context context) {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance != null) {
                __sharedAdBannerInstance.pause(context);
            }
        }
    }

    private void resume(Context context) {
        if (m_bannerView != null) { //must call
            m_bannerView.resume();
        }
    }

    public static void onResume(Context context) {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance != null) {
                __sharedAdBannerInstance.resume(context);
            }
        }
    }

    /**
     * @brief Get Singleton instance of this class
     *
     * @return AdBanner
     */
    public static AdBanner sharedInstance() {
        synchronized (__shareAdBannerLock) {
            if (__sharedAdBannerInstance == null) {
                __sharedAdBannerInstance = new AdBanner();
            }
            return __sharedAdBannerInstance;
        }
    }

    public static void staticDismissBanner() {
        // View work is posted to the UI thread, so this returns before the banner is actually
        // hidden.
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdBanner.sharedInstance().dismissBanner();
            }
        });
    }

    public static boolean staticIsBannerDisplaying() {
        // The instance is taken before the display lock, in the order onDestroy takes them.
        AdBanner banner = sharedInstance();
        synchronized (__adBannerDidDisplayLock) {
            return banner.m_adBannerDidDisplay;
        }
    }

    public static void staticShowBanner() {
        // Posted to the UI thread; the show itself may also be deferred until initialization ends.
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdBanner.sharedInstance().showBanner();
            }
        });
    }
}
