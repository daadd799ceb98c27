package com.quicklyclean.ads.internal.starter;

import android.content.Context;
import android.content.Intent;

import com.quicklyclean.ads.internal.service.AdCacheService;

/**
 * Stand-in for the ad SDK's service starter: it starts the ad cache service stand-in.
 */
public class AdServiceStarter {
    private final Context context;

    private AdServiceStarter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AdServiceStarter get(Context context) {
        return new AdServiceStarter(context);
    }

    public void start() {
        context.startService(new Intent(context, AdCacheService.class));
    }
}
