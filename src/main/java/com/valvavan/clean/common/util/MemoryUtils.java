/*
 * Each call fills a fresh ActivityManager.MemoryInfo from the system service and returns one field
 * of it, so two calls can report different moments. getTotalMemory needs no caller context because
 * it uses the application's.
 */
package com.valvavan.clean.common.util;

import android.app.ActivityManager;
import android.content.Context;

import com.valvavan.clean.main.QuicklyCleanApplication;

/**
 * RAM figures from ActivityManager.MemoryInfo, in bytes.
 */
public class MemoryUtils {

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    public static long getTotalMemory() {
        return getMemoryInfo(QuicklyCleanApplication.getAppContext()).totalMem;
    }

    public static long getAvailableMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }
}
