package natives;

import Ads.AdBanner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.CallLog;

/**
 * Stand-in for the game's native library: AdBanner's native methods, each call logged under the
 * tag Native.
 */
@Implements(AdBanner.class)
public class ShadowAdBanner {
    private static final String TAG = "Native";

    @Implementation
    public static void jniAdBannerWillDismiss() {
        CallLog.record(TAG, "jniAdBannerWillDismiss");
    }

    @Implementation
    public static void jniAdBannerDidGetHeight(float height) {
        CallLog.record(TAG, "jniAdBannerDidGetHeight", height);
    }

    @Implementation
    public static void jniAdBannerWillDisplay() {
        CallLog.record(TAG, "jniAdBannerWillDisplay");
    }
}
