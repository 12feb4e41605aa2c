package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): 
 * which adapter served an ad; here always this stand-in.
 */
public class ResponseInfo {
    public String getMediationAdapterClassName() {
        // Fixed here; AdMob names the adapter that served the ad.
        return MobileAds.class.getName();
    }
}
