package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.function.Consumer;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): 
 * a request for one ad. Every load is answered on the main looper: filled for a non-empty ad
 * unit ID, and an invalid-request error for an empty one.
 */
public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public void answer(final String adUnitId, final Runnable onLoaded, final Consumer<LoadAdError> onFailed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty ID fills here; AdMob may report no fill.
                if (TextUtils.isEmpty(adUnitId)) {
                    onFailed.accept(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Empty ad unit ID"));
                } else {
                    onLoaded.run();
                }
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
