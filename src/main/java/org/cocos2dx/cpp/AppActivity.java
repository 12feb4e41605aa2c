package org.cocos2dx.cpp;

import Ads.AdManager;
import Analysis.Umeng.UmengManager;
import IAP.IAPManager;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the host launches it, and every manager reaches the running game through
 * sharedInstance(). Lifecycle events are handed on to the ad, analytics and billing managers.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity __sharedInstance = null;

    public static AppActivity sharedInstance() {
        return __sharedInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set only after super.onCreate returns, so a sharedInstance() call made during
        // the super call still sees the earlier value.
        __sharedInstance = this;
        // Umeng is initialised here, before the first onResume hands events to it.
        UmengManager.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onResume(this);
        UmengManager.onResume(this);
        // Billing is resumed but never paused; onPause hands nothing to IAPManager.
        IAPManager.sharedInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.onPause(this);
        UmengManager.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The managers are torn down before super.onDestroy, while the activity is still whole.
        AdManager.onDestroy(this);
        IAPManager.sharedInstance().onDestroy();
        super.onDestroy();
    }
}
