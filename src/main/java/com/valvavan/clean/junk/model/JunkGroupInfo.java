package com.valvavan.clean.junk.model;

import java.io.Serializable;

/**
 * What a group's header shows: the title string, the bytes found and when the last item came.
 */
public class JunkGroupInfo implements Serializable {

    public int titleRes;

    public long size;

    public long time;

}
