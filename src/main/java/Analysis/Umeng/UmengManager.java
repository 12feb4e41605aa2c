/*
 * Sends game analytics to the Umeng SDK through static calls: each reporting method captures its
 * arguments and posts a Runnable to the UI thread of the shared AppActivity. Inside that Runnable
 * it forwards to UMGameAgent or MobclickAgent and swallows any exception, so reports are
 * asynchronous and failures are silent. init configures the SDK with the key from GlobalConfig and
 * a channel name that getLanguageChannel derives from the device locale. The lifecycle calls
 * onPause, onResume and exitGameOnUIThread skip the posting step and call the SDK on whatever
 * thread invokes them.
 */
package Analysis.Umeng;

import Global.GlobalConfig;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Locale;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class UmengManager {
    /**
     * Parameters arrive as item, price, amount, but the SDK call takes item, amount, price, so
     * callers must not assume the two orders match; use and the item form of bonus reorder them
     * the same way.
     */
    public static void buy(final String item, final float price, final int amount) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UMGameAgent.buy(item, amount, price);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void use(final String item, final float price, final int amount) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UMGameAgent.use(item, amount, price);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void bonus(final String item, final float price, final int amount, final int trigger) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UMGameAgent.bonus(item, amount, price, trigger);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void bonus(final float coins, final int trigger) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UMGameAgent.bonus(coins, trigger);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void pay(final float money, final float coins) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The last argument is always the constant 1 here, and also in the item form
                    // below, so callers cannot choose it.
                    UMGameAgent.pay(money, coins, 1);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Money comes first, then item, amount and coins in SDK order, which again differs from this
     * method's parameter order.
     */
    public static void pay(final float money, final String item, final float coins, final int amount) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UMGameAgent.pay(money, item, amount, coins, 1);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void failLevel(final String levelId) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UMGameAgent.failLevel(levelId);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void exitLevel(final String levelId) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reported ID comes from native getLevelExitID, called here on the UI
                    // thread. startLevel then posts a further Runnable, so the report runs one
                    // UI-thread pass after this task.
                    startLevel(getLevelExitID());
                } catch (Exception e) {
                }
            }
        });
    }

    public static void finishLevel(final String levelId) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UMGameAgent.finishLevel(levelId);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void startLevel(final String levelId) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UMGameAgent.startLevel(levelId);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void event(final String eventId) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The context is taken from Cocos2dxActivity at run time, not passed in by the
                    // caller.
                    MobclickAgent.onEvent(Cocos2dxActivity.getContext(), eventId);
                } catch (Exception e) {
                }
            }
        });
    }

    public static void event(final String eventId, final String label) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MobclickAgent.onEvent(Cocos2dxActivity.getContext(), eventId, label);
                } catch (Exception e) {
                }
            }
        });

    }

    public static void event(final String name, final String[] keys, final String[] values) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Keys and values are paired by index up to the shorter array, so extras are
                    // dropped: keys {a,b,c} with values {1,2} give {a=1,b=2}. A repeated key keeps
                    // its later value, and a null array throws inside the try, so nothing is sent.
                    HashMap<String, String> map = new HashMap<String, String>();
                    int minLength = Math.min(keys.length, values.length);
                    for (int i = 0; i < minLength; i++) {
                        map.put(keys[i], values[i]);
                    }
                    MobclickAgent.onEvent(Cocos2dxActivity.getContext(), name, map);
                } catch (Exception e) {
                }
            }
        });

    }

    public static void event(final String name, final String[] keys, final String[] values, final int du) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    int minLength = Math.min(keys.length, values.length);
                    for (int i = 0; i < minLength; i++) {
                        map.put(keys[i], values[i]);
                    }
                    // Uses the same pairing as the map form above, but sends through onEventValue,
                    // which adds du as the event's numeric value.
                    MobclickAgent.onEventValue(Cocos2dxActivity.getContext(), name, map, du);
                } catch (Exception e) {
                }
            }
        });

    }

    public static void setUserLevel(final int level) {
        AppActivity.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UMGameAgent.setPlayerLevel(level);
                } catch (Exception e) {
                }
            }
        });
    }

    static public void onPause(Context context) {
        try {
            // Runs on the caller's thread instead of being posted, so it happens before this
            // method returns; onResume below works the same way.
            MobclickAgent.onPause(context);
        } catch (Exception e) {
        }
    }

    static public void onResume(final Context context) {
        try {
            MobclickAgent.onResume(context);
        } catch (Exception e) {
        }
    }

    public static void init(final Context context) {
        try {
            // SDK logging and encryption are switched off before UMConfigure.init, so both
            // settings are in place when it starts.
            UMConfigure.setLogEnabled(false);
            UMConfigure.setEncryptEnabled(false);
            // The channel is computed from the locale once, at init time, so a later language
            // change does not alter it; the final null leaves the push secret unset.
            UMConfigure.init(context, GlobalConfig.getUmengKey(), getLanguageChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
            UMGameAgent.init(context);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
        } catch (Exception e) {
        }

    }

    public static void exitGameOnUIThread() {
        try {
            // Does not post to the UI thread itself, unlike the reporting methods; it runs on
            // whichever thread calls it.
            MobclickAgent.onKillProcess(Cocos2dxActivity.getContext());
        } catch (Exception e) {
        }
    }

    /**
     * Implemented in native code; exitLevel uses it to get the ID it reports.
     */
    public static native String getLevelExitID();

    /**
     * Maps the default locale to a channel label: en_IN gives India_En, en_US gives English_US,
     * zh_HK gives Chinese_TW, zh_CN gives Chinese, hi_IN gives India_Hi, ta_IN gives India and
     * sv_SE gives Other.
     */
    private static String getLanguageChannel() {
        String channelId = "Other";
        try {
            String countryStr = Locale.getDefault().getCountry();
            String languageStr = Locale.getDefault().getLanguage();
            // Locale normally reports a missing country as an empty string rather than null, so a
            // bare en locale yields English_ with nothing after the underscore.
            if (languageStr != null && countryStr != null) {
                if (languageStr.equals("en")) {
                    if (countryStr.equals("IN")) {
                        return "India_En";
                    }
                    if (countryStr.equals("ID")) {
                        return "Indonesia_En";
                    }
                    return "English_" + countryStr;
                } else if (languageStr.equals("in")) {
                    return "Indonesia";
                } else if (languageStr.equals("fr")) {
                    return "French";
                } else if (languageStr.equals("it")) {
                    return "Italian";
                } else if (languageStr.equals("de")) {
                    return "German";
                } else if (languageStr.equals("es")) {
                    return "Spanish";
                } else if (languageStr.equals("nl")) {
                    return "Dutch";
                } else if (languageStr.equals("ru")) {
                    return "Russian";
                } else if (languageStr.equals("ko")) {
                    return "Korean";
                } else if (languageStr.equals("ja")) {
                    return "Japanese";
                } else if (languageStr.equals("hu")) {
                    return "Hungarian";
                } else if (languageStr.equals("pt")) {
                    return "Portuguese";
                } else if (languageStr.equals("ar")) {
                    return "Arabic";
                } else if (languageStr.equals("zh")) {
                    if (countryStr.equals("TW") || countryStr.equals("HK") || countryStr.equals("MO")) {
                        return "Chinese_TW";
                    }
                    return "Chinese";
                } else {
                    // Only unlisted languages reach this branch, so an Indian locale in a listed
                    // language such as en or ar gets that language's label instead.
                    if (countryStr.equals("IN")) {
                        if (languageStr.equals("hi")) {
                            return "India_Hi";
                        }
                        return "India";
                    }
                    return "Other";
                }
            }
        } catch (Exception e) {
        }
        // Reached only when a locale part is null or a lookup throws; every matched case returns
        // earlier.
        return channelId;
    }

}
