/*
 * Follows two lifecycles. Activity callbacks keep currentActivity on the latest started or resumed
 * screen, and the process lifecycle calls onStart when the app returns to the foreground. Each
 * onStart loads a new ad and shows it over currentActivity once loading ends; no ad is kept
 * between starts.
 */
package com.quavofen.blackpinklockscreen.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.quavofen.blackpinklockscreen.R;

/**
 * Shows an app-open ad over the screen in front each time the app comes to the foreground.
 * ProcessLifecycleOwner reaches onStart through AppOpenManager_LifecycleAdapter.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppOpenManager";
    private final Application myApplication;
    /**
     * Held until that activity is destroyed. When it is null, a loaded ad is not shown.
     */
    private Activity currentActivity;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        // Both registrations happen here, so creating one instance, as AppController does, is all
        // the setup needed.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AppOpenAd.load(myApplication, myApplication.getString(R.string.APP_OPEN_AD_PUB_ID), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        // currentActivity is read when loading ends, not when it began, so the ad
                        // goes over whatever screen is current then.
                        if (currentActivity != null) {
                            appOpenAd.show(currentActivity);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failure is only logged, and nothing loads again until the next
                        // ON_START.
                        Log.i(TAG, loadAdError.getMessage());
                    }
                });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the same activity clears the field, so destroying a background screen keeps the one
        // in front.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
