/*
 * Loads one full-screen interstitial ad per call and shows it as soon as it arrives, keeping the
 * loaded ad and the caller's activity in static fields that both methods share. The navigating
 * variant starts the given intent on each exit path: ad dismissed, ad failed to show, or ad failed
 * to load. The plain variant only shows the ad and never navigates. Callbacks read the activity
 * field when they fire, so they act on whichever activity the latest call stored.
 */
package com.quavofen.blackpinklockscreen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.quavofen.blackpinklockscreen.R;

public class wizAd {
    private static InterstitialAd mInterstitialAd;
    private static Activity mainCont;
    /**
     * The context must be an Activity because it is cast here and later used to show the ad and
     * start the intent; any other Context throws ClassCastException on the next line.
     */
    public static void displayInterstitialR2(Context mCont, final Intent inte) {
        mainCont = (Activity)mCont;
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from a string resource, and loading is asynchronous, so this method
        // returns before any navigation happens.
        InterstitialAd.load(mainCont, mainCont.getString(R.string.INTRESTITIAL_AD_PUB_ID), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Navigation waits for dismissal so the user sees the ad before
                                // moving on.
                                mainCont.startActivity(inte);
                            Log.d("AD_TAG", "The ad was dismissed.");
                    }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("AD_TAG", "The ad failed to show.");
                                mainCont.startActivity(inte);
                    }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // The reference is dropped once the ad is shown, yet dismissal
                                // still navigates because it uses the captured intent, not the ad.
                                mInterstitialAd = null;
                                Log.d("AD_TAG", "The ad was shown.");
                    }
                    });
                        // Shown only once the callback is set, so a failure to show still moves on.
                        mInterstitialAd.show(mainCont);
                        Log.i("AD_TAG", "onAdLoaded");
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("AD_TAG", loadAdError.getMessage());
                        mInterstitialAd = null;
                        // With no ad to show, the user is sent on at once, so a load failure never
                        // blocks navigation.
                        mainCont.startActivity(inte);

                    }
                });
    }

    /**
     * Same load-and-show flow with no follow-up action, so the caller keeps control of any
     * navigation.
     */
    public static void displayInterstitialR1(Context mCont) {
        mainCont = (Activity)mCont;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mainCont, mainCont.getString(R.string.INTRESTITIAL_AD_PUB_ID), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.show(mainCont);
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // A shown interstitial is not reused, so the field is cleared and
                                // the next call loads a new one.
                                mInterstitialAd = null;
                                Log.d("AD_TAG", "The ad was shown.");
                            }
                        });
                        Log.i("AD_TAG", "onAdLoaded");
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("AD_TAG", loadAdError.getMessage());
                        // Clears any ad left from an earlier call, so the field holds no ad after
                        // this failure.
                        mInterstitialAd = null;

                    }
                });
    }
}
