package com.quicklyclean.ads.external.sdk;

import android.content.Context;

/**
 * Stand-in for the maker's ad SDK entry point; the ad service is not rebuilt, so init does nothing.
 */
public class AdSdk {

    public static void init(Context context) {
    }
}
