package com.quavofen.blackpinklockscreen;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.quavofen.blackpinklockscreen.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Ads: the app's start asks for an app-open ad and Settings for a banner; with no fill it goes on. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void appStartRequestsAppOpenAdAndBanner() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Phone.idle();
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").stream().anyMatch(log -> log.msg.equals("No fill.")));
        assertTrue(((ViewGroup) settings.findViewById(R.id.rl_bottom)).getChildAt(0) instanceof AdView);
    }
}
