package com.valvavan.clean.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Installed apps and file sizes. init must run first (the application does it in onCreate).
 */
public class AppUtils {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Every installed package, with the cache folders it has on the storage volumes (an empty
     * list when it has none). Read anew on each call, so installs and removals show at once.
     */
    public static Map<String, List<AppCacheInfo>> getAppCacheMap() {
        Map<String, List<AppCacheInfo>> map = new HashMap<String, List<AppCacheInfo>>();
        PackageManager pm = context.getPackageManager();
        List<String> roots = new ProcessWhitelist(context).getStoragePaths();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            List<AppCacheInfo> caches = new ArrayList<AppCacheInfo>();
            for (String root : roots) {
                File dir = new File(root + "/Android/data/" + info.packageName + "/cache");
                if (dir.isDirectory()) {
                    caches.add(new AppCacheInfo(info.packageName,
                            String.valueOf(pm.getApplicationLabel(info)), dir.getPath()));
                }
            }
            map.put(info.packageName, caches);
        }
        return map;
    }

    /**
     * Bytes of a file, or of all files under a folder.
     */
    public static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * The size in its largest whole unit of 1024, like the junk screen's total: "12MB".
     */
    public static String formatSize(long size) {
        if (size >= 1L << 30) {
            return (size >> 30) + "GB";
        } else if (size >= 1L << 20) {
            return (size >> 20) + "MB";
        } else if (size >= 1L << 10) {
            return (size >> 10) + "KB";
        }
        return size + "B";
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
