package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): what interstitial and rewarded
 * ads share. Showing one reports shown, what happens while it is up, then dismissed, on the main
 * looper.
 */
public abstract class FullScreenAd {
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback fullScreenContentCallback = null;

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    protected void present(Runnable whileShown) {
        Handler main = new Handler(Looper.getMainLooper());
        // A null callback fails here; AdMob then reports nothing.
        main.post(fullScreenContentCallback::onAdShowedFullScreenContent);
        if (whileShown != null) {
            main.post(whileShown);
        }
        main.post(fullScreenContentCallback::onAdDismissedFullScreenContent);
    }
}
