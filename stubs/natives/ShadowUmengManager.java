package natives;

import Analysis.Umeng.UmengManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.CallLog;

/**
 * Stand-in for the game's native library: UmengManager's level lookup, logged under the tag
 * Native. It answers one fixed level ID.
 */
@Implements(UmengManager.class)
public class ShadowUmengManager {
    private static final String TAG = "Native";

    @Implementation
    public static String getLevelExitID() {
        CallLog.record(TAG, "getLevelExitID");
        return "level_exit";
    }
}
