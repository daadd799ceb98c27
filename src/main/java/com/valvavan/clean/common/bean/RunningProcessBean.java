/*
 * Data holder for one running process: pid, names, memory and CPU figures, size texts, and flags
 * for selection, locking and system status. It is Serializable and Cloneable. cloneBean makes a
 * shallow copy through Object.clone, so the copy shares the extras map and every String with the
 * original. Some fields are public and read directly, others only through final accessors.
 */
package com.valvavan.clean.common.bean;

import java.io.Serializable;
import java.util.Map;

public class RunningProcessBean implements Serializable, Cloneable {

    public int pid;
    long memory;
    String packageName;
    public String processName;
    private int uid;
    private float cpuUsage;
    /**
     * Starts as an empty string, so getLabel gives "" rather than null until setLabel is called.
     */
    public String label = "";
    public boolean selected = false;

    @Override
    public Object clone() {
        return cloneBean();
    }

    public final RunningProcessBean cloneBean() {
        RunningProcessBean copy = null;
        try {
            // Since the class implements Cloneable, Object.clone does not throw here; if it did,
            // the stack trace would be printed and null returned.
            copy = (RunningProcessBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    public final int getPid() {
        return pid;
    }

    public final long getMemory() {
        return memory;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getProcessName() {
        return processName;
    }

    public final String getLabel() {
        return label;
    }

    public final int getUid() {
        return uid;
    }

    /**
     * system has no setter in this class; being package-private, only code in this package can
     * change it.
     */
    public final boolean isSystem() {
        return system;
    }

    public final void setCpuUsage(float cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public final void setMemory(long memory) {
        this.memory = memory;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setUid(int uid) {
        this.uid = uid;
    }

    public int taskCount;
    boolean system = false;
    boolean checked = false;
    public boolean hidden = false;
    public boolean locked = false;
    public String iconPath = null;
    public int score = 0;
    public Map extras = null;
    public int sortIndex = 0;

    /**
     * The size texts and the numeric sizes are separate fields, so changing one does not update
     * the other.
     */
    String cacheSizeText = "0";
    String dataSizeText = "0";
    String totalSizeText = "0";
    long cacheSize = 0;
    long dataSize = 0;

    boolean pinned = false;
    int priority = 0;
    long updateTime = 0;

    long startTime = 0;
    long endTime = 0;
    boolean running = false;

    public String title = "";
    boolean foreground = false;

    boolean visible = false;
    boolean enabled = false;
    boolean flagged = false;
    public long usedMemory = 0;
    public long privateDirty = 0;
    public long sharedDirty = 0;
    public long swapSize = 0;
    public long totalPss = 0;
    public long diskRead = 0;
    public long diskWrite = 0;
    public long netRx = 0;
    public long netTx = 0;

    public int rank = 0;
    public boolean doNotKill = false;
    public String summary = "";
    public int level = 0;
}
