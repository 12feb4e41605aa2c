/*
 * Gives tests one way to start the game and read its effects. launch clears static state through
 * set, clears the shadow log, then builds and sets up AppActivity. calls returns log messages
 * under a tag, and idle and idleFor drive the main looper so posted work runs.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import Ads.AdBanner;
import Ads.AdManager;
import Ads.admob.AdmobAdUnit;
import Analysis.ThinkingAnalytics.TAConstant;
import IAP.IAPManager;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches the game as the host does and reads back what the stand-ins logged. The managers keep
 * process-wide singletons, which a Robolectric sandbox shares between tests, so each launch
 * starts them afresh.
 */
public final class GameHost {
    private GameHost() {
    }

    /**
     * The resets must come before setup so the activity's startup builds new managers. Each field
     * name must match the declared field exactly, or set throws AssertionError.
     */
    public static ActivityController<AppActivity> launch() {
        set(AdManager.class, "__sharedAdManagerInstance", null);
        set(AdBanner.class, "__sharedAdBannerInstance", null);
        set(IAPManager.class, "__sharedIAPManagerInstance", null);
        set(TAConstant.class, "kChannel", null);
        set(AdmobAdUnit.class, "initialized", false);
        set(AdmobAdUnit.class, "initializing", false);
        set(AdmobAdUnit.class, "anrRate", 0);
        // Cleared after the resets so calls(...) reads only what this launch and the test log.
        ShadowLog.clear();
        // setup() takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Messages logged under the tag, oldest first. */
    public static List<String> calls(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Moves the clock on by millis, running every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // The receiver is null because all the fields are static. A primitive field takes the
            // boxed value unwrapped, such as false or 0. A static final field or a wrong type
            // makes set throw, and the exception is rethrown as AssertionError.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
