package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): 
 * receives a rewarded ad's load outcome.
 */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
