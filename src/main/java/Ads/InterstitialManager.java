package Ads;

import Ads.callbacks.ActivityAdCallback;

import Ads.callbacks.InterstitialAdUnit;
import Ads.callbacks.InterstitialListener;

import java.util.ArrayList;

/**
 * Manages interstitial ads. It keeps a list of all registered ads and a
 * queue of ads that are waiting to be loaded.
 */
public class InterstitialManager extends InterstitialListener {
    /** Lock guarding the list of all known interstitial ads. */
    protected final Object listLock = new Object();

    /** All interstitial ads that have been registered. */
    protected ArrayList<InterstitialAdUnit> cachedAds = new ArrayList<InterstitialAdUnit>();

    /** Lock guarding the queue of ads waiting to be loaded. */
    protected final Object queueLock = new Object();

    /** Queue of ads that are waiting to be loaded. */
    protected ArrayList<InterstitialAdUnit> queue = new ArrayList<InterstitialAdUnit>();

    /** Lock guarding the current ad reference. */
    protected final Object currentLock = new Object();

    /** Interstitial that is currently loading, if any. */
    protected InterstitialAdUnit current = null;

    private boolean autoShow = false;

    /**
     * Rebuilds the load queue from every registered ad that is not already ready, so ads that
     * already hold a loaded interstitial are never loaded again. A queue that is not empty is
     * cleared first, so ads waiting in it are only kept if they are still not ready.
     */
    private void refreshQueue() {
        if (this.queue == null) {
            this.queue = new ArrayList<InterstitialAdUnit>();
        } else {
            this.queue.clear();
        }

        // The queue itself is filled here while holding listLock only. When load calls this method
        // it already holds queueLock, but other callers would not.
        synchronized (this.listLock) {
            if (this.cachedAds.size() > 0) {
                for (InterstitialAdUnit a : this.cachedAds) {
                    if (!a.isInterstitialReady()) {
                        this.queue.add(a);
                    }
                }
            }
        }
    }

    /**
     * Called when an interstitial is closed by the user. Re-enqueue the ad
     * so it can be shown again later if desired.
     *
     * @param iau ad that was closed
     */
    @Override
    public void onInterstitialClosed(InterstitialAdUnit iau) {
        // place back in the queue. if the same ad doesn't load then we will move on
        // handled by showNext
        if (this.current == null) {
            // If nothing is loading and the queue is empty, a full reload rebuilds the queue from
            // all registered ads. That rebuild also includes the ad that was just closed.
            if (this.queue == null || this.queue.size() <= 0) {
                // refresh the queue and tell it to play
                this.load(this.autoShow);
            } else {
                // Otherwise the closed ad goes to the back of the queue. enqueue skips it if it is
                // already queued or is the current ad.
                this.enqueue(iau);
            }
        } else {
            this.enqueue(iau);
        }

        // The priority is read now, on the callback thread, so the posted runnable only captures
        // an int and not the ad.
        final int priority = iau.getInterstitialPriority();
        ActivityAdCallback.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures in the native call are swallowed, so one bad dismiss notification
                    // cannot break the posting thread.
                    AdManager.jniAdInterstitialDidDismiss(priority);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * Called when an interstitial finishes loading successfully.
     *
     * @param iau ad that loaded
     */
    @Override
    public void onInterstitialLoaded(InterstitialAdUnit iau) {
        // make sure it isn't the current ad.. if it is, remove and start loading next interstitial
        if (iau == this.current) {
            // Only the ad this manager started loading clears current. Loads that finish for other
            // ads still send the cache notification below but do not move the queue forward.
            synchronized (this.currentLock) {
                this.current = null;
            }

            // The slot is now free, so the next queued ad starts loading. This chain continues
            // until the queue is empty.
            this.showNext();
        }

        final int priority = iau.getInterstitialPriority();
        ActivityAdCallback.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.jniAdInterstitialDidCache(priority);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * Called when an interstitial ad is shown by an SDK.
     *
     * @param iau ad that was shown
     */
    @Override
    public void onInterstitialShown(InterstitialAdUnit iau) {
        final int priority = iau.getInterstitialPriority();
        ActivityAdCallback.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.jniAdInterstitialDidShow(priority);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * Called when an interstitial fails to load.
     *
     * @param iau ad that failed to load
     */
    @Override
    public void onInterstitialLoadFailed(InterstitialAdUnit iau) {
        // make sure it isn't the current ad.. if it is, remove and start loading next interstitial
        if (iau == this.current) {
            // A failed load is not re-queued. The ad drops out until a refresh or a close puts it
            // back.
            synchronized (this.currentLock) {
                this.current = null;
            }
            this.showNext();
        }
    }

    /**
     * Register an interstitial ad so it can be shown when possible.
     *
     * @param ad interstitial adapter to register
     */
    public void add(InterstitialAdUnit ad) {
        if (ad == null) {
            return;
        }

        // The listener is set even when the ad is already registered, so registering an ad again
        // only rebinds its callbacks.
        ad.setListener(this);

        synchronized (this.listLock) {
            // Registration is idempotent, so adding the same ad twice keeps a single entry.
            if (!this.cachedAds.contains(ad)) {
                this.cachedAds.add(ad);
            }
        }
    }

    /**
     * Adds an interstitial to the queue and starts loading it if idle.
     *
     * @param iau interstitial to enqueue
     */
    protected void enqueue(InterstitialAdUnit iau) {
        if (iau == null) {
            return;
        }

        // if already in queue, do nothing
        if (this.isQueued(iau)) {
            return;
        }

        synchronized (this.queueLock) {
            this.queue.add(iau);
        }

        // not currently loading an interstitial. load this one so it
        // tries to pre-cache.
        if (this.current == null) {
            // Starts loading right away only when nothing is loading. Otherwise the ad waits until
            // the current load finishes.
            this.showNext();
        }
    }

    /**
     * Loads the next queued interstitial. If no ads are waiting,
     * {@code false} is returned.
     *
     * @return {@code true} if an interstitial is currently loading
     */
    protected synchronized boolean showNext() {
        // see if we have reference to current
        synchronized (this.currentLock) {
            // if we do, let all of the other threads complete executing so we don't trigger onLoaded or onLoadFailed before returning to caller
            if (this.current != null) {
                // An ad that has expired or is already ready no longer counts as loading, so it
                // releases the slot.
                if (this.current.isInterstitialExpired() || this.current.isInterstitialReady()) {
                    this.current = null;
                }
            }
        }

        // showNext runs one caller at a time, so two callers cannot both find the slot free.
        if (this.current != null) {
            // an interstitial is already loading. don't try and load another
            return true;
        }

        InterstitialAdUnit ad;

        synchronized (this.queueLock) {
            if (this.queue == null || this.queue.size() <= 0) {
                return false; // nothing left to load
            }

            // The queue is FIFO. The head is taken and removed in the same locked block, so two
            // callers cannot take the same ad.
            ad = this.queue.get(0);
            this.queue.remove(0);
        }

        synchronized (this.currentLock) {
            this.current = ad;
        }

        // if nothing is returned, try again.
        if (ad == null) {
            // A null entry is skipped by recursing. Each pass removes one entry, so the recursion
            // ends once the queue is empty.
            return this.showNext();
        }

        // tell the ad to load
        boolean retLoad = ad.prepareInterstitial(autoShow);

        // if the load request failed for some reason, try again.
        if (!retLoad) {
            synchronized (this.currentLock) {
                this.current = null;
            }

            // If an ad refuses the load request, the next one is tried at once. The refused ad is
            // dropped from the queue.
            return this.showNext();
        }

        return retLoad;
    }

    /**
     * Checks whether an interstitial is already queued or loading.
     *
     * @param iau interstitial to check
     * @return {@code true} if the interstitial is currently queued or active
     */
    protected boolean isQueued(InterstitialAdUnit iau) {
        if (iau == null) {
            // ad cant be null
            return false;
        }

        // An ad counts as queued while it is loading, even though it is no longer in the queue
        // list.
        if (this.current == iau) {
            // if currently loading
            return true;
        }

        synchronized (this.queueLock) {
            if (this.queue == null || this.queue.size() <= 0) {
                return false; // the queue is gone
            }

            if (this.queue.contains(iau)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Indicates whether any cached interstitial is ready to be shown.
     *
     * @return {@code true} if any cached ad reports readiness
     */
    public boolean hasReadyAd() {
        synchronized (this.listLock) {
            if (this.cachedAds.size() > 0) {
                for (InterstitialAdUnit ad : this.cachedAds) {
                    if (ad.isInterstitialReady()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Load interstitial ads into the queue and preload as needed.
     *
     * @param autoShow flag stored and passed to ads when they load
     */
    public void load(boolean autoShow) {
        // The flag is stored so that later loads started from callbacks pass the same value.
        this.autoShow = autoShow;

        // see if we have reference to current
        synchronized (this.currentLock) {
            // if we do, let all of the other threads complete executing so we don't trigger onLoaded or onLoadFailed before returning to caller
            if (this.current != null) {
                if (this.current.isInterstitialExpired() || this.current.isInterstitialReady()) {
                    this.current = null;
                }
            }
        }

        // If a valid load is already in progress, the call does nothing, so load can be called
        // repeatedly without stacking loads.
        if (this.current != null) {
            // an interstitial is already loading. do nothing
            return;
        }

        // if the queue is empty
        synchronized (this.queueLock) {
            // The queue is only rebuilt when it is empty, so any order already built up by enqueue
            // is kept.
            if (this.queue == null || this.queue.size() <= 0) {
                this.refreshQueue();
            }
        }
        this.showNext();
    }

    /**
     * Attempt to show any cached interstitial ad.
     *
     * @param muted flag passed to the ad and stored for later loads
     * @return {@code true} if an interstitial was shown
     */
    public boolean show(boolean muted) {
        // The muted argument overwrites autoShow, so later loads pass this value to
        // prepareInterstitial.
        this.autoShow = muted;

        // Ready ads are copied into a snapshot first, so showInterstitial, and any callbacks it
        // fires, run without holding listLock.
        ArrayList<InterstitialAdUnit> v = new ArrayList<InterstitialAdUnit>();
        synchronized (this.listLock) {
            // fill the temporary list from our primary list
            for (InterstitialAdUnit ad : this.cachedAds) {
                if (ad.isInterstitialReady()) {
                    v.add(ad);
                }
            }
        }

        if (v.size() > 0) {
            for (InterstitialAdUnit ad : v) {
                // Ads are tried in registration order until one accepts. An ad can report ready
                // and still refuse to show.
                if (ad.showInterstitial(muted)) {
                    return true;
                }
            }
        }

        // nothing to show, trigger load
        this.load(this.autoShow);
        return false;
    }
}
