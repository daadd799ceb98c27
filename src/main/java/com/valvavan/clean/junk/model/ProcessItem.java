package com.valvavan.clean.junk.model;

/**
 * A running app as the memory boost shows it; memory is in bytes.
 */
public class ProcessItem {

    public boolean checked;
    public String packageName;
    public String appName;
    public long memory;

}
