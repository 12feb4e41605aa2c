package Global;

/**
 * The game's service keys. The ad unit IDs are Google's published sample units. No Play billing
 * key ships, so every purchase fails its signature check.
 */
public class GlobalConfig {
    private static final String kAdmobBannerID = "ca-app-pub-3940256099942544/6300978111";
    private static final String kAdmobInterstitialID = "ca-app-pub-3940256099942544/1033173712";
    private static final String kAdmobVideoID = "ca-app-pub-3940256099942544/5224354917";
    /**
     * This is the same unit as kAdmobVideoID, so the extra video slot requests the same ad unit.
     */
    private static final String kAdmobVideoIDExtra = "ca-app-pub-3940256099942544/5224354917";
    /**
     * UmengManagerTest expects this exact string to appear in the Umeng init call.
     */
    private static final String kUmengKey = "umeng-app-key";

    public static String getAdmobBannerID() {
        return kAdmobBannerID;
    }

    public static String getAdmobInterstitialID() {
        return kAdmobInterstitialID;
    }

    public static String getAdmobVideoID() {
        return kAdmobVideoID;
    }

    public static String getAdmobVideoIDExtra() {
        return kAdmobVideoIDExtra;
    }

    public static String getUmengKey() {
        return kUmengKey;
    }

    /**
     * Callers get null here, not an empty string.
     */
    public static String getGooglePlayBillingBase64Key() {
        return null;
    }
}
