package Bigcool2D.Localization;

/**
 * Localized text tables; the engine reads them natively.
 */
public class BCLocalizedString {
    /**
     * Calling this before the engine's native library is loaded throws UnsatisfiedLinkError.
     */
    public static native String jniGetLocalizedString(String key, String file);
}
