// Stand-in for the AppBrain SDK, which no registry here serves: only the members the game calls.
package com.appbrain;

import android.content.Context;
import android.util.Log;

/** The AppBrain entry point: init and the interstitial, which the stand-in only logs. */
public class AppBrain {
    private static final String TAG = "AppBrain";
    private static final Ads ADS = new Ads();
    private static boolean initialized;

    public static void init(Context context) {
        initialized = true;
        Log.i(TAG, "initialized");
    }

    public static Ads getAds() {
        return ADS;
    }

    public static class Ads {
        /** @return whether an interstitial was shown, which needs init first. */
        public boolean maybeShowInterstitial(Context context) {
            if (!initialized) {
                return false;
            }
            Log.i(TAG, "interstitial shown");
            return true;
        }
    }
}
