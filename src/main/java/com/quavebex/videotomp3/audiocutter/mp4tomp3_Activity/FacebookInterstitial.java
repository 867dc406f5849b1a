/*
 * Keeps one Audience Network interstitial in a static field, loads it with the ad space 3 unit id,
 * and reloads it each time the user dismisses it. showInterstitial hands off to
 * InterstitialAds.showInterstitialAd when no ad has been created or the current one has not
 * finished loading. loadInterstitial must run first for this network to be used at all.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.quavebex.videotomp3.audiocutter.R;

public final class FacebookInterstitial {
    public static InterstitialAd facebookInterstitial;

    /**
     * The listener captures the context and reuses it for the reload. Each call replaces the
     * previous ad object in the static field.
     */
    public static void loadInterstitial(final Context context) {
        facebookInterstitial = new InterstitialAd(context, context.getResources().getString(R.string.facebook_inter_id_ad_space_3));
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Starts loading a fresh ad at once, so the next show call usually finds one
                // ready.
                loadInterstitial(context);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        facebookInterstitial.loadAd();

    }

    public static void showInterstitial(Context context) {

        if (facebookInterstitial != null) {
            if (facebookInterstitial.isAdLoaded()) {
                facebookInterstitial.show();
            } else {
                InterstitialAds.showInterstitialAd(context);
            }
        } else {
            InterstitialAds.showInterstitialAd(context);
        }
    }


}
