/*
 * Each figure comes from a fresh StatFs of the data directory as a block count times the block
 * size, both longs. The free figure counts only blocks available to apps.
 */
package com.valvavan.clean.common.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Internal storage figures of the data partition, in bytes.
 */
public class StorageUtils {

    public static long getTotalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long getFreeStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
