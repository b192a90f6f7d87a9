// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the game calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** A full-screen ad: it is ready as soon as it is loaded, and closes at once when shown. */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        Log.i(AdView.TAG, "interstitial loaded " + adUnitId + " " + request);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i(AdView.TAG, "interstitial shown " + adUnitId);
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
