package Ads.callbacks;

import android.app.Activity;
import android.content.Context;

/**
 * Receives Activity and Context lifecycle events from the host app.
 */
public interface ActivityAdCallback {

    public void onActivityReady(Activity activity);

    public void onActivityPaused(Activity activity);

    public void onContextReady(Context context);
}
