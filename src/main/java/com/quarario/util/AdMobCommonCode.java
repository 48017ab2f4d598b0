/*
 * Gives a banner view its unit id and only then loads an ad with a default request, since AdView
 * needs the id set before loadAd.
 */
package com.quarario.util;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdMobCommonCode {

    public static void showBannerAds(Context context, String adUnitId, AdView adView) {
        adView.setAdUnitId(adUnitId);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
