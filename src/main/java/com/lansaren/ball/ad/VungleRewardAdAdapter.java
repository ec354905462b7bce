/*
 * Bridges one Vungle rewarded-video placement to the shared AdPlayer callbacks. The constructor
 * starts the VunglePub singleton for this placement and registers a listener that turns SDK events
 * into AdPlayer calls. The load and show methods only query and trigger that SDK state. Readiness
 * is reported either by loadAd when an ad is already playable or later through the availability
 * event. A completed show is reported through the end event, not through showAd's return value.
 */
package com.lansaren.ball.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lansaren.ball.RemoteConfigHelper;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import unnamed.AdConfig;
import unnamed.RewardAdAdapter;

public class VungleRewardAdAdapter extends RewardAdAdapter {

    private VunglePub vunglePub = VunglePub.getInstance();
    private String placementId;
    private String appId = "YOUR_VUNGLE_APP_ID";
    private boolean isLoading = false;
    /**
     * Held so that onDestroy can remove exactly the listener this instance added.
     */
    private VungleAdEventListener eventListener;

    public VungleRewardAdAdapter(Activity context, AdConfig config){
        super(context, config);
        isRewardAd = true;
        placementId = config.getPlacementId();
        // The app ID comes from remote config and replaces the literal field value before init
        // runs.
        appId = RemoteConfigHelper.getString(RemoteConfigHelper.KEY_VUNGLE_CLIENT_ID);
        Log.d("VungleRewardAdAdapter", "VungleRewardAdAdapter mAppId = " + appId);
        // The init result is only logged here; each other method checks isInitialized() itself
        // before using the SDK.
        vunglePub.init(context, appId, new String[]{placementId}, new VungleInitListener() {
            @Override
            public void onSuccess() {
                Log.d("VungleRewardAdAdapter", "onSuccess ");
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("VungleRewardAdAdapter", "onFailure ", throwable);
            }
        });
        vunglePub.addEventListeners(eventListener = new VungleAdEventListener() {
            @Override
            public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                   // Events for other placements on the shared SDK are ignored. Closed is reported
                   // before rewarded, and rewarded only when the SDK flags the view as successful.
                   if(placementId.equals(placementReferenceId)) {
                       Log.d("VungleRewardAdAdapter", "onRewardedVideoAdClosed ");
                       AdPlayer.onRewardAdClosed(VungleRewardAdAdapter.this);
                       if(wasSuccessfulView){
                           Log.d("VungleRewardAdAdapter", "onRewardAdRewarded ");
                           AdPlayer.onRewardAdRewarded(VungleRewardAdAdapter.this);
                       }
                   }
            }

            @Override
            public void onAdStart(String placementReferenceId) {
            }

            @Override
            public void onUnableToPlayAd(String placementReferenceId, String reason) {
                // Unlike the other events, this one is not filtered by placement ID, so a failure
                // on any placement is reported for this adapter.
                AdPlayer.onRewardAdFailedToShow(VungleRewardAdAdapter.this);
            }

            @Override
            public void onAdAvailabilityUpdate(String placementReferenceId, boolean isAdAvailable) {
                Log.d("VungleRewardAdAdapter", "onAdAvailabilityUpdate placementReferenceId = " + placementReferenceId + " isAdAvailable = " + isAdAvailable);
                if(placementId.equals(placementReferenceId)) {
                    // Only a becoming-available update is forwarded; an unavailable update sends
                    // no callback.
                    if(isAdAvailable) {
                        Log.d("VungleRewardAdAdapter", "onRewardAdLoaded ");
						AdPlayer.onRewardAdLoaded(VungleRewardAdAdapter.this);
                    }
                }
            }
        });
    }

    @Override
    public void loadAd() {
        Log.d("VungleRewardAdAdapter", "loadAd mRevivalAd.isLoaded() = " + isAdLoaded() + " this.isLoading = " + isLoading);
		try {
            // No load request is issued here; the SDK's current availability decides the outcome.
            // Initialized and playable reports loaded at once. Initialized, not playable and not
            // loading reports failure code -2. Not initialized also reports -2.
            if(vunglePub.isInitialized()) {
                if (isAdLoaded()) {
                    AdPlayer.onRewardAdLoaded(VungleRewardAdAdapter.this);
                } else {
                    if (!isLoading) {
						Log.d("VungleRewardAdAdapter", "loadAd start11111");
						AdPlayer.onRewardAdFailedToLoad(this, -2);
                    }
                }
            } else {
                AdPlayer.onRewardAdFailedToLoad(this, -2);
            }
		}catch (Exception e){
			Log.e("VungleRewardAdAdapter", "loadPlayAd error", e);
		}
    }

    @Override
    public boolean showAd() {
		try {
            if(vunglePub.isInitialized()) {
                Log.d("VungleRewardAdAdapter", "showAd isLoaded = " + isAdLoaded());
                // Returns true only when playback was started, and the close and reward outcome
                // arrives later through onAdEnd. Initialized but not playable returns false with
                // no callback.
                if (isAdLoaded()) {
                    vunglePub.playAd(placementId, vunglePub.getGlobalAdConfig());
                    return true;
                }
            } else {
                AdPlayer.onRewardAdFailedToShow(this);
            }
		}catch (Exception e){
		    // On an SDK exception the load path reruns, so AdPlayer gets a loaded or failed
		    // callback for the current state.
		    loadAd();
			Log.e("VungleRewardAdAdapter", "showPlayAd error", e);
		}
        return false;
    }

    @Override
    public boolean isAdLoaded() {
        try {
            // An uninitialized SDK or any exception counts as not loaded.
            if(vunglePub.isInitialized()) {
                boolean isLoaded = vunglePub.isAdPlayable(placementId);
                Log.d("VungleRewardAdAdapter", "isAdLoaded isLoaded = " + isLoaded);
                return vunglePub.isAdPlayable(placementId);
            }
        }catch (Exception e){
            Log.e("VungleRewardAdAdapter", "isAdLoaded error", e);
        }
        return false;
    }

    @Override
    public void onResume(Context context) {
        // Lifecycle calls are forwarded only once the SDK has initialized; before that they are
        // skipped.
        if(vunglePub != null && vunglePub.isInitialized()) {
            vunglePub.onResume();
        }
    }

    @Override
    public void onPause(Context context) {
        if(vunglePub != null && vunglePub.isInitialized()) {
            vunglePub.onPause();
        }
    }

    @Override
    public void onDestroy(Context context) {
        // Only this adapter's listener is removed, also after a failed init. The singleton stays
        // initialized for the other adapters.
        if(vunglePub != null) {
            vunglePub.removeEventListeners(eventListener);
        }
    }
}
