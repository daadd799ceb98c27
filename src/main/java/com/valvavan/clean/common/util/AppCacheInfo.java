package com.valvavan.clean.common.util;

/**
 * A cache folder of an installed app.
 */
public class AppCacheInfo {

    public String packageName;
    public String label;
    public String path;

    public AppCacheInfo(String packageName, String label, String path) {
        this.packageName = packageName;
        this.label = label;
        this.path = path;
    }
}
