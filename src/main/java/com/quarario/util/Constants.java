package com.quarario.util;

public class Constants {
    // Whether a back press may leave MainActivity; a grid sets it false when the press only ended
    // its selection mode.
    public static boolean IS_BACK = true;
    public static final String PREF_SHOW_ADS = "pref_show_ads";
    public static final String LOAD_URL = "file:///android_asset/help.html";
}
