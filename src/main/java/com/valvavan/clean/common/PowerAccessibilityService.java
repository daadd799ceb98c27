/*
 * One filter holds both actions, so a single receiver gets close and takeoff broadcasts alike and
 * must tell them apart by getAction.
 */
package com.valvavan.clean.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Registers a receiver for the broadcasts MyAcceService sends while it stops apps in Settings.
 */
public class PowerAccessibilityService {

    public static final String ACTION_CLOSE_DETAIL = "clean.intent.action.CloseDetailAct";
    public static final String ACTION_TAKEOFF = "clean.intent.action.TakeoffAnyWay";

    public static void register(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE_DETAIL);
        filter.addAction(ACTION_TAKEOFF);
        // Each register must be paired with an unregister on the same context and receiver object,
        // as PhoneBoostActivity does in onDestroy.
        context.registerReceiver(receiver, filter);
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
