package com.valvavan.clean.common.util;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Knows where the cleaner may look: the storage volumes.
 */
public class ProcessWhitelist {

    private final Context context;

    public ProcessWhitelist(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The roots of the primary storage and of each further volume (an SD card), found from the
     * app's own ".../Android/data/<package>/files" folder on each.
     */
    public List<String> getStoragePaths() {
        List<String> paths = new ArrayList<String>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int end = path.indexOf("/Android/data/");
                if (end > 0) {
                    paths.add(path.substring(0, end));
                }
            }
        }
        return paths;
    }
}
