package com.quicklyclean.ads.external.sdk;

import android.content.Context;

/**
 * Stand-in for the maker's ad SDK entry point; the ad service is not rebuilt, so init only keeps
 * the application context.
 */
public class AdSdk {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
