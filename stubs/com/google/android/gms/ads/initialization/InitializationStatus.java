package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): 
 * the state initialization ended in.
 */
public class InitializationStatus {
}
