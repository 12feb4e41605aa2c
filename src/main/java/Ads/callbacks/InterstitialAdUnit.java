/*
 * Contract for an interstitial source: expiry and readiness checks, a prepare and show pair taking
 * a precache flag, listener wiring and priority.
 */
package Ads.callbacks;

public interface InterstitialAdUnit {

    public boolean isInterstitialExpired();

    public boolean isInterstitialReady();

    public void setListener(final InterstitialListener listener);

    public boolean prepareInterstitial(final boolean forPrecache);

    public boolean showInterstitial(final boolean forPrecache);

    public int getInterstitialPriority();
}
