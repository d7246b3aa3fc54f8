/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: every load answers "no fill". */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }

    /** Runs the failure callback with "no fill" on the main looper, as the SDK answers a load. */
    public static void postNoFill(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError("No fill.")));
    }

    public interface Callback {
        void onAdFailedToLoad(LoadAdError error);
    }
}
