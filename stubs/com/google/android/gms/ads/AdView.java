package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import standin.CallLog;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): 
 * a banner view the size of its AdSize. Loads are answered as AdRequest says; pause, resume and
 * destroy are logged under the tag AdMob.
 */
public class AdView extends View {
    private String adUnitId = null;
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener = null;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * An unset unit ID fails the load here; AdMob throws IllegalStateException.
     */
    public void loadAd(AdRequest adRequest) {
        adRequest.answer(adUnitId, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdLoaded();
            }
        }, error -> {
            if (adListener != null) adListener.onAdFailedToLoad(error);
        });
    }

    public void pause() {
        CallLog.record(MobileAds.TAG, "pause");
    }

    public void resume() {
        CallLog.record(MobileAds.TAG, "resume");
    }

    public void destroy() {
        adListener = null;
        CallLog.record(MobileAds.TAG, "destroy");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
    }
}
