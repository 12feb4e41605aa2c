package standin;

import android.util.Log;

import java.util.Arrays;

/**
 * Shared by the stand-ins in stubs/: records each call they receive as "name(arg, arg)" in the
 * Android log under the stand-in's tag, so a run shows it and a test reads it back.
 */
public final class CallLog {
    private CallLog() {
    }

    public static void record(String tag, String name, Object... args) {
        String list = Arrays.deepToString(args);
        Log.i(tag, name + "(" + list.substring(1, list.length() - 1) + ")");
    }
}
