package natives;

import Bigcool2D.Localization.BCLocalizedString;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.CallLog;

/**
 * Stand-in for the game's native library: the localized text lookup, logged under the tag Native.
 * With no text tables here, it answers the key itself.
 */
@Implements(BCLocalizedString.class)
public class ShadowBCLocalizedString {
    private static final String TAG = "Native";

    @Implementation
    public static String jniGetLocalizedString(String key, String file) {
        CallLog.record(TAG, "jniGetLocalizedString", key, file);
        return key;
    }
}
