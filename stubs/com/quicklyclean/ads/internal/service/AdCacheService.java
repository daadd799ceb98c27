package com.quicklyclean.ads.internal.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's ad cache service. There is no ad server, so no slot ever holds an ad:
 * the cache calls do nothing, and every showAd answers false (no ad shown), which sends the app
 * down its no-ad path.
 */
public class AdCacheService extends Service {

    public interface AdListener {
        void onAdLoaded(int slot);

        void onAdClosed(int slot);
    }

    private static final AdCacheService instance = new AdCacheService();

    public static AdCacheService getInstance() {
        return instance;
    }

    public static void startCache(int slot) {
    }

    public static void stopCache(int slot) {
    }

    public static void clearCache(int slot) {
    }

    public static void preloadAd(int slot) {
    }

    public static void releaseAd(int slot) {
    }

    public static boolean showAd(int slot, ViewGroup container) {
        return false;
    }

    public static boolean showAd(int slot, Context context, AdListener listener) {
        return false;
    }

    public void registerListener(int slot, AdListener listener) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
