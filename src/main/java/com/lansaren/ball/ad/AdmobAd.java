/*
 * Adapts one AdMob rewarded video ad to the IAd interface for the cocos2d-x activity and reports
 * ad outcomes as event name strings passed to ou.a. config must run first: it creates the ad and
 * registers this object as its listener, and every other method uses that ad. showRewardedVideoAd
 * clears the completion flag and onRewarded sets it, so onRewardedVideoAdClosed can tell a video
 * closed without a reward.
 */
package com.lansaren.ball.ad;

import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.cocos2dx.cpp.AppActivity;

import unnamed.ou;

public class AdmobAd implements IAd, RewardedVideoAdListener {

    private String TAG = "AdmobAd";
    private AppActivity _activity;
    private RewardedVideoAd _ad;

    /**
     * Reset on each show and set only by onRewarded; read on close to decide whether the no-reward
     * event is sent.
     */
    private boolean _isComplete = false;

    @Override
    public void config(AppActivity activity) {
        _activity = activity;
        _ad = MobileAds.getRewardedVideoAdInstance(activity);
        _ad.setRewardedVideoAdListener(this);
    }

    @Override
    public void loadRewardedVideoAd() {
    }

    @Override
    public void showRewardedVideoAd() {
        // Reset first so a reward from an earlier video cannot mark this one complete.
        _isComplete = false;
        if (_ad.isLoaded()) {
            _ad.show();
        } else {
            Log.d(TAG, "onFailedToShow");
            ou.a("EVENT_AD_FAILED_TO_SHOW");
        }
    }

    @Override
    public void showInterstitialAd() {
    }

    @Override
    public void showBannerAd() {
    }

    /**
     * Lifecycle calls go straight to the ad, so they need config to have run first.
     */
    @Override
    public void onResume(AppActivity activity) {
        _ad.resume(activity);
    }

    @Override
    public void onPause(AppActivity activity) {
        _ad.pause(activity);
    }

    @Override
    public void onDestroy(AppActivity activity) {
        _ad.destroy(activity);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d(TAG, "onRewarded");
        ou.a("EVENT_AD_REWARDED");
        _isComplete = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing before the reward callback means the video was not watched to the end
        if (!_isComplete) {
            ou.a("EVENT_AD_NO_REWARDED");
        }
    }

    /**
     * The error code i is dropped, so every load failure sends the same event.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        ou.a("EVENT_AD_FAILED_TO_LOAD");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        ou.a("EVENT_AD_LOADED");
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

}
