package com.quicklyclean.ads.internal.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad SDK's ad cache service. There is no ad server, so no slot ever holds an ad:
 * it keeps which slots are cached and which listeners are registered, and every showAd answers
 * false (no ad shown), which sends the app down its no-ad path.
 */
public class AdCacheService extends Service {

    public interface AdListener {
        void onAdLoaded(int slot);

        void onAdClosed(int slot);
    }

    private static final AdCacheService instance = new AdCacheService();
    private static final Set<Integer> cachedSlots = new HashSet<Integer>();
    private final SparseArray<AdListener> listeners = new SparseArray<AdListener>();

    public static AdCacheService getInstance() {
        return instance;
    }

    public static synchronized void startCache(int slot) {
        cachedSlots.add(slot);
    }

    public static synchronized void stopCache(int slot) {
        cachedSlots.remove(slot);
    }

    public static synchronized void clearCache(int slot) {
        cachedSlots.remove(slot);
    }

    public static synchronized void preloadAd(int slot) {
        cachedSlots.add(slot);
    }

    public static synchronized void releaseAd(int slot) {
        cachedSlots.remove(slot);
        instance.listeners.remove(slot);
    }

    public static boolean showAd(int slot, ViewGroup container) {
        return false;
    }

    public static boolean showAd(int slot, Context context, AdListener listener) {
        return false;
    }

    public synchronized void registerListener(int slot, AdListener listener) {
        listeners.put(slot, listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
