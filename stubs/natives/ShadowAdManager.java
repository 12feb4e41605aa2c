/*
 * Robolectric runs these static methods in place of AdManager's native ones, so ad callbacks reach
 * only the log, and each int argument is recorded as given without any check of its value.
 */
package natives;

import Ads.AdManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.CallLog;

/**
 * Stand-in for the game's native library: AdManager's native methods, each call logged under the
 * tag Native.
 */
@Implements(AdManager.class)
public class ShadowAdManager {
    private static final String TAG = "Native";

    @Implementation
    public static void jniAdANRRateDetected(int nRate) {
        CallLog.record(TAG, "jniAdANRRateDetected", nRate);
    }

    @Implementation
    public static void jniAdANRRateDetectedIronSource(int nRate) {
        CallLog.record(TAG, "jniAdANRRateDetectedIronSource", nRate);
    }

    @Implementation
    public static void jniAdInterstitialDidCache(int canShow) {
        CallLog.record(TAG, "jniAdInterstitialDidCache", canShow);
    }

    @Implementation
    public static void jniAdInterstitialDidDismiss(int shouldReload) {
        CallLog.record(TAG, "jniAdInterstitialDidDismiss", shouldReload);
    }

    @Implementation
    public static void jniAdInterstitialDidShow(int isMuted) {
        CallLog.record(TAG, "jniAdInterstitialDidShow", isMuted);
    }

    @Implementation
    public static void jniAdVideoCompleted(int success) {
        CallLog.record(TAG, "jniAdVideoCompleted", success);
    }

    @Implementation
    public static void jniAdVideoDidCache(int mediation) {
        CallLog.record(TAG, "jniAdVideoDidCache", mediation);
    }

    @Implementation
    public static void jniAdVideoDidCacheFailed() {
        CallLog.record(TAG, "jniAdVideoDidCacheFailed");
    }

    @Implementation
    public static void jniAdVideoDidDismiss(int shouldReward) {
        CallLog.record(TAG, "jniAdVideoDidDismiss", shouldReward);
    }

    @Implementation
    public static void jniAdVideoDidShow(int isMuted) {
        CallLog.record(TAG, "jniAdVideoDidShow", isMuted);
    }

    @Implementation
    public static void jniAdVideoDidShowFailed(int isMuted) {
        CallLog.record(TAG, "jniAdVideoDidShowFailed", isMuted);
    }
}
