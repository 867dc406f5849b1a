/*
 * Holds AdMob and Audience Network interstitials in static fields and decides, on each show
 * request, between an ad, a rate-the-app prompt or nothing. Both loaders return at once when
 * MyApplication's remove-ads flag is set, and each reloads its ad when that ad is closed. The
 * Audience Network show path, like FacebookInterstitial, hands off to showInterstitialAd when its
 * own ad isn't ready. showInterstitialAd shows only an AdMob ad that has already loaded. Prompts
 * stop once MyApplication's "checked" flag is set.
 */
package com.quavebex.videotomp3.audiocutter.mp4tomp3_Activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quavebex.videotomp3.audiocutter.R;
import com.quavebex.videotomp3.audiocutter.mp4tomp3_Default.MyApplication;

import java.util.Random;

public final class InterstitialAds {
    public static InterstitialAd interstitialAd;
    public static int screenHeight;
    public static int screenWidth;
    public static com.facebook.ads.InterstitialAd facebookInterstitial;

    public static void loadAdmobInterstitial(final Context context) {
        if (MyApplication.isRemoveAd()) {
            return;
        }
        // Each load replaces the static ad, so an ad that loaded earlier but was never shown is
        // dropped.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.inter_ad));
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloading on close keeps one ad pending for the next show call.
                InterstitialAds.loadAdmobInterstitial(context);
            }

            /**
             * Called when an ad is loaded.
             */
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            /**
             * Called when an ad request failed.
             */
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            /**
             * Called when an ad opens an overlay that covers the screen.
             */
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

    }

    /**
     * With ads removed, one call in four (nextInt(4) == 3) shows the rate prompt unless it is
     * already done, and the other calls do nothing. Otherwise a first draw of 2 (one in four)
     * followed by a second draw of 0 (one in two) shows the prompt, about 1 call in 8. A second
     * draw of 1 does nothing, also 1 in 8. The remaining 3 in 4 show the AdMob ad only if it has
     * loaded, and skip silently if it has not.
     */
    public static void showInterstitialAd(final Context context) {
        if (MyApplication.isRemoveAd()) {
            int random = new Random().nextInt(4);
            if (random == 3) {
                if (!MyApplication.isChecked()) {
                    showRateDialog(context);
                }
            } else {
                return;
            }
            return;
        }

        int number = new Random().nextInt(4);
        if (number == 2) {
            number = new Random().nextInt(2);
            if (number != 1) {
                if (!MyApplication.isChecked()) {
                    showRateDialog(context);
                }
            } else {
                return;
            }
        } else {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * The first OK press sets "check". A later OK press, made while "check" is already true, also
     * sets "checked", which ends the prompts in showInterstitialAd. So the prompt keeps appearing
     * until OK has been pressed in two separate dialogs.
     */
    private static void showRateDialog(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle("Enjoy this Application?");
        alertDialogBuilder.setMessage("Give us some stars!!!");
        alertDialogBuilder.setPositiveButton("OK,Lets go", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (MyApplication.isMarkedCheck()) {
                    MyApplication.setChecked();
                }
                MyApplication.markCheck();
                String appName = "" + context.getPackageName();
                try {
                    // Opens the store app through the market URI, and falls back to the store's
                    // web page when no activity handles that URI.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(("market://details?id=" + appName))));
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(("https://play.google.com/store/apps/details?id=" + appName))));
                }
            }
        });

        alertDialogBuilder.setNegativeButton("Remind me later",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only closes the dialog and changes no flag, so the prompt can appear
                        // again on a later call.
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Uses its own unit id and a separate static field from FacebookInterstitial, so the two
     * loaders share no ad state.
     */
    public static void loadFacebookInterstitial(final Context context) {
        if (MyApplication.isRemoveAd()) {
            return;
        }
        facebookInterstitial = new com.facebook.ads.InterstitialAd(context, context.getResources().getString(R.string.facebook_inter_id));
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadFacebookInterstitial(context);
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

    /**
     * With ads removed this does nothing, not even the rate prompt. Otherwise it shows the loaded
     * ad, or hands off to showInterstitialAd, which can still choose the prompt or an AdMob ad.
     */
    public static void showFacebookInterstitial(Context context) {
        if (MyApplication.isRemoveAd()) {

        } else {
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

    public static void resetAdState() {
    }
}
