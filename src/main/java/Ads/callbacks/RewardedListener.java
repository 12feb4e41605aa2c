/*
 * Callbacks a rewarded unit fires as its ad loads, fails to load, shows, fails to show and closes,
 * plus onRewardGranted when the reward is due.
 */
package Ads.callbacks;

public abstract class RewardedListener {

    public abstract void onRewardedShown(RewardedAdUnit ad);

    public abstract void onRewardedLoaded(RewardedAdUnit ad);

    public abstract void onRewardedClosed(RewardedAdUnit ad);

    public abstract void onRewardGranted(RewardedAdUnit ad);

    public abstract void onRewardedLoadFailed(RewardedAdUnit ad);

    public abstract void onRewardedShowFailed(RewardedAdUnit ad);
}
