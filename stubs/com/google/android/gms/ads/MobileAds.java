package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import standin.CallLog;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): 
 * initialization completes on the main looper; the app volume is logged under the tag AdMob.
 */
public class MobileAds {
    static final String TAG = "AdMob";

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    public static void setAppVolume(float volume) {
        CallLog.record(TAG, "setAppVolume", volume);
    }
}
