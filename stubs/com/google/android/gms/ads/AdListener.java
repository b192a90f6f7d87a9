// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the game calls.
package com.google.android.gms.ads;

/** Told about an ad's life; the game only listens for its closing. */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
