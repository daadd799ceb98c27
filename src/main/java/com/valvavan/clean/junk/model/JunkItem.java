package com.valvavan.clean.junk.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * One find of the scan: a file or folder (path, or paths for an app's cache folders), a running
 * process or the clipboard text. size is in bytes; for the clipboard it is the text's length.
 */
public class JunkItem implements Serializable {

    public int type;
    public String path;
    public long size;
    public String label;
    public int level;
    public boolean checked;
    public String summary;
    public String name;
    public List<String> paths;
    public String packageName;

    public boolean running;
    public int pid;
    public boolean clipboard;
    public String clipboardText;

    public JunkItem(int type, String path, long size, String label, int level, boolean checked,
                    String summary, String name, List<String> paths, String packageName) {
        this.type = type;
        this.path = path;
        this.size = size;
        this.label = label;
        this.level = level;
        this.checked = checked;
        this.summary = summary;
        this.name = name;
        this.paths = paths;
        this.packageName = packageName;
    }

    /**
     * The label when there is one (an app's name), else the name.
     */
    public String getName() {
        return TextUtils.isEmpty(label) ? name : label;
    }

}
