/*
 * Checks what UmengManager passes to the Umeng SDK, as listed by calls("Umeng"). Some cases swap
 * the JVM default locale to pick the channel, and restoreLocale puts the original back after each
 * test.
 */
package Analysis.Umeng;

import static org.cocos2dx.cpp.GameHost.calls;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Locale;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UmengManagerTest {
    private final Locale locale = Locale.getDefault();

    @Before
    public void launch() {
        GameHost.launch();
        // Clearing the log drops the Umeng init that the activity ran at launch, so each test sees
        // only its own calls.
        ShadowLog.clear();
    }

    @After
    public void restoreLocale() {
        // The default locale is JVM-wide, so leaving a changed one would alter the channel seen by
        // later tests.
        Locale.setDefault(locale);
    }

    @Test
    public void initConfiguresUmengWithTheLocaleChannel() {
        UmengManager.init(AppActivity.sharedInstance());
        // The launch locale yields channel English_US. The key comes from GlobalConfig, followed
        // by a 1 and a null.
        assertEquals(Arrays.asList("setLogEnabled(false)", "setEncryptEnabled(false)",
                "init(umeng-app-key, English_US, 1, null)", "UMGameAgent.init()",
                "setPageCollectionMode(LEGACY_AUTO)"), calls("Umeng"));
    }

    @Test
    public void channelFollowsLanguageThenCountry() {
        // Language decides before country. English in India or Indonesia gets an _En channel,
        // Hindi and other Indian languages split into India_Hi and India, Hong Kong Chinese joins
        // Chinese_TW, and an unlisted locale falls to Other.
        String[][] cases = {{"en-IN", "India_En"}, {"en-ID", "Indonesia_En"}, {"en-GB", "English_GB"},
                {"in-ID", "Indonesia"}, {"pt-BR", "Portuguese"}, {"zh-TW", "Chinese_TW"},
                {"zh-HK", "Chinese_TW"}, {"zh-CN", "Chinese"}, {"hi-IN", "India_Hi"}, {"ta-IN", "India"},
                {"sw-KE", "Other"}};
        for (String[] c : cases) {
            Locale.setDefault(Locale.forLanguageTag(c[0]));
            ShadowLog.clear();
            UmengManager.init(AppActivity.sharedInstance());
            // Index 2 is the Umeng init call, after the log and encryption switches.
            assertEquals(c[0], "init(umeng-app-key, " + c[1] + ", 1, null)", calls("Umeng").get(2));
        }
    }

    @Test
    public void lifecycleAndExitReachMobclickAgent() {
        UmengManager.onPause(AppActivity.sharedInstance());
        UmengManager.onResume(AppActivity.sharedInstance());
        UmengManager.exitGameOnUIThread();
        assertEquals(Arrays.asList("onPause()", "onResume()", "onKillProcess()"), calls("Umeng"));
    }

    @Test
    public void eventsPairKeysWithValuesUpToTheShorterArray() {
        UmengManager.event("open_shop");
        UmengManager.event("open_shop", "menu");
        // With three keys and two values, only two pairs are sent and "mode" is dropped. The
        // null-key event below records no call at all.
        UmengManager.event("win", new String[]{"level", "stars", "mode"}, new String[]{"7", "3"});
        UmengManager.event("win", new String[]{"level"}, new String[]{"7", "3"}, 42);
        UmengManager.event("win", null, new String[]{"7"});
        assertEquals(Arrays.asList("onEvent(open_shop)", "onEvent(open_shop, menu)",
                "onEvent(win, {level=7, stars=3})", "onEventValue(win, {level=7}, 42)"), calls("Umeng"));
    }

    @Test
    public void itemsPaymentsAndLevelsReachUMGameAgentInItsOrder() {
        UmengManager.buy("sword", 2.5f, 3);
        UmengManager.use("potion", 0.5f, 1);
        UmengManager.bonus("gem", 1.5f, 2, 4);
        UmengManager.bonus(100f, 5);
        UmengManager.pay(4.5f, 500f);
        // Both pay calls end with a 1. With an item, the arguments come in the order price, item,
        // count, coin.
        UmengManager.pay(9.5f, "chest", 1000f, 2);
        UmengManager.startLevel("7");
        UmengManager.finishLevel("7");
        UmengManager.failLevel("8");
        // Exiting a level does not send "8": it starts a level named by the ID fetched from native
        // code, hence the getLevelExitID() entry.
        UmengManager.exitLevel("8");
        UmengManager.setUserLevel(12);
        assertEquals(Arrays.asList("buy(sword, 3, 2.5)", "use(potion, 1, 0.5)", "bonus(gem, 2, 1.5, 4)",
                "bonus(100.0, 5)", "pay(4.5, 500.0, 1)", "pay(9.5, chest, 2, 1000.0, 1)", "startLevel(7)",
                "finishLevel(7)", "failLevel(8)", "startLevel(level_exit)", "setPlayerLevel(12)"), calls("Umeng"));
        assertEquals(Arrays.asList("getLevelExitID()"), calls("Native"));
    }
}
