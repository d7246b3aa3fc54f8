/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: every load answers "no fill". */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** The banner size; a banner that never fills has none to keep. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
