package Ads;

import Ads.callbacks.RewardedAdUnit;
import Ads.callbacks.RewardedListener;

import Ads.callbacks.ActivityAdCallback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * This class is responsible for managing rewarded video ads. Ads are registered through
 * its add() method.
 * <p>
 * It will manage which of these are active, which to queue, and how to load them in a workflow
 * in order to assure all ads are loaded and shown when possible.
 * <p>
 */
public class VideoManager extends RewardedListener {
    /**
     * Guards cachedVideos, the ads that load automatically.
     */
    protected final Object listLock = new Object();
    /** List of all registered ads that load automatically. */
    protected ArrayList<RewardedAdUnit> cachedVideos = new ArrayList<RewardedAdUnit>();

    /** List synchronizer. prevents modification of the queue while an iteration is running */
    protected final Object queueLock = new Object();
    /** List of all registered ads with auto loading disabled. */
    protected ArrayList<RewardedAdUnit> queue = new ArrayList<RewardedAdUnit>();

    /** List synchronizer. prevents modification of the queue while an iteration is running */
    protected final Object pendingLock = new Object();

    /**
     * List of all ads waiting to be loaded. This list is what decides which
     * ad to try and load next.
     */
    protected ArrayList<RewardedAdUnit> pending = new ArrayList<RewardedAdUnit>();

    /** Lock guarding the ad that is currently loading */
    protected final Object currentLock = new Object(); // semaphore synchronization
    /**
     * The ad whose load this manager has started and is waiting on. It is null when idle. It can
     * also hold an ad that is waiting out a retry delay.
     */
    protected RewardedAdUnit current = null;

    /** Set once an ad has loaded since the pending list was last rebuilt. */
    protected boolean cached = false;
    /** Ad whose load is delayed after a failed load, and the time the delay ends. */
    protected RewardedAdUnit delayedAd = null;
    /**
     * A time in milliseconds since the epoch. It is 0 when no delay is pending.
     */
    protected long delayUntil = 0;
    protected boolean muted = false;

    /** A rewarded video ad has completed the users' reward and the video. */
    @Override
    public void onRewardGranted(RewardedAdUnit ad) {
        final int priority = ad.getPriority();
        ActivityAdCallback.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.jniAdVideoCompleted(priority);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * Called when the rewarded video activity has been dismissed/closed.
     *
     * @param ad The ad that was dismissed or skipped.
     */
    @Override
    public void onRewardedClosed(RewardedAdUnit ad) {
        // place back in the queue. if the same ad doesn't load then we will move on
        // handled by playNext
        if (this.current == null) {
            // If nothing is loading and pending is empty, the pending list is rebuilt from every
            // registered ad and loading starts. Otherwise only the closed ad is re-queued.
            if (this.pending == null || this.pending.size() <= 0) {
                // refresh the queue and tell it to play
                this.load(muted);
            } else {
                this.enqueue(ad);
            }
        } else {
            this.enqueue(ad);
        }

        final int priority = ad.getPriority();
        ActivityAdCallback.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.jniAdVideoDidDismiss(priority);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * Callback method for loading a video ad into memory.
     *
     * @param ad The ad that finished it's load process
     * @see RewardedAdUnit
     */
    @Override
    public void onRewardedLoaded(RewardedAdUnit ad) {
        // Set for any ad that loads, not just current. This stops a later failure from being
        // reported as a total cache failure.
        this.cached = true;
        // make sure it isn't the current ad.. if it is, remove and start the next ad
        if (ad == this.current) {
            synchronized (this.currentLock) {
                this.current = null;
            }
            // playNext(false) starts the next ad with no retry delay.
            this.playNext(false);
        }

        final int priority = ad.getPriority();
        ActivityAdCallback.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.jniAdVideoDidCache(priority);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * Called when the rewarded video has been shown.
     *
     * @param ad The ad that was shown.
     */
    @Override
    public void onRewardedShown(RewardedAdUnit ad) {
        final int priority = ad.getPriority();
        ActivityAdCallback.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.jniAdVideoDidShow(priority);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * Callback when the video fails to load.
     *
     * @param ad The ad that failed to cache.
     */
    @Override
    public void onRewardedLoadFailed(RewardedAdUnit ad) {
        // current ad failed to load. move on to next
        if (ad == this.current) {
            synchronized (this.currentLock) {
                this.current = null;
            }
            // The "cache failed" notice is only sent when no other ad could be started and no ad
            // has loaded since the last rebuild. For example, if one ad loaded and a second ad
            // failed, no failure is reported.
            if (!this.playNext(true)) {
                if (!cached) {
                    // no other videos queued. the load failed.
                    ActivityAdCallback.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AdManager.jniAdVideoDidCacheFailed();
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Callback that gets fired when the ad needed to display, but didn't return the correct response.
     *
     * @param ad The ad that failed a show request.
     */
    @Override
    public void onRewardedShowFailed(RewardedAdUnit ad) {
        final int priority = ad.getPriority();
        ActivityAdCallback.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.jniAdVideoDidShowFailed(priority);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * Register a rewarded video ad with the manager.
     *
     * @param rau rewarded adapter that should be tracked
     */
    public void add(RewardedAdUnit rau) {
        // Null is ignored silently.
        if (rau == null) {
            return;
        }

        // hook the ad callbacks to this class
        rau.setListener(this);

        // if auto loading is disabled for the ad, place in tracking queue
        if (rau.isAutoLoadDisabled()) {
            synchronized (this.queueLock) {
                if (!this.queue.contains(rau)) {
                    this.queue.add(rau);
                }
            }
        } else {
            synchronized (this.listLock) {
                if (!this.cachedVideos.contains(rau)) {
                    this.cachedVideos.add(rau);
                }
            }
        }
    }

    /**
     * Checks whether any cached or queued rewarded ad is ready to show.
     *
     * @return {@code true} if a rewarded ad is ready
     */
    public boolean hasReadyAd() {
        // Auto-loading ads are checked first. hasQueuedReady locks only queueLock.
        if (this.hasCachedReady()) {
            return true;
        }

        if (this.hasQueuedReady()) {
            return true;
        }

        return false;
    }

    protected boolean hasQueuedReady() {
        synchronized (this.queueLock) {
            // An empty list returns false at once. A list where no ad is ready also falls through
            // to false.
            if (this.queue.size() > 0) {
                for (RewardedAdUnit rau : this.queue) {
                    if (rau.isRewardedReady()) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        }

        return false;
    }

    protected boolean hasCachedReady() {
        synchronized (this.listLock) {
            if (this.cachedVideos.size() > 0) {
                for (RewardedAdUnit rau : this.cachedVideos) {
                    if (rau.isRewardedReady()) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        }

        return false;
    }

    /** @return True or False depending on the status of the manager. If FALSE, the manager is not currently processing an ad */
    public boolean isBusy() {
        synchronized (this.currentLock) {
            if (this.current != null) {
                // An expired current ad does not count as busy. In that case the answer depends on
                // whether any ads are still pending.
                if (!this.current.isRewardedExpired()) {
                    return true;
                }
            }
        }

        synchronized (this.pendingLock) {
            if (this.pending != null) {
                return this.pending.size() > 0;
            }
        }

        return false;
    }

    /**
     * Rebuilds the pending list from all registered ads that are not ready yet.
     */
    private void refreshQueue() {
        // The cached flag is reset, so failure reporting only counts loads made after this
        // rebuild.
        this.cached = false;

        if (this.pending == null) {
            this.pending = new ArrayList<RewardedAdUnit>();
        } else {
            this.pending.clear();
        }

        synchronized (this.listLock) {
            if (this.cachedVideos.size() > 0) {
                for (RewardedAdUnit a : this.cachedVideos) {
                    if (!a.isRewardedReady()) {
                        // Auto-loading ads are added before manual ones, so they are tried first.
                        this.pending.add(a);
                    }
                }
            }
        }

        synchronized (this.queueLock) {
            if (this.queue.size() > 0) {
                for (RewardedAdUnit a : this.queue) {
                    if (!a.isRewardedReady()) {
                        this.pending.add(a);
                    }
                }
            }
        }
    }

    /**
     * Load the ad from the pending queue.
     *
     * @param autoShow flag stored and passed to ads when they load
     */
    public void load(final boolean autoShow) {
        this.muted = autoShow;

        // see if we have reference to current
        synchronized (this.currentLock) {
            // if we do, let all of the other threads complete executing so we don't trigger onLoaded or onLoadFailed before returning to caller
            if (this.current != null) {
                if (this.current.isRewardedExpired() || this.current.isRewardedReady()) {
                    this.current = null;
                }
            }
        }

        // check for delayed ad
        if (this.current != null) {
            // This branch handles an ad that is waiting on a retry delay when load is called
            // again.
            if (this.delayedAd == this.current) {
                // make sure we are out of the 1 second delay for load retries
                if (System.currentTimeMillis() - this.delayUntil > 1000) {
                    this.delayedAd = null;
                    this.delayUntil = 0;

                    // try and load the potential ad
                    if (!this.current.prepareRewarded(this.muted)) {
                        // if for some reason it isn't able to load, remove and try another
                        synchronized (this.currentLock) {
                            this.current = null;
                        }
                    }
                }
            }
        }

        // This also returns when a delayed ad is still inside its wait window, so that ad is left
        // for the Handler to start.
        if (this.current != null) {
            // loading an ad, or in process of starting one. do nothing
            return;
        }

        // if the queue is empty
        synchronized (this.pendingLock) {
            // pending is only rebuilt when it is empty, so entries that enqueue placed at the
            // front keep their priority.
            if (this.pending == null || this.pending.size() <= 0) {
                this.refreshQueue();
            }
        }
        // If no ad could be started and none is ready, the failure is sent straight away. This is
        // separate from the cached check used in onRewardedLoadFailed.
        if (!this.playNext(false) && !this.hasReadyAd()) {
            ActivityAdCallback.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdManager.jniAdVideoDidCacheFailed();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
        }
    }

    /**
     * If the current queue has a ready ad, it will be immediately displayed.
     *
     * @param muted flag passed to the ad and stored for later loads.
     * @return True or False depending on if a video was shown, or not.
     */
    public boolean show(boolean muted) {
        this.muted = muted; // store for video loading

        // iterate over available ads and attempt to show them.
        ArrayList<RewardedAdUnit> v = new ArrayList<RewardedAdUnit>();
        // Ready ads from both lists are copied into a snapshot first, so showRewarded runs without
        // holding either lock. Auto-loading ads are tried first.
        synchronized (this.listLock) {
            // fill the temporary list from our primary list
            for (RewardedAdUnit ad : this.cachedVideos) {
                if (ad.isRewardedReady()) {
                    v.add(ad);
                }
            }
        }

        synchronized (this.queueLock) {
            // fill the temporary list from the manually loaded list
            for (RewardedAdUnit ad : this.queue) {
                if (ad.isRewardedReady()) {
                    v.add(ad);
                }
            }
        }

        if (v.size() > 0) {
            for (RewardedAdUnit ad : v) {
                if (ad.showRewarded(muted)) {
                    return true;
                }
            }
        }

        // Unlike the interstitial manager, a failed show does not start a load here.
        return false;
    }

    /**
     * Utility method that starts loading the next ad in the pending list, in order to correctly orchestrate
     * the ad rotation.
     *
     * @param firstLoadFailed if the previous load failed; the next load is then delayed
     * @return True or False depending on if an ad is loading, or not.
     */
    private boolean playNext(boolean firstLoadFailed) {
        // see if we have reference to current
        synchronized (this.currentLock) {
            // if we do, let all of the other threads complete executing so we don't trigger onLoaded or onLoadFailed before returning to caller
            if (this.current != null) {
                // The same stale check as in load: an expired or already ready current ad frees
                // the slot.
                if (this.current.isRewardedExpired() || this.current.isRewardedReady()) {
                    this.current = null;
                }
            }
        }

        if (this.current != null) {
            // an ad is still valid.
            return true;
        }

        RewardedAdUnit ad;

        synchronized (this.pendingLock) {
            if (this.pending == null || this.pending.size() <= 0) {
                return false; // nothing left to load
            }

            // pending is FIFO, but enqueue can put auto-loading ads at the head.
            ad = this.pending.get(0);
            this.pending.remove(0);
        }

        // current is set before null and auto-load checks, so isQueued and the callbacks see the
        // slot as taken while this method decides.
        synchronized (this.currentLock) {
            // regardless of whether an sdk is returned, let the returned SDK load. it
            // will eventually either play or fail to load
            this.current = ad;
        }

        // if nothing is returned, try again.
        if (ad == null) {
            return this.playNext(firstLoadFailed);
        }

        // if auto loading is disabled for it and we have a ready cached video, try again.
        if (ad.isAutoLoadDisabled()) {
            // A manually loaded ad is skipped while any auto-loading ad is already ready, so
            // manual loads only happen when they are needed. The skipped ad has already been
            // removed from pending.
            if (this.hasCachedReady()) {
                synchronized (this.currentLock) {
                    this.current = null;
                }
                return this.playNext(firstLoadFailed);
            }
        }

        // tell the ad to load
        boolean retLoad;
        // After a failure, the next ad is not loaded at once. It is held in current and started
        // later on the main thread. Manual ads wait 15000 ms and the others wait 1000 ms.
        if (firstLoadFailed) {
            // the previous load failed, delay before loading this ad
            long delay = 1000;
            if (ad.isAutoLoadDisabled()) {
                delay = 15000; // longer delay for ads with auto loading disabled
            }

            // The delayed ad is recorded, so load can tell a waiting ad apart from one that is
            // actually loading.
            this.delayedAd = this.current;
            this.delayUntil = System.currentTimeMillis() + delay;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    delayedAd = null;
                    delayUntil = 0;

                    // try and load the potential ad
                    RewardedAdUnit next;
                    synchronized (currentLock) {
                        next = current;
                    }
                    if (next != null) {
                        // By the time the runnable runs, current may be a different ad. The
                        // runnable loads whatever current holds then.
                        if (!next.prepareRewarded(muted)) {
                            // if for some reason it isn't able to load, remove and try another
                            synchronized (currentLock) {
                                current = null;
                            }
                            playNext(firstLoadFailed);
                        }
                    }
                }
            }, delay);
            // The delayed path always reports success, because the real load result only arrives
            // inside the runnable.
            retLoad = true;
        } else {
            retLoad = ad.prepareRewarded(this.muted);
        }

        // if the load request failed for some reason, try again.
        if (!retLoad) {
            synchronized (this.currentLock) {
                this.current = null;
            }

            // If an ad refuses the load, the next one is tried straight away with the same failure
            // flag. The refused ad stays out of pending.
            return this.playNext(firstLoadFailed);
        }

        return retLoad;
    }

    /**
     * Utility method that checks whether the ad is already queued. Prevents duplicate ad loading.
     *
     * @param rau rewarded ad to check
     * @return True or False depending on whether this adapter is queued to load, or not.
     */
    private boolean isQueued(RewardedAdUnit rau) {
        if (rau == null) {
            // ad cant be null
            return false;
        }

        // The ad that is loading or delayed counts as queued, so closing it during a load does not
        // re-queue it.
        if (this.current == rau) {
            // if currently loading
            return true;
        }

        synchronized (this.pendingLock) {
            // some sort of queue has been initiated
            if (this.pending == null || this.pending.size() <= 0) {
                return false; // the queue is gone
            }

            if (this.pending.contains(rau)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Push a ad into the manager pending queue. This method will preload the ad if nothing else is
     * already loading.
     *
     * @param rau The adapter to enqueue.
     */
    private void enqueue(RewardedAdUnit rau) {
        if (rau == null) {
            return;
        }

        // if already in queue, do nothing
        if (this.isQueued(rau)) {
            return;
        }

        // if auto loading is disabled, append to the pending list
        if (rau.isAutoLoadDisabled()) {
            synchronized (this.pendingLock) {
                this.pending.add(rau);
            }
        } else {
            // put at the front of the queue so its the next video to load
            synchronized (this.pendingLock) {
                try {
                    this.pending.add(0, rau);
                } catch (Exception ex) {
                }
            }
        }


        // not currently loading an ad. load this one so it
        // tries to pre-cache.
        if (this.current == null) {
            // Loading only starts when idle. Otherwise the entry waits for the current load to
            // finish through the loaded or failed callback.
            this.playNext(false);
        }
    }
}
