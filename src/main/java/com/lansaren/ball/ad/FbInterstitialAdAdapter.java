/*
 * Wraps a Facebook interstitial ad behind the InterstitialAdAdapter contract and reports load
 * results to AdPlayer's static callbacks. The constructor builds one SDK ad object from the AdKey
 * key. Its listener reports the load result later. loadAd either reports an ad that is already
 * loaded or starts a network load. showAd displays the ad only after it reports loaded.
 */
package com.lansaren.ball.ad;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import unnamed.AdKey;
import unnamed.InterstitialAdAdapter;

/**
 * Facebook 插页广告实现
 */
public class FbInterstitialAdAdapter extends InterstitialAdAdapter {

    private InterstitialAd interstitialAd;

    public FbInterstitialAdAdapter(Activity activity, AdKey playAdData) {
        super(activity, playAdData);
        // The placement id comes from the AdKey, and this one ad object is reused for every load
        // and show.
        interstitialAd = new InterstitialAd(activity, playAdData.getKey());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Any load error is passed on only as a failure of this adapter; the AdError
                // details are dropped.
                AdPlayer.onInterstitialAdFailedToLoad(FbInterstitialAdAdapter.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdPlayer.onInterstitialAdLoaded(FbInterstitialAdAdapter.this);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
    }

    @Override
    public void loadAd() {
        try {
            // An ad still cached from an earlier load is reported as loaded at once, so no second
            // request is made.
            if (interstitialAd.isAdLoaded()) {
                AdPlayer.onInterstitialAdLoaded(this);
            } else {
                interstitialAd.loadAd();
            }
        } catch (Exception e) {
            Log.e("FbInterstitialAdAdapter", "loadPlayAd error", e);
        }
    }

    @Override
    public boolean showAd() {
        // Returns true only when show was called on a loaded ad. In every other case, including an
        // SDK exception, it returns false and tells AdPlayer nothing.
        try {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
                return true;
            }
        } catch (Exception e) {
            Log.e("FbInterstitialAdAdapter", "showPlayAd error", e);
        }
        return false;
    }

    @Override
    public boolean isAdLoaded() {
        return interstitialAd.isAdLoaded();
    }

}
