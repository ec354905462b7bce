/*
 * Adapts a Facebook native ad to the NativeAdAdapter contract. The constructor builds the NativeAd
 * from the AdKey key and sends its load result to AdPlayer, and loadAd either requests the ad or
 * reports it again. showAd binds the loaded ad's media, title, social context, icon and AdChoices
 * badge into views that the caller supplies. The MediaView is kept between calls so that the next
 * showAd or destroy can detach it from its old parent. After destroy the NativeAd is null, so
 * loadAd does nothing and isAdLoaded returns false; showAd then throws inside its try block and
 * only logs.
 */
package com.lansaren.ball.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdKey;
import unnamed.NativeAdAdapter;

/**
 * Facebook 原生广告实现
 */
public class FbNativeAdAdapter extends NativeAdAdapter {

    private NativeAd nativeAd = null;
    /**
     * Holds the media view from the latest showAd that was given a container, so it can be
     * detached before a new one is created, or on destroy.
     */
    private MediaView mediaView = null;

    public FbNativeAdAdapter(Activity activity, AdKey nativeAdData) {
        super(activity, nativeAdData);
        nativeAd = new NativeAd(activity, nativeAdData.getKey());
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FbNativeAdAdapter", "loadNativeAd onError, code = " + adError.getErrorCode() + " message = " + adError.getErrorMessage());
                AdPlayer.onNativeAdFailedToLoad(FbNativeAdAdapter.this);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("FbNativeAdAdapter", "loadNativeAd onAdLoaded, ");
                AdPlayer.onNativeAdLoaded(FbNativeAdAdapter.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("FbNativeAdAdapter", "loadNativeAd onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("FbNativeAdAdapter", "loadNativeAd onLoggingImpression");
            }
        });
    }

    @Override
    public void loadAd() {
        // A cached loaded ad is reported at once. Otherwise a fresh load starts, and its result
        // arrives through the listener.
        if (nativeAd != null) {
            if (nativeAd.isAdLoaded()) {
                AdPlayer.onNativeAdLoaded(this);
            } else {
                nativeAd.loadAd();
            }
        }
    }

    @Override
    public void showAd(View clickableView, FrameLayout container, TextView titles,
                  TextView description, ImageView icon, FrameLayout adChoicesIconFarme) {
        super.showAd(clickableView, container, titles, description, icon, adChoicesIconFarme);
        Log.d("FbNativeAdAdapter", "showAd");
        try {
            clickableView.setVisibility(View.VISIBLE);
            // Drops any earlier view binding so that the same ad can be registered on the views
            // passed in now.
            nativeAd.unregisterView();
            if (container != null) {
                // A view can have only one parent, so the previous MediaView is removed from its
                // container before a new one replaces it. The cast requires that parent to be a
                // FrameLayout.
                if (mediaView != null && mediaView.getParent() != null) {
                    ((FrameLayout)mediaView.getParent()).removeView(mediaView);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mediaView = new MediaView(activity);
                container.addView(mediaView, params);
                mediaView.setNativeAd(nativeAd);
            }
            List<View> list = new ArrayList<>();
            list.add(clickableView);
            // clickableView is both the view tracked for the ad and the only view registered as
            // clickable.
            nativeAd.registerViewForInteraction(clickableView, list);
            if (icon != null) {
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), icon);
            }
            if (titles != null) {
                titles.setText(nativeAd.getAdTitle());
                // Marquee scrolling runs only on a single-line view that is selected, which is why
                // each text view is set single-line, selected and focusable.
                titles.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titles.setSingleLine(true);
                titles.setSelected(true);
                titles.setFocusable(true);
                titles.setFocusableInTouchMode(true);
            }
            if (description != null) {
                description.setText(nativeAd.getAdSocialContext());
                description.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                description.setSingleLine(true);
                description.setSelected(true);
                description.setFocusable(true);
                description.setFocusableInTouchMode(true);
            }
            if (adChoicesIconFarme != null) {
                // The frame is cleared first so that repeated showAd calls leave just one
                // AdChoices badge in it.
                adChoicesIconFarme.removeAllViews();
                adChoicesIconFarme.addView(new AdChoicesView(activity, nativeAd, true));
            }
        } catch (Exception e) {
            Log.e("FbNativeAdAdapter", "updateNativeAd error", e);
        }
    }

    @Override
    public boolean isAdLoaded() {
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            // Unregistering before destroy detaches click handling from the caller's views.
            // Nulling the field afterwards makes loadAd and isAdLoaded skip the ad.
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }
        if (mediaView != null) {
            if (mediaView.getParent() != null) {
                ((FrameLayout)mediaView.getParent()).removeView(mediaView);
            }
        }
    }
}
