package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): a rewarded ad. Showing it
 * reports shown, the earned reward, then dismissed.
 */
public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback loadCallback) {
        adRequest.answer(adUnitId, new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        }, loadCallback::onAdFailedToLoad);
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        present(new Runnable() {
            @Override
            public void run() {
                // Always granted here; AdMob grants it only once earned.
                rewardListener.onUserEarnedReward(new RewardItem());
            }
        });
    }
}
