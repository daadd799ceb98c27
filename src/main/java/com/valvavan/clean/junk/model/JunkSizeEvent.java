package com.valvavan.clean.junk.model;

/**
 * The junk found so far, in bytes.
 */
public class JunkSizeEvent {

    public long size;

    public JunkSizeEvent(long size) {
        this.size = size;
    }

}
