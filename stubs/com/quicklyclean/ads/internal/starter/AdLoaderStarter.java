package com.quicklyclean.ads.internal.starter;

import android.content.Context;

/**
 * Stand-in for the ad SDK's loader starter: there is no ad server, so starting loads nothing.
 */
public class AdLoaderStarter {

    public static AdLoaderStarter get(Context context, String name) {
        return new AdLoaderStarter();
    }

    public void start() {
    }
}
