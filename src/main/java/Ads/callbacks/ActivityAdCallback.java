package Ads.callbacks;

import android.app.Activity;
import android.content.Context;

import org.cocos2dx.cpp.AppActivity;

/**
 * Receives Activity and Context lifecycle events from the host app.
 */
public interface ActivityAdCallback {

    public void onActivityReady(Activity activity);

    public void onActivityPaused(Activity activity);

    public void onContextReady(Context context);

    /**
     * Runs an ad event's report to native code on the GL thread.
     */
    public static void post(Runnable runnable) {
        AppActivity.sharedInstance().runOnGLThread(runnable);
    }
}
