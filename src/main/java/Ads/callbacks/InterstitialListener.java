/*
 * Callbacks an interstitial unit fires as its ad loads, fails to load, shows and closes, each
 * passing the unit itself.
 */
package Ads.callbacks;

public abstract class InterstitialListener {

    public abstract void onInterstitialShown(final InterstitialAdUnit ad);

    public abstract void onInterstitialLoaded(final InterstitialAdUnit ad);

    public abstract void onInterstitialClosed(final InterstitialAdUnit ad);

    public abstract void onInterstitialLoadFailed(final InterstitialAdUnit ad);
}
