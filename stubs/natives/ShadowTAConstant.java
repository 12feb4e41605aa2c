package natives;

import Analysis.ThinkingAnalytics.TAConstant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.CallLog;

/**
 * Stand-in for the game's native library: TAConstant's channel lookup, logged under the tag
 * Native. It answers one fixed channel.
 */
@Implements(TAConstant.class)
public class ShadowTAConstant {
    private static final String TAG = "Native";

    @Implementation
    public static String jniGetChannel() {
        CallLog.record(TAG, "jniGetChannel");
        return "GooglePlay";
    }
}
