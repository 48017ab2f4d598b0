// Stand-in for the ads SDK's entry point, which is not served; there is no ad network to start.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    static final String TAG = "Ads";

    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialized: " + appId);
    }
}
