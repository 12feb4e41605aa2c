/*
 * Contract for a rewarded source: expiry and readiness checks, prepare and show with a precache
 * flag, listener wiring, priority and auto-load opt-out.
 */
package Ads.callbacks;

public interface RewardedAdUnit {

    public boolean isRewardedExpired();

    public boolean isRewardedReady();

    public boolean prepareRewarded(boolean forPrecache);

    public boolean showRewarded(final boolean forPrecache);

    public void setListener(final RewardedListener listener);

    public int getPriority();

    public boolean isAutoLoadDisabled();
}
