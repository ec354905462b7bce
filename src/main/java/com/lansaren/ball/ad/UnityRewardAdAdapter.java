/*
 * Bridges Unity Ads rewarded video to the RewardAdAdapter contract. The constructor starts the
 * Unity SDK with a client id read from remote config and one listener. The placement id taken from
 * the AdKey filters which ready and finish events this adapter acts on. loadAd and the listener
 * share the isLoading flag, which marks a pending load so that an SDK error is reported as a load
 * failure rather than a show failure. Readiness is always read from the SDK by placement id, never
 * stored here.
 */
package com.lansaren.ball.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lansaren.ball.RemoteConfigHelper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import unnamed.AdKey;
import unnamed.RewardAdAdapter;

/**
 * Unity 激励视频广告实现
 */
public class UnityRewardAdAdapter extends RewardAdAdapter {

    /**
     * True from a loadAd that found the placement not ready until the next ready event for this
     * placement, an SDK error, or a show.
     */
    private boolean isLoading;
    private String placementId;
    private IUnityAdsListener listener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String s) {
            // Notify the Mediator that reward-based video has an ad.
            Log.d("UnityRewardAdAdapter", "onRewardedVideoAdLoaded s = " + s);
            // The listener hears every placement of the game; only this adapter's counts.
            if (!placementId.equals(s)) {
                return;
            }
            isLoading = false;
            AdPlayer.onRewardAdLoaded(UnityRewardAdAdapter.this);
        }
        @Override
        public void onUnityAdsStart(String s) {
        }
        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            // Notify the Mediator that the reward-based video has closed.
            // Notify the Mediator that the reward-based video was successfully viewed.
            Log.d("UnityRewardAdAdapter", "onUnityAdsFinish s = " + s + " finishState = " + finishState);
            if (!placementId.equals(s)) {
                return;
            }
            // Closed is always reported for this placement. Rewarded follows only when the video
            // played to completion, so skipped or failed plays give no reward.
            AdPlayer.onRewardAdClosed(UnityRewardAdAdapter.this);
            if (finishState == UnityAds.FinishState.COMPLETED) {
                AdPlayer.onRewardAdRewarded(UnityRewardAdAdapter.this);
            }
        }
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            Log.d("UnityRewardAdAdapter", "onUnityAdsError s = " + s + " unityAdsError = " + unityAdsError);
            // Errors are not filtered by placement. While a load is pending, any error is reported
            // as a load failure with code -1; otherwise it is reported as a show failure.
            if (isLoading) {
                isLoading = false;
                AdPlayer.onRewardAdFailedToLoad(UnityRewardAdAdapter.this, -1);
            } else {
                AdPlayer.onRewardAdFailedToShow(UnityRewardAdAdapter.this);
            }
        }
    };

    public UnityRewardAdAdapter(Activity activity, AdKey playAdData) {
        super(activity, playAdData);
        selfManaged = true;
        isLoading = false;
        placementId = playAdData.getKey();
        // Initialization starts here with the client id from RemoteConfigHelper. Ready, finish and
        // error events arrive later through the listener.
        UnityAds.initialize(activity, RemoteConfigHelper.getString(RemoteConfigHelper.KEY_UNITY_CLIENT_ID), listener);
    }

    @Override
    public void onResume(Context activity) {

    }

    @Override
    public void loadAd() {
        Log.d("UnityRewardAdAdapter", "loadAd isLoaded() = " + UnityAds.isReady(placementId) +
                " this.isLoading = " + isLoading);
        try {
            if (UnityAds.isReady(placementId)) {
                AdPlayer.onRewardAdLoaded(this);
            } else {
                // The flag makes only the first loadAd call report a failure while waiting, so
                // later calls stay silent until the flag clears. Its code -2 differs from the -1
                // sent on an SDK error.
                if (!isLoading) {
                    Log.d("UnityRewardAdAdapter", "loadAd start11111");
                    isLoading = true;
                    AdPlayer.onRewardAdFailedToLoad(this, -2);
                }
            }
        } catch (Exception e) {
            Log.e("UnityRewardAdAdapter", "loadPlayAd error", e);
        }
    }

    @Override
    public boolean showAd() {
        try {
            Log.d("UnityRewardAdAdapter", "showAd isLoaded = " + UnityAds.isReady(placementId));
            // If the SDK is initialized but the placement is not ready, false is returned with no
            // callback. Only an uninitialized SDK produces a show-failure report.
            if (UnityAds.isInitialized()) {
                if (UnityAds.isReady(placementId)) {
                    isLoading = false;
                    UnityAds.show(activity, placementId);
                    return true;
                }
            } else {
                AdPlayer.onRewardAdFailedToShow(this);
            }
        } catch (Exception e) {
            // On an SDK exception, loadAd runs again. AdPlayer is told the placement is ready or,
            // if no load is pending, receives a -2 failure before false is returned.
            loadAd();
            Log.e("UnityRewardAdAdapter", "showPlayAd error", e);
        }
        return false;
    }

    @Override
    public boolean isAdLoaded() {
        try {
            Log.d("UnityRewardAdAdapter", "isAdLoaded isLoaded = " + UnityAds.isReady(placementId));
            return UnityAds.isInitialized() && UnityAds.isReady(placementId);
        } catch (Exception e) {
            Log.e("UnityRewardAdAdapter", "isAdLoaded error", e);
        }
        return false;
    }

    @Override
    public void onPause(Context activity) {

    }

    @Override
    public void onDestroy(Context activity) {

    }
}
