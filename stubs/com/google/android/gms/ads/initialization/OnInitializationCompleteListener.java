package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): 
 * told when initialization completes.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
