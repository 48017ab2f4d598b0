// Stand-in for the ads SDK's full-screen ad, which is not served; there is no ad network here, so
// loading marks the ad loaded and showing only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i(MobileAds.TAG, "interstitial shown: " + adUnitId);
    }
}
