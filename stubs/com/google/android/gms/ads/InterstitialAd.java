// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no ads shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    /** Completes on the main thread after the caller returns; loaded from then until show(). */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded();
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        // Opens and closes at once; the SDK closes only when the user dismisses the ad.
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
