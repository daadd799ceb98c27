package com.valvavan.clean.common.event;

import java.util.List;

/**
 * One find of the file scan, posted by QuicklyCleanLocalService.
 */
public class ScanResultEvent {

    private final Result result;

    public ScanResultEvent(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    /**
     * type names the group: TYPE_CACHE carries an app's cache folders in paths, the others one
     * file or folder in path. size is in bytes.
     */
    public static class Result {

        public static final int TYPE_APK = 1;
        public static final int TYPE_CACHE = 2;
        public static final int TYPE_AD = 3;
        public static final int TYPE_RESIDUAL = 5;

        public int type;
        public String path;
        public List<String> paths;
        public String name;
        public String packageName;
        public long size;

        public Result(int type, String path, List<String> paths, String name, String packageName,
                      long size) {
            this.type = type;
            this.path = path;
            this.paths = paths;
            this.name = name;
            this.packageName = packageName;
            this.size = size;
        }
    }
}
