/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: every load answers "no fill". */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that never fills, so it shows nothing and takes no room. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }
}
