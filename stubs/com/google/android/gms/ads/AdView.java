// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the game calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/** The banner: an empty view that logs what it is asked to do. */
public class AdView extends View {
    static final String TAG = "Ads";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "banner loaded " + request);
    }

    public void resume() {
        Log.i(TAG, "banner resumed");
    }

    public void pause() {
        Log.i(TAG, "banner paused");
    }

    public void destroy() {
        Log.i(TAG, "banner destroyed");
    }
}
